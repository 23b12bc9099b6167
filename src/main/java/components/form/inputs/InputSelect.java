/*
 * Builds a labelled dropdown input: a TextView label plus a spinner inflated from a layout,
 * stacked vertically or placed side by side when inline. Label text, required and inline come from
 * XML attributes or the setters, and refreshLabel redraws the label after each change. Options are
 * supplied through setAdapter, optionally with an empty placeholder row first. getValue turns that
 * placeholder into null, which isValid then treats as missing when the input is required.
 */
package components.form.inputs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.dantsu.telmi.GlobalActivity;
import com.dantsu.telmi.R;

import components.form.inputs.commons.IInput;
import components.form.inputs.commons.IInputSelectAdapter;

import lib.helpers.PixelsHelper;
import lib.helpers.ThemeColorHelper;

public class InputSelect extends LinearLayout implements IInput {

  private static final String ATTR_LABEL = "label";
  private static final String ATTR_INLINE = "inline";
  private static final String ATTR_REQUIRED = "required";

  private TextView label;
  private String labelText;
  private boolean required = false;
  private boolean inline = false;

  private AppCompatSpinner spinner;

  public InputSelect(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    // The caller's defStyleRes is not passed on; the input_layout style is always used.
    super(context, attrs, defStyleAttr, R.style.input_layout);
    this.initComponent(context, attrs);
  }

  public InputSelect(Context context) {
    this(context, null, 0, 0);
  }

  public InputSelect(Context context, AttributeSet attrs) {
    this(context, attrs, 0, 0);
  }

  public InputSelect(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  private void initComponent(Context context, AttributeSet attrs) {

    if (attrs != null) {
      // Attributes are matched by name only. Required and inline switch on just by being present,
      // since their values are never read.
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

    this.setOrientation(this.inline ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

    // Add Label
    this.label = new TextView(context, null, 0,
        (this.inline ? R.style.input_label_inline : R.style.input_label));
    // Inline: the label has weight 1 and fills whatever width the fixed DP_180 spinner leaves.
    // Stacked: the label spans the full width, and a negative DP_7 top margin pulls it upward.
    if (this.inline) {
      this.addView(this.label,
          new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    } else {
      LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
          LayoutParams.WRAP_CONTENT);
      params.setMargins(0, -1 * PixelsHelper.DP_7, 0, 0);
      this.addView(this.label, params);
    }

    // With a null parent the layout root's own layout params are not applied, so sizing comes
    // entirely from the params passed to addView below. The cast requires the layout's root view
    // to be an AppCompatSpinner.
    this.spinner = (AppCompatSpinner) LayoutInflater.from(context).inflate(R.layout.spinner, null);
    // A generated id gives each instance a distinct spinner id, which setLabelFor needs to tie the
    // label to the spinner for accessibility.
    this.spinner.setId(View.generateViewId());

    this.label.setLabelFor(this.spinner.getId());

    this.addView(this.spinner, (this.inline ?
        new LayoutParams(PixelsHelper.DP_180, LayoutParams.WRAP_CONTENT) :
        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)));

    // Must run after the label exists; hides it when no label text was supplied.
    this.refreshLabel();
  }

  public InputSelect setRequired(boolean required) {
    this.required = required;
    return this.refreshLabel();
  }

  public boolean isRequired() {
    return this.required;
  }

  public InputSelect setLabel(String labelText) {
    this.labelText = labelText;
    return this.refreshLabel();
  }

  private InputSelect refreshLabel() {
    if (this.labelText == null) {
      this.label.setVisibility(View.GONE);
      return this;
    }
    this.label.setVisibility(View.VISIBLE);
    // For example, label "Country" on a required select shows "Country * :".
    this.label.setText(
        this.labelText + (this.isRequired() ? " *" : "") + " :"
    );
    return this;
  }

  public InputSelect setAdapter(IInputSelectAdapter[] inputSelectAdapters) {
    // Each option's text is its toString(), shown in the input_select_option view. The adapter is
    // built on the GlobalActivity context rather than this view's context.
    ArrayAdapter<IInputSelectAdapter> adapter = new ArrayAdapter(
        GlobalActivity.get(),
        R.layout.input_select_option,
        R.id.input_select_option,
        inputSelectAdapters
    );
    this.spinner.setAdapter(adapter);
    return this;
  }

  public InputSelect setAdapterWithEmptyLine(IInputSelectAdapter[] inputSelectAdapters) {
    // The copy is one slot longer, with the placeholder at position 0: 3 options become 4 rows,
    // and each original option's index shifts by one.
    IInputSelectAdapter[] newInputSelectAdapters = new IInputSelectAdapter[inputSelectAdapters.length
        + 1];
    newInputSelectAdapters[0] = new IInputSelectAdapter.EmptyInputSelectAdapter();
    System.arraycopy(inputSelectAdapters, 0, newInputSelectAdapters, 1, inputSelectAdapters.length);
    this.setAdapter(newInputSelectAdapters);
    return this;
  }

  public InputSelect setOnChange(OnChange onChange) {
    // Replaces any earlier listener. The callback receives getValue(), so choosing the placeholder
    // reports null.
    this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        onChange.onChange(InputSelect.this.getValue());
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });
    return this;
  }

  @Override
  public IInputSelectAdapter getValue() {
    // Placeholder and real absence both become null, so callers never see the placeholder object.
    IInputSelectAdapter value = (IInputSelectAdapter) this.spinner.getSelectedItem();
    return value instanceof IInputSelectAdapter.EmptyInputSelectAdapter ? null : value;
  }

  /**
   * A non-null value requires an adapter to be set first. The first item with equal toString() is
   * chosen. Otherwise position 0 is selected, which is the empty line when built with
   * setAdapterWithEmptyLine.
   */
  public InputSelect setValue(IInputSelectAdapter value) {
    if (value != null) {
      SpinnerAdapter spinnerAdapter = spinner.getAdapter();
      String toStringValue = value.toString();
      int count = spinnerAdapter.getCount();
      for (int i = 0; i < count; i++) {
        if (((IInputSelectAdapter) spinnerAdapter.getItem(i)).toString().equals(toStringValue)) {
          this.spinner.setSelection(i);
          return this;
        }
      }
    }
    // Reached when value is null or matches no option's text.
    this.spinner.setSelection(0);
    return this;
  }

  private InputSelect setLabelColor(int colorThemeAttributeId) {
    this.label.setTextColor(ThemeColorHelper.getByAttributeId(colorThemeAttributeId));
    return this;
  }

  /**
   * Colours the label red as a side effect, so building a message also marks the field. The
   * <strong> markup sits inside the text that Form joins with <br /> for its alert, and a generic
   * noun is used when there is no label.
   */
  private String buildErrorMessage(String message) {
    this.setLabelColor(R.attr.colorRed);
    return "<strong>" + (this.labelText == null ? "Un sélecteur" : this.labelText)
        + "</strong> doit être " + message + ".";
  }

  @Override
  public String isValid() {
    // Non-required selects are always valid; a required one fails only when nothing real is
    // selected.
    if (this.isRequired() && (this.getValue() == null
        || this.getValue() instanceof IInputSelectAdapter.EmptyInputSelectAdapter)) {
      return this.buildErrorMessage("renseigné");
    } else {
      // Resetting the colour clears the red from an earlier failed submit once the choice is
      // fixed.
      this.setLabelColor(R.attr.colorOnPrimary);
      return "";
    }
  }

  /**
   * Called with null when the placeholder row is selected.
   */
  public interface OnChange {
    void onChange(IInputSelectAdapter value);
  }
}
