/*
 * Shows a cancelable dialog built from a list of form fields, with a green button that validates
 * and a red one that closes. Fields are added through the inherited addField before show; show
 * builds each field's view into the content area once, and repeated calls do nothing while a
 * dialog is held. validate first runs childrenValidate, then asks the optional OnValidate callback
 * whether to close; close drops the dialog so a later show rebuilds it.
 */
package lib.dialogs.dialogform;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dantsu.telmi.GlobalActivity;
import com.dantsu.telmi.R;

import lib.dialogs.dialogform.commons.ADialogFormField;
import lib.dialogs.dialogform.commons.ADialogFormFieldsManager;

public class DialogForm extends ADialogFormFieldsManager {

    @Nullable
    private Dialog dialog;
    private String title;
    @Nullable
    protected OnValidate onValidate;

    public DialogForm(String title) {
        this.title = title;
    }

    public DialogForm addField(ADialogFormField field) {
        // Narrows the inherited return type so chained calls stay on DialogForm.
        return (DialogForm) super.addField(field);
    }

    public DialogForm setOnValidate(OnValidate onValidate) {
        this.onValidate = onValidate;

        return this;
    }

    public DialogForm show() {
        if (null != this.dialog) {
            return this;
        }

        GlobalActivity activity = GlobalActivity.get();

        this.dialog = new Dialog(activity, R.style.dialog_window);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(true);

        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_form, null);

        TextView titleTextView = layout.findViewById(R.id.dialog_form_title);
        titleTextView.setText(this.title);

        LinearLayout content = layout.findViewById(R.id.dialog_form_content);
        // Each field builds a new view per show, filling the width and sized to its own height.
        for (ADialogFormField field : this.fields) {
            content.addView(field.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        View footer = layout.findViewById(R.id.dialog_form_footer);
        // The footer is hidden whenever the form is shown; the buttons below are wired regardless.
        footer.setVisibility(View.GONE);

        layout.findViewById(R.id.dialog_form_button_green).setOnClickListener(v -> {
            this.validate();
        });
        layout.findViewById(R.id.dialog_form_button_red).setOnClickListener(v -> {
            this.close();
        });

        this.dialog.setContentView(layout);
        this.dialog.show();

        return this;
    }

    public DialogForm validate() {
        if (null !=  this.dialog) {
            // Runs before the form's own callback, so field callbacks see their values before
            // onValidate decides.
            this.childrenValidate();
            // Without a callback the form simply closes.
            if (this.onValidate == null || this.onValidate.onValidate()) {
                // If onValidate returns false the dialog stays open and the user can correct input
                // and press green again.
                this.close();
            }
        }

        return this;
    }

    public DialogForm close() {
        if (null != this.dialog) {
            this.dialog.dismiss();
            this.dialog = null;
        }

        return this;
    }

    /**
     * Returns true to let the form close, false to keep it open.
     */
    public interface OnValidate {
        public boolean onValidate();
    }
}
