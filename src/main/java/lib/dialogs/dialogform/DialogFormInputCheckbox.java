/*
 * A form field holding a switch whose on/off value also shows or hides its nested fields. The
 * switch writes every change back through setValue, which stores the value and toggles the nested
 * fields at once. On validation the nested fields go first, then the optional callback receives
 * the final value.
 */
package lib.dialogs.dialogform;

import android.view.View;
import android.widget.LinearLayout;

import com.dantsu.telmi.GlobalActivity;

import components.form.inputs.commons.Switch;

import lib.dialogs.dialogform.commons.ADialogFormField;

public class DialogFormInputCheckbox extends ADialogFormField {
    /**
     * Starts off, so nested fields start hidden until the switch or setValue turns it on.
     */
    private boolean value = false;
    protected OnValidate onValidate;

    public DialogFormInputCheckbox(String label) {
        super(label);
    }

    public LinearLayout getView() {
        LinearLayout layout = super.getView();

        // Applied after the parent view is built, so nested fields match the current value when
        // the form opens.
        this.displayFields(this.value);

        return layout;
    }

    protected View getInput() {
        Switch input = new Switch(GlobalActivity.get());
        input.setValue(this.value);

        // Each toggle goes through setValue, so nested fields appear or vanish as the user flips
        // the switch.
        input.setOnChange(this::setValue);

        return input;
    }

    protected DialogFormInputCheckbox displayFields(boolean status) {
        // The cast relies on showFields and hideFields returning this same object.
        return (DialogFormInputCheckbox) (status ? this.showFields() : this.hideFields());
    }

    public DialogFormInputCheckbox setValue(boolean value) {
        this.value = value;
        this.displayFields(this.value);

        return this;
    }

    public DialogFormInputCheckbox addField(ADialogFormField field) {
        return (DialogFormInputCheckbox) super.addField(field);
    }

    public DialogFormInputCheckbox setOnValidate(OnValidate onValidate) {
        this.onValidate = onValidate;

        return this;
    }

    @Override
    public DialogFormInputCheckbox validate() {
        this.childrenValidate();
        if (this.onValidate != null) {
            this.onValidate.onValidate(this.value);
        }

        return this;
    }

    public interface OnValidate {
        public void onValidate(boolean value);
    }
}
