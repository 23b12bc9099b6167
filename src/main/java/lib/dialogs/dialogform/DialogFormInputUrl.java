/*
 * A text field that only switches the keyboard to URI mode, keeping the parent's value storage and
 * validation.
 */
package lib.dialogs.dialogform;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

public class DialogFormInputUrl extends DialogFormInputText {

    public DialogFormInputUrl(String label) {
        super(label);
    }

    @Override
    protected View getInput() {
        EditText input = (EditText) super.getInput();

        // Replaces the parent's plain text input type, adding the URI variation to the text class.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);

        return input;
    }
}
