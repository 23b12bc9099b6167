/*
 * Wraps a custom on/off Switch with a label in a horizontal row. Label text, required and inline
 * come from XML attributes, the setters, or a programmatic constructor; inline only changes the
 * label style. The value is the switch's Boolean state. A required switch is valid only when it is
 * on, and isValid colours the label red or resets it accordingly.
 */
package components.form.inputs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dantsu.telmi.R;

import components.form.inputs.commons.IInput;
import components.form.inputs.commons.Switch;

import lib.helpers.ThemeColorHelper;

public class InputSwitch extends LinearLayout implements IInput {

  private static final String ATTR_LABEL = "label";
  private static final String ATTR_INLINE = "inline";
  private static final String ATTR_REQUIRED = "required";

  private TextView label;
  /**
   * Defaults to "" rather than null, so with no label attribute the label still shows " :".
   */
  private String labelText = "";
  private boolean required = false;
  private boolean inline = false;

  private Switch checkbox;

  public InputSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, R.style.input_layout);
    this.initComponent(context, attrs);
  }

  public InputSwitch(Context context) {
    this(context, null, 0, 0);
  }

  public InputSwitch(Context context, AttributeSet attrs) {
    this(context, attrs, 0, 0);
  }

  public InputSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  /**
   * Fields are set before initComponent, and with null attrs nothing overrides them. A null
   * labelText would be printed as "null" by the concatenation in refreshLabel.
   */
  public InputSwitch(Context context, String labelText, boolean required, boolean inline) {
    super(context, null, 0, R.style.input_layout);
    this.labelText = labelText;
    this.required = required;
    this.inline = inline;
    this.initComponent(context, null);
  }

  private void initComponent(Context context, AttributeSet attrs) {

    if (attrs != null) {
      for (int i = 0, length = attrs.getAttributeCount(); i < length; i++) {
        String attrName = attrs.getAttributeName(i);

        switch (attrName) {
          case ATTR_LABEL:
            this.labelText = attrs.getAttributeValue(i);
            break;
          case ATTR_REQUIRED:
            this.required = true;
            break;
          case ATTR_INLINE:
            this.inline = true;
            break;
        }
      }
    }
    // Always horizontal; the inline flag only picks the label style below.
    this.setOrientation(LinearLayout.HORIZONTAL);

    // Add Label
    this.addView(this.label = new TextView(context, null, 0,
            (this.inline ? R.style.input_label_inline : R.style.input_label_checkbox)),
        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));

    // Add Switch
    this.addView(this.checkbox = new Switch(context));

    this.refreshLabel();
  }

  public InputSwitch setRequired(boolean required) {
    this.required = required;
    return this.refreshLabel();
  }

  public boolean isRequired() {
    return this.required;
  }

  public InputSwitch setOnChange(Switch.OnChange onChange) {
    this.checkbox.setOnChange(onChange);
    return this;
  }

  public InputSwitch setLabel(String labelText) {
    this.labelText = labelText;
    return this.refreshLabel();
  }

  private InputSwitch setLabelColor(int colorThemeAttributeId) {
    this.label.setTextColor(ThemeColorHelper.getByAttributeId(colorThemeAttributeId));
    return this;
  }

  private InputSwitch refreshLabel() {
    String labelText = this.labelText + (this.isRequired() ? " *" : "") + " :";
    this.label.setText(labelText);
    return this;
  }

  /**
   * Any positive number turns the switch on; zero and negatives turn it off. For example, 2 → on
   * and -1 → off, the reverse of Form.Values.getInt's 1/0 mapping.
   */
  public InputSwitch setValue(int value) {
    return this.setValue(value > 0);
  }

  public InputSwitch setValue(boolean value) {
    this.checkbox.setValue(value);
    return this;
  }

  @Override
  public Boolean getValue() {
    return this.checkbox.getValue();
  }

  /**
   * Marks the label red while building the message Form shows in its alert.
   */
  private String buildErrorMessage(String message) {
    this.setLabelColor(R.attr.colorRed);
    return "<strong>" + this.labelText
        + "</strong> doit être " + message + ".";
  }

  @Override
  public String isValid() {
    // "Required" here means the switch must be on, e.g. an agreement that has to be accepted.
    if (this.isRequired() && !this.getValue()) {
      return this.buildErrorMessage("renseigné");
    } else {
      // Restores the normal label colour so an earlier error highlight disappears once the input
      // passes.
      this.setLabelColor(R.attr.colorOnPrimary);
      return "";
    }
  }
}
