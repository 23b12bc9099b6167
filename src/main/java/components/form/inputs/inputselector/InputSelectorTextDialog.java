/*
 * Lets the user choose free text: during a search it inserts the typed keyword itself as an entry
 * ahead of the matching adapters.
 */
package components.form.inputs.inputselector;

import components.form.inputs.inputselector.commons.AInputSelectorAdaptersManager;
import components.form.inputs.inputselector.commons.IInputSelectorAdapter;

public class InputSelectorTextDialog extends InputSelectorDialog {

    public InputSelectorTextDialog(AInputSelectorAdaptersManager adaptersManager, OnSelect onSelect) {
        super(adaptersManager, onSelect);
    }

    @Override
    public InputSelectorDialog onKeywordSearchChanged(String value) {
        super.onKeywordSearchChanged(value);
        // An empty keyword has already restored the manager list in the parent, so there is
        // nothing to add.
        if (value.length() == 0) {
            return this;
        }

        // The keyword keeps its original case here, because the parent upper-cased only its own
        // copy. Once an orderBy is set, searchListDisplay sorts this entry into place like any
        // other, so it stays first only when unsorted.
        IInputSelectorAdapter[] oldAdapters = this.searchedAdapters;
        this.searchedAdapters = new IInputSelectorAdapter[oldAdapters.length + 1];
        System.arraycopy(oldAdapters, 0, this.searchedAdapters, 1, oldAdapters.length);
        this.searchedAdapters[0] = new InputSelectorTextAdapter(value);

        return this.searchListDisplay();
    }

}
