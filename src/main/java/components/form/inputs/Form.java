/*
 * Collects the input views nested anywhere inside this layout, validates them together on submit,
 * and hands their values to an optional callback. When the form is attached to a window,
 * initFields searches the view tree depth-first for IInput views and submit Buttons. It sets
 * keyboard actions on text inputs and routes every submit button to submit(). submit() gathers
 * each input's isValid message, shows an alert if any is non-empty, and otherwise builds a Values
 * lookup keyed by view id. OnSubmitOnce lets a callback act on the first successful submit only.
 */
package components.form.inputs;

import android.content.Context;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.dantsu.telmi.GlobalActivity;

import components.form.buttons.Button;
import components.form.inputs.commons.IInput;
import components.form.inputs.commons.IInputSelectAdapter;
import components.form.inputs.inputselector.InputSelector;
import components.form.inputs.inputselector.commons.IInputSelectorAdapter;

import java.util.ArrayList;

import lib.dialogs.DialogAlert;
import lib.helpers.StringHelper;

public class Form extends LinearLayout {

  public Form(Context context) {
    super(context);
  }

  public Form(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public Form(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public Form(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Runs on every attach, so a re-attached form has its IME options and click listeners set
    // again. Inputs or buttons added after attaching are not wired unless initFields is called
    // again.
    this.initFields();
  }

  public Form initFields() {
    IInput[] inputs = this.getInputs();
    int count = inputs.length;

    for (int i = 0; i < count; i++) {

      IInput input = inputs[i];

      if (input instanceof InputText) {
        // Only the next input in depth-first order is checked. For [InputText, InputSwitch,
        // InputText], both text fields get DONE because neither is directly followed by another
        // InputText.
        if ((i + 1) < count && inputs[i + 1] instanceof InputText) {
          ((InputText) input).setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else {
          ((InputText) input).setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
      }
    }

    // All submit buttons share one listener, and it replaces any click listener set on them
    // earlier.
    OnClickListener onClick = (view) -> this.submit();

    for (Button button : this.getSubmitButtons()) {
      button.setOnClickListener(onClick);
    }

    return this;
  }

  public Button[] getSubmitButtons() {
    return this.getSubmitButtons(this).toArray(new Button[0]);
  }

  /**
   * A Button child is never searched further, and non-submit Buttons are skipped; any other
   * ViewGroup is searched recursively in child order.
   */
  private ArrayList<Button> getSubmitButtons(ViewGroup viewGroup) {
    ArrayList<Button> buttons = new ArrayList<>();

    for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
      View child = viewGroup.getChildAt(i);

      if (child instanceof Button) {
        Button button = (Button) child;
        if (button.isSubmit()) {
          buttons.add(button);
        }
      } else if (child instanceof ViewGroup) {
        buttons.addAll(this.getSubmitButtons((ViewGroup) child));
      }
    }

    return buttons;
  }

  public IInput[] getInputs() {
    return this.getInputs(this).toArray(new IInput[0]);
  }

  /**
   * An IInput that is itself a ViewGroup, like the LinearLayout-based inputs, is collected whole
   * and not descended into. Its inner spinner or switch therefore never appears as a separate
   * input.
   */
  private ArrayList<IInput> getInputs(ViewGroup viewGroup) {
    ArrayList<IInput> inputs = new ArrayList<>();

    for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
      View child = viewGroup.getChildAt(i);

      if (child instanceof IInput) {
        inputs.add((IInput) child);
      } else if (child instanceof ViewGroup) {
        inputs.addAll(this.getInputs((ViewGroup) child));
      }
    }

    return inputs;
  }

  public Values submit() {
    // Clear view focus before an event submit
    GlobalActivity.get().clearFocus();

    // The tree is searched again at submit time, so inputs added since initFields are still
    // validated and collected.
    IInput[] inputs = this.getInputs();
    int count = inputs.length;

    String[] errorMessages = new String[count];

    // Every input is asked even after one fails, because the inputs shown here recolour their own
    // labels inside isValid: red on error, reset otherwise.
    for (int i = 0; i < count; i++) {
      errorMessages[i] = inputs[i].isValid();
    }

    String errorMessage = StringHelper.join("<br />", errorMessages);

    // A non-empty joined string counts as a validation failure: the alert is shown, null is
    // returned and the callback is not invoked.
    if (!errorMessage.equals("")) {
      DialogAlert.create("Erreurs de saisie", errorMessage);
      return null;
    }

    Values result = new Values();

    for (IInput input : inputs) {
      result.add(input);
    }

    // The callback is optional; the caller receives the same Values either way.
    if (this.onSubmit != null) {
      this.onSubmit.onSubmit(result);
    }

    return result;
  }

  /**
   * Holds the live input views rather than copied values, so each getter reads an input's current
   * state at the moment it is called, not at submit time.
   */
  public static class Values {

    private ArrayMap<Integer, IInput> inputs = new ArrayMap<>();

    public Values() {
    }

    public Values add(IInput input) {
      // Keyed by view id, so inputs sharing an id overwrite each other and the last one in
      // traversal order wins; that includes inputs that never had an id set.
      this.inputs.put(input.getId(), input);
      return this;
    }

    public IInput getInput(int id) {
      return this.inputs.get(id);
    }

    public String getString(int id) {
      IInput input = this.inputs.get(id);
      if (input instanceof InputText) {
        return ((InputText) input).getValue();
      }
      return "";
    }

    /**
     * InputText is parsed ("42" → 42, "abc" or "" → -1), an InputSwitch maps on/off to 1/0, and an
     * unknown id or other type gives -1. A typed "-1" therefore looks the same as a failure.
     */
    public int getInt(int id) {
      IInput input = this.inputs.get(id);
      if (input instanceof InputText) {
        try {
          return Integer.parseInt(((InputText) input).getValue());
        } catch (NumberFormatException e) {
          return -1;
        }
      } else if (input instanceof InputSwitchTriple) {
        return ((InputSwitchTriple) input).getValue();
      } else if (input instanceof InputSwitch) {
        return ((InputSwitch) input).getValue() ? 1 : 0;
      }
      return -1;
    }

    /**
     * Same fallback as getInt: unparsable text, an unknown id or a non-text input all give -1.
     */
    public float getFloat(int id) {
      IInput input = this.inputs.get(id);
      if (input instanceof InputText) {
        try {
          return Float.parseFloat(((InputText) input).getValue());
        } catch (NumberFormatException e) {
          return -1f;
        }
      }
      return -1f;
    }

    public double getDouble(int id) {
      IInput input = this.inputs.get(id);
      if (input instanceof InputText) {
        try {
          return Double.parseDouble(((InputText) input).getValue());
        } catch (NumberFormatException e) {
          return -1d;
        }
      }
      return -1d;
    }

    public boolean getBoolean(int id) {
      IInput input = this.inputs.get(id);
      if (input instanceof InputSwitch) {
        return ((InputSwitch) input).getValue();
      } else if (input instanceof InputCheckboxCustom) {
        return ((InputCheckboxCustom) input).getValue();
      }
      return false;
    }

    /**
     * Null both for a missing or non-select id and for a select whose choice is empty, since
     * InputSelect.getValue maps its placeholder to null.
     */
    public IInputSelectAdapter getInputSelectAdapter(int id) {
      IInput input = this.inputs.get(id);
      if (input instanceof InputSelect) {
        return ((InputSelect) input).getValue();
      }
      return null;
    }

    public IInputSelectorAdapter getInputSelectorAdapter(int id) {
      IInput input = this.inputs.get(id);
      if (input instanceof InputSelector) {
        return ((InputSelector) input).getValue();
      }
      return null;
    }
  }

  public interface OnSubmit {
    void onSubmit(Values values);
  }

  /**
   * The flag is set before delegating and never reset, so a second successful submit is ignored. A
   * submit that fails validation never reaches onSubmit, so it does not use up the single call.
   */
  public static abstract class OnSubmitOnce implements OnSubmit {
    private boolean isSubmitted = false;

    @Override
    public void onSubmit(Values values) {
      if (this.isSubmitted) {
        return;
      }
      this.isSubmitted = true;
      this.onSubmitOnce(values);
    }

    public abstract void onSubmitOnce(Values values);
  }

  /**
   * Read by submit(); stays null until setOnSubmit is called, in which case submitting only
   * validates and returns Values.
   */
  private OnSubmit onSubmit;

  public Form setOnSubmit(OnSubmit onSubmit) {
    this.onSubmit = onSubmit;
    return this;
  }
}
