/*
 * Exposes a checkbox as a form input whose value is its checked state and which never reports a
 * validation error.
 */
package components.form.inputs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import components.form.inputs.commons.IInput;

public class InputCheckboxCustom extends CheckBox implements IInput {

  public InputCheckboxCustom(Context context) {
    super(context);
  }

  public InputCheckboxCustom(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public InputCheckboxCustom(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public InputCheckboxCustom(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public Boolean getValue() {
    return this.isChecked();
  }

  @Override
  public String isValid() {
    return "";
  }
}
