/*
 * Groups selector adapters under a shared filter key, turning a flat adapter list into a tree of
 * filter nodes. The node takes its key and subtext from the first adapter, wraps each adapter
 * through getSubfilterInstance, and also acts as an adapter whose text is that key. addAdapter
 * first offers a new adapter to existing children that are managers, and appends a new wrapped
 * child only when none of them accepts it.
 */
package components.form.inputs.inputselector.commons;

import lib.helpers.StringHelper;

public abstract class AInputSelectorAdaptersFilter implements IInputSelectorAdapter, IInputSelectorAdaptersManager {

    protected String filter;
    protected String subtext;

    protected IInputSelectorAdapter[] sortedAdapters;

    public AInputSelectorAdaptersFilter(IInputSelectorAdapter firstAdapter) {
        this.filter = this.getAdapterFilter(firstAdapter);
        this.subtext = this.getAdapterSubtext(firstAdapter);
        this.sortedAdapters = new IInputSelectorAdapter[]{
                this.getSubfilterInstance(firstAdapter)
        };
    }

    @Override
    public boolean addAdapter(IInputSelectorAdapter adapter) {
        // A null key accepts every adapter. Otherwise an adapter with another key is refused, so
        // the parent tries its next child or opens a new group.
        if (this.filter != null && !this.filter.equals(this.getAdapterFilter(adapter))) {
            return false;
        }

        for (IInputSelectorAdapter iInputSelectorAdapter : this.sortedAdapters) {
            if (
                    iInputSelectorAdapter instanceof IInputSelectorAdaptersManager &&
                    ((IInputSelectorAdaptersManager) iInputSelectorAdapter).addAdapter(adapter)
            ) {
                return true;
            }
        }

        // Grows the array by one and keeps insertion order; nothing here sorts the children.
        final IInputSelectorAdapter[] newSortedAdapters = new IInputSelectorAdapter[this.sortedAdapters.length + 1];
        System.arraycopy(this.sortedAdapters, 0, newSortedAdapters, 0, this.sortedAdapters.length);
        newSortedAdapters[this.sortedAdapters.length] = this.getSubfilterInstance(adapter);
        this.sortedAdapters = newSortedAdapters;
        return true;
    }

    @Override
    public IInputSelectorAdapter[] getSortedAdapters() {
        return this.sortedAdapters;
    }

    @Override
    public boolean keywordFilter(String keyword) {
        final int size = keyword.length();

        if (this.filter.length() < size) {
            return false;
        }

        // The keyword is not upper-cased, so only an upper-case keyword can match: with filter
        // "Rock", keyword "RO" matches but "ro" does not.
        return this.filter
                .substring(0, size)
                .toUpperCase()
                .equals(keyword);
    }

    @Override
    public String getText() {
        return this.filter;
    }

    @Override
    public String getSubtext() {
        return this.subtext;
    }

    @Override
    public int compareToSelectorAdapter(IInputSelectorAdapter adapter) {
        return StringHelper.replaceSpecialChars(this.getText())
                .compareToIgnoreCase(StringHelper.replaceSpecialChars(adapter.getText()));
    }

    public abstract String getAdapterFilter(IInputSelectorAdapter adapter);

    public abstract String getAdapterSubtext(IInputSelectorAdapter adapter);

    public abstract IInputSelectorAdapter getSubfilterInstance(IInputSelectorAdapter adapter);
}
