/*
 * Holds an ordered list of child form fields and runs validation over them.
 */
package lib.dialogs.dialogform.commons;

public abstract class ADialogFormFieldsManager {
    protected ADialogFormField[] fields = new ADialogFormField[0];

    public ADialogFormFieldsManager addField(ADialogFormField field) {
        // Grows by one slot per call, keeping insertion order. Only direct children are validated
        // below, so deeper levels depend on each child's own validate.
        ADialogFormField[] fieldsFix = new ADialogFormField[this.fields.length + 1];
        System.arraycopy(this.fields, 0, fieldsFix, 0, this.fields.length);
        fieldsFix[this.fields.length] = field;
        this.fields = fieldsFix;
        return this;
    }

    protected ADialogFormFieldsManager childrenValidate() {
        for (ADialogFormField field : this.fields) {
            field.validate();
        }
        return this;
    }

    public abstract ADialogFormFieldsManager validate();
}
