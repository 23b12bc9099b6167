/*
 * Declares one selectable entry: how it matches a keyword, its display texts, and how it orders
 * against another entry.
 */
package components.form.inputs.inputselector.commons;

public interface IInputSelectorAdapter {

    boolean keywordFilter(String keyword);

    String getText();

    String getSubtext();

    int compareToSelectorAdapter(IInputSelectorAdapter adapter);
}
