/*
 * Manages a flat list of text adapters. It offers one sorting choice, alphabetical ignoring case,
 * and a fixed title over the list. getSubfilterInstance returns its argument unchanged.
 */
package components.form.inputs.inputselector;

import components.form.inputs.inputselector.commons.AInputSelectorAdaptersManager;
import components.form.inputs.inputselector.commons.IInputSelectorAdapter;
import components.form.inputs.inputselector.commons.IInputSelectorOrderBy;

public class InputSelectorTextAdaptersManager extends AInputSelectorAdaptersManager {

    public InputSelectorTextAdaptersManager(InputSelectorTextAdapter[] initAdapters) {
        super(initAdapters);
    }

    @Override
    public IInputSelectorOrderBy[] getOrderBy() {
        // Each call builds a new array and comparator. The dialog checks the selected option by
        // identity, which works only because show calls this once and reuses the result.
        return new IInputSelectorOrderBy[] {
            new IInputSelectorOrderBy() {
                @Override
                public String getName() {
                    return "Ordre alphabétique";
                }

                @Override
                public String getIcon() {
                    return "\uf15d";
                }

                @Override
                public int compare(IInputSelectorAdapter adapter1, IInputSelectorAdapter adapter2) {
                    // Case is ignored, so "bordeaux" comes before "Lyon".
                    return adapter1.getText().compareToIgnoreCase(adapter2.getText());
                }
            }
        };
    }

    @Override
    public String getSubfiltersTitle() {
        return "Ou choisissez ci-dessous :";
    }

    @Override
    public IInputSelectorAdapter getSubfilterInstance(IInputSelectorAdapter adapter) {
        return adapter;
    }

}
