/*
 * Keeps an EditText holding a whole number within min and max after each edit. It trims the text
 * to as many characters as max has digits, then clamps the parsed value into the range. Any change
 * is written back with the cursor at the end. Once the text reaches full length, focus moves to
 * the next field.
 */
package com.dantsu.telmi.stores.helpers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import lib.helpers.IntegerHelper;

/**
 * Helper for format Integer on EditText
 */
public class IntegerTextWatcher implements TextWatcher {

    private final EditText editText;
    private final EditText nextEditText;
    private final int min;
    private final int max;

    /**
     * Construct a new IntegerTextWatcher
     *
     * @param editText          The Integer EditText
     * @param nextEditText      The next Integer EditText
     * @param min               Minimum value
     * @param max               Maximum value
     */
    public IntegerTextWatcher(EditText editText, EditText nextEditText, int min, int max) {
        super();
        this.editText = editText;
        this.nextEditText = nextEditText;
        this.min = min;
        this.max = max;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

    @Override
    public void afterTextChanged(Editable editable) {
        String text = editable.toString();
        // The length limit comes from max: for example, max 59 gives 2, so typing "123" is cut to
        // "12".
        int maxNumberOfCaracters = String.valueOf(this.max).length();
        if (text.length() > maxNumberOfCaracters) {
            text = text.substring(0, maxNumberOfCaracters);
            editText.setText(text);
            editText.setSelection(maxNumberOfCaracters);
        }
        int value = IntegerHelper.parse(text);
        // Clamps with min and then max: for example, with min 0 and max 59, the text "75" becomes
        // 59.
        if (value > this.max || value < this.min) {
            value = Math.min(value, this.max);
            value = Math.max(this.min, value);
            editText.setText(String.valueOf(value));
            editText.setSelection(editText.getText().toString().length());
        }

        // Reads the field again rather than using text, since either step above may have rewritten
        // it. A null nextEditText leaves focus where it is.
        if (editText.getText().toString().length() == maxNumberOfCaracters) {
            if (this.nextEditText != null) {
                this.nextEditText.requestFocus();
            }
        }
    }
}
