/*
 * A form field with a label and no input, used for text or to group nested fields, whose
 * validation only reaches the nested fields.
 */
package lib.dialogs.dialogform;

import android.view.View;

import lib.dialogs.dialogform.commons.ADialogFormField;

public class DialogFormText extends ADialogFormField {

    public DialogFormText(String label) {
        super(label);
    }

    public DialogFormText addField(ADialogFormField field) {
        return (DialogFormText) super.addField(field);
    }

    @Override
    public DialogFormText validate() {
        this.childrenValidate();

        return this;
    }

    @Override
    protected View getInput() {
        // No input widget, so the field shows just its label and nested fields.
        return null;
    }
}
