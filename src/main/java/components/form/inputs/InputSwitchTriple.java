/*
 * Wraps a three-state switch with a label in a horizontal row. It mirrors InputSwitch for
 * attributes, label text and colouring, but its value is the Integer reported by SwitchTriple. A
 * required input is valid only when that value is non-null and non-zero.
 */
package components.form.inputs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dantsu.telmi.R;

import components.form.inputs.commons.IInput;
import components.form.inputs.commons.SwitchTriple;

import lib.helpers.ThemeColorHelper;

public class InputSwitchTriple extends LinearLayout implements IInput {

  private static final String ATTR_LABEL = "label";
  private static final String ATTR_INLINE = "inline";
  private static final String ATTR_REQUIRED = "required";

  private TextView label;
  /**
   * Defaults to "" so the label always renders, showing " :" when no label is given.
   */
  private String labelText = "";
  private boolean required = false;
  private boolean inline = false;

  private SwitchTriple switchInput;

  public InputSwitchTriple(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, R.style.input_layout);
    this.initComponent(context, attrs);
  }

  public InputSwitchTriple(Context context) {
    this(context, null, 0, 0);
  }

  public InputSwitchTriple(Context context, AttributeSet attrs) {
    this(context, attrs, 0, 0);
  }

  public InputSwitchTriple(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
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

    // Always horizontal; the inline flag only chooses the label style.
    this.setOrientation(LinearLayout.HORIZONTAL);

    // Add Label
    this.addView(this.label = new TextView(context, null, 0,
            (this.inline ? R.style.input_label_inline : R.style.input_label_checkbox)),
        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));

    // Add Switch
    this.addView(this.switchInput = new SwitchTriple(context));

    this.refreshLabel();
  }

  public InputSwitchTriple setRequired(boolean required) {
    this.required = required;
    return this.refreshLabel();
  }

  public boolean isRequired() {
    return this.required;
  }

  public InputSwitchTriple setLabel(String labelText) {
    this.labelText = labelText;
    return this.refreshLabel();
  }

  private InputSwitchTriple setLabelColor(int colorThemeAttributeId) {
    this.label.setTextColor(ThemeColorHelper.getByAttributeId(colorThemeAttributeId));
    return this;
  }

  private InputSwitchTriple refreshLabel() {
    String labelText = this.labelText + (this.isRequired() ? " *" : "") + " :";
    this.label.setText(labelText);
    return this;
  }

  public InputSwitchTriple setOnChange(SwitchTriple.OnChange onChange) {
    this.switchInput.setOnChange(onChange);

    return this;
  }

  /**
   * The integer is handed to SwitchTriple unchanged; which values it accepts is decided there.
   */
  public InputSwitchTriple setValue(int value) {
    this.switchInput.setValue(value);
    return this;
  }

  @Override
  public Integer getValue() {
    // Form.Values.getInt returns this directly, unboxing it to an int.
    return this.switchInput.getValue();
  }

  private String buildErrorMessage(String message) {
    this.setLabelColor(R.attr.colorRed);
    // Colours the label red as a side effect of building the message.
    return "<strong>" + this.labelText
        + "</strong> doit être " + message + ".";
  }

  @Override
  public String isValid() {
    // The null test must come first: comparing the Integer with 0 unboxes it, which would throw on
    // null. With required set, 0 fails and any non-zero value passes.
    if (this.isRequired() && (this.getValue() == null || this.getValue() == 0)) {
      return this.buildErrorMessage("renseigné");
    } else {
      // Resets the label colour so a previous error highlight is cleared.
      this.setLabelColor(R.attr.colorOnPrimary);
      return "";
    }
  }
}
