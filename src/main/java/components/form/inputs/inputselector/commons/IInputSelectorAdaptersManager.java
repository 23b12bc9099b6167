/*
 * Declares a node that takes adapters into its children, lists them and gives its subfilters a
 * title.
 */
package components.form.inputs.inputselector.commons;

public interface IInputSelectorAdaptersManager {

    boolean addAdapter(IInputSelectorAdapter adapter);

    IInputSelectorAdapter[] getSortedAdapters();

    String getSubfiltersTitle();
}
