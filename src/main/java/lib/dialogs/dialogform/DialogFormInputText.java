/*
 * A form field with a single-line text box whose trimmed text is stored as value on every edit.
 * Each form build creates a new EditText filled from the stored value, so text survives rebuilding
 * the form. validate runs the nested fields first and then gives the stored text to the optional
 * callback.
 */
package lib.dialogs.dialogform;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dantsu.telmi.GlobalActivity;
import com.dantsu.telmi.R;

import lib.dialogs.dialogform.commons.ADialogFormField;

public class DialogFormInputText extends ADialogFormField {
    protected OnValidate onValidate;
    /**
     * Starts as an empty string, so the callback gets "" rather than null when nothing was typed.
     */
    private String value = "";

    public DialogFormInputText(String label) {
        super(label);
    }

    @Override
    protected View getInput() {
        final EditText input = new EditText(GlobalActivity.get(), null,0, R.style.input_text);

        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Set before the watcher is attached, so filling in the stored text does not trigger a
        // write back.
        input.setText(this.value);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSingleLine(true);

        input.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Trims on every change: typing "  abc " stores "abc" while the box still shows
                // the spaces.
                DialogFormInputText.this.setValue(input.getText().toString().trim());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        return input;
    }

    public DialogFormInputText setValue(String value) {
        // Stored without trimming, unlike typed text.
        this.value = value;

        return this;
    }

    public DialogFormInputText addField(ADialogFormField field) {
        return (DialogFormInputText) super.addField(field);
    }

    public DialogFormInputText setOnValidate(OnValidate onValidate) {
        this.onValidate = onValidate;

        return this;
    }

    @Override
    public DialogFormInputText validate() {
        this.childrenValidate();
        if (this.onValidate != null) {
            this.onValidate.onValidate(this.value);
        }

        return this;
    }

    public interface OnValidate {
        public void onValidate(String value);
    }
}
