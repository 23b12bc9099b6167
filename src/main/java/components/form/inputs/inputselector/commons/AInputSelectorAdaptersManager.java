/*
 * Forms the root of the adapter tree. The constructor feeds each flat adapter through addAdapter,
 * which either lets an existing child manager claim it or appends a new node built by
 * getSubfilterInstance. The original flat array is kept beside the tree, and subclasses supply the
 * node factory, the order-by options and the subfilters title.
 */
package components.form.inputs.inputselector.commons;

public abstract class AInputSelectorAdaptersManager implements IInputSelectorAdaptersManager {

    private IInputSelectorAdapter[] sortedAdapters;

    private IInputSelectorAdapter[] flatAdapters;

    public AInputSelectorAdaptersManager(IInputSelectorAdapter[] flatAdapters) {
        this.sortedAdapters = new IInputSelectorAdapter[0];

        for (IInputSelectorAdapter flatAdapter : flatAdapters) {
            this.addAdapter(flatAdapter);
        }

        // Assigned after the loop, so getFlatAdapters returns null while addAdapter runs inside
        // the constructor.
        this.flatAdapters = flatAdapters;
    }

    @Override
    public boolean addAdapter(IInputSelectorAdapter adapter) {
        // Never refuses: when no child accepts it, the adapter gets a new top-level node.
        for (IInputSelectorAdapter iInputSelectorAdapter : this.sortedAdapters) {
            if (
                    iInputSelectorAdapter instanceof IInputSelectorAdaptersManager &&
                    ((IInputSelectorAdaptersManager) iInputSelectorAdapter).addAdapter(adapter)
            ) {
                return true;
            }
        }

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

    public IInputSelectorAdapter[] getFlatAdapters() {
        return this.flatAdapters;
    }

    public abstract IInputSelectorAdapter getSubfilterInstance(IInputSelectorAdapter adapter);

    public abstract IInputSelectorOrderBy[] getOrderBy();
}
