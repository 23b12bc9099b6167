/*
 * Declares a named ordering with an icon that compares two adapters.
 */
package components.form.inputs.inputselector.commons;

public interface IInputSelectorOrderBy {

    int compare(IInputSelectorAdapter a, IInputSelectorAdapter b);

    String getIcon();

    String getName();
}
