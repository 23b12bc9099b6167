/*
 * Wraps a plain string, with optional subtext, as a selectable leaf. It matches a keyword as a
 * case-insensitive prefix of its text and orders by text ignoring case. fromStringArray wraps each
 * string with no subtext.
 */
package components.form.inputs.inputselector;

import components.form.inputs.inputselector.commons.IInputSelectorAdapter;

public class InputSelectorTextAdapter implements IInputSelectorAdapter {

    private final String text;
    private final String subtext;

    public static InputSelectorTextAdapter[] fromStringArray(String[] stringArray) {
        InputSelectorTextAdapter[] result = new InputSelectorTextAdapter[stringArray.length];
        for (int i = 0; i < stringArray.length; i++) {
            result[i] = new InputSelectorTextAdapter(stringArray[i]);
        }
        return result;
    }

    public InputSelectorTextAdapter(String text) {
        this(text, null);
    }

    public InputSelectorTextAdapter(String text, String subtext) {
        this.text = text;
        this.subtext = subtext;
    }

    @Override
    public boolean keywordFilter(String keyword) {
        int keywordLength = keyword.length();
        // A keyword longer than the text cannot be a prefix, and the substring below would throw
        // for it.
        if (keywordLength > this.text.length()) {
            return false;
        }
        // Only the text prefix is upper-cased, because the dialog upper-cases the keyword first:
        // text "Paris" with keyword "PA" gives "PA", which matches.
        String keywordMutated = text.substring(0, keywordLength).toUpperCase();

        return keywordMutated.equals(keyword);
    }

    @Override
    public String getText() {
        return this.text;
    }

    @Override
    public String getSubtext() {
        return this.subtext;
    }

    @Override
    public int compareToSelectorAdapter(IInputSelectorAdapter inputSelectAdapter) {
        return this.text.compareToIgnoreCase(inputSelectAdapter.getText());
    }

    @Override
    public String toString() {
        return this.text;
    }
}
