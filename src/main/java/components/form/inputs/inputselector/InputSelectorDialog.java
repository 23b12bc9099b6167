/*
 * Runs the selection popup over a tree of adapters whose branches are managers and whose leaves
 * are values. With an empty keyword, the list walks the manager tree from the root through
 * submanager. A non-empty keyword searches every flattened leaf, keeps the matches in
 * searchedAdapters and sorts them by the current orderBy. Tapping a manager descends into it, and
 * tapping a leaf calls onSelect and then closes. show builds the views and must run before the
 * other methods, which write into title, result and sortingButton.
 */
package components.form.inputs.inputselector;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dantsu.telmi.GlobalActivity;
import com.dantsu.telmi.R;

import components.form.buttons.Button;
import components.form.inputs.InputText;
import components.form.inputs.inputselector.commons.AInputSelectorAdaptersManager;
import components.form.inputs.inputselector.commons.IInputSelectorAdapter;
import components.form.inputs.inputselector.commons.IInputSelectorAdaptersManager;
import components.form.inputs.inputselector.commons.IInputSelectorOrderBy;

import java.util.ArrayList;
import java.util.Arrays;

import lib.dialogs.DialogOptions;

public class InputSelectorDialog {

    public interface OnSelect {
        void onSelect(IInputSelectorAdapter adapter);
    }

    /**
     * The manager whose children are listed now; it starts at the root and goes back to it
     * whenever the keyword is cleared.
     */
    protected IInputSelectorAdaptersManager submanager;
    protected final AInputSelectorAdaptersManager adaptersManager;
    protected final OnSelect onSelect;

    protected Dialog dialog;
    protected TextView title;
    protected LinearLayout result;
    protected Button sortingButton;

    protected IInputSelectorOrderBy orderBy;
    /**
     * The flat list of leaves on display, filled either by a search or by a manager whose children
     * are leaves; setOrderBy re-sorts it only while it is non-empty.
     */
    protected IInputSelectorAdapter[] searchedAdapters;

    public InputSelectorDialog(AInputSelectorAdaptersManager adaptersManager, OnSelect onSelect) {
        this.adaptersManager = adaptersManager;
        this.onSelect = onSelect;
        this.submanager = adaptersManager;
    }

    public InputSelectorDialog show() {
        // While the dialog is open, a second call does nothing; close resets dialog to null so
        // show can build it again.
        if (this.dialog != null) {
            return this;
        }

        // Must be non-null before setOrderBy below, because setOrderBy reads its length.
        this.searchedAdapters = new IInputSelectorAdapter[]{};

        GlobalActivity globalActivity = GlobalActivity.get();

        this.dialog = new Dialog(globalActivity, R.style.dialog_window);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(true);

        LinearLayout dialogContent = (LinearLayout) globalActivity.getLayoutInflater().inflate(R.layout.input_selector_dialog, null);

        InputText inputKeywordSearch = dialogContent.findViewById(R.id.input_selector_dialog_input_keyword);
        inputKeywordSearch.setOnChangeListener(this::onKeywordSearchChanged);

        this.title = dialogContent.findViewById(R.id.input_selector_dialog_title);
        this.result = dialogContent.findViewById(R.id.input_selector_dialog_result);

        View buttonKeywordReset = dialogContent.findViewById(R.id.input_selector_dialog_button_reset);
        buttonKeywordReset.setOnClickListener(v -> inputKeywordSearch.setValue(""));

        this.sortingButton = dialogContent.findViewById(R.id.input_selector_dialog_button_sorting);

        IInputSelectorOrderBy[] orderBy = this.adaptersManager.getOrderBy();

        // Without sort options the button is hidden and orderBy stays null, so search results keep
        // the order the flattened list gives them.
        if (orderBy.length > 0) {
            // Runs after sortingButton is assigned, because setOrderBy sets its icon.
            // onKeywordSearchChanged("") then renders the manager list.
            this.setOrderBy(orderBy[0]);
            this.sortingButton.setOnClickListener(v -> {
                DialogOptions options = new DialogOptions("Tri");
                // The options are rebuilt on every tap, so the checked entry reflects the orderBy
                // in force at that moment.
                for (IInputSelectorOrderBy orderByAdapter: orderBy) {
                    options.addOption(new DialogOptions.Option(
                            orderByAdapter.getName(),
                            orderByAdapter.getIcon(),
                            (v1) -> {
                                this.setOrderBy(orderByAdapter);
                                options.dismiss();
                            },
                            this.orderBy == orderByAdapter
                    ));
                }
                options.show();
            });
        } else {
            this.sortingButton.setVisibility(View.GONE);
        }

        this.onKeywordSearchChanged("");

        this.dialog.setContentView(dialogContent);
        this.dialog.show();

        return this;
    }

    public InputSelectorDialog onKeywordSearchChanged(String value) {
        // Clearing the keyword drops the search results and returns to the root manager list.
        if (value.length() == 0) {
            this.searchedAdapters = new IInputSelectorAdapter[]{};
            this.submanager = this.adaptersManager;
            return this.refreshManagersList();
        }

        // The keyword is upper-cased once, so each adapter's keywordFilter receives it in that
        // form: "par" becomes "PAR".
        value = value.toUpperCase();

        ArrayList<IInputSelectorAdapter> searchedAdapters = new ArrayList<>();
        for (IInputSelectorAdapter adapter: this.adaptersManager.getFlatAdapters()) {
            if (adapter.keywordFilter(value)) {
                searchedAdapters.add(adapter);
            }
        }
        this.searchedAdapters = searchedAdapters.toArray(new IInputSelectorAdapter[0]);

        return this.searchListDisplay();
    }

    public InputSelectorDialog searchListDisplay() {
        if (this.orderBy != null) {
            // Sorts the array in place, so searchedAdapters keeps the new order for later
            // redisplays.
            Arrays.sort(this.searchedAdapters, (adapter1, adapter2) -> this.orderBy.compare(adapter1, adapter2));
        }

        // For example, three matches give the title "3 éléments trouvés."
        this.title.setText(this.searchedAdapters.length + " éléments trouvés.");
        return this.buildOptions(this.searchedAdapters);
    }

    public InputSelectorDialog refreshManagersList() {
        this.title.setText(this.submanager.getSubfiltersTitle());
        this.setSelectorAdapters(this.submanager.getSortedAdapters());
        return this;
    }

    public InputSelectorDialog setSelectorAdapters(IInputSelectorAdapter[] adapters) {
        // An empty list clears the results but leaves the title as it was.
        if (adapters.length < 1) {
            this.result.removeAllViews();
            return this;
        }

        IInputSelectorAdapter firstAdapter = adapters[0];

        // Only the first element's type is checked. A list starting with a leaf is shown as a flat
        // sorted list and stored in searchedAdapters, so a later sort change re-sorts it.
        if (!(firstAdapter instanceof IInputSelectorAdaptersManager)) {
            this.searchedAdapters = adapters;
            return this.searchListDisplay();
        }

        // A lone manager child is entered at once, so a chain of single managers is walked
        // straight down to the first level with several choices.
        if (adapters.length == 1) {
            return this.setSelection(firstAdapter);
        }

        // Several managers are sorted in place in the array the manager returned, using each
        // adapter's own compareToSelectorAdapter.
        Arrays.sort(adapters, IInputSelectorAdapter::compareToSelectorAdapter);
        return this.buildOptions(adapters);

    }

    public InputSelectorDialog buildOptions(IInputSelectorAdapter[] adapters) {
        this.result.removeAllViews();

        for (IInputSelectorAdapter adapter: adapters) {
            LinearLayout item = this.buildOption(adapter);

            this.result.addView(
                    item,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            );
        }

        return this;
    }

    private LinearLayout buildOption(IInputSelectorAdapter adapter) {
        LayoutInflater layoutInflater = GlobalActivity.get().getLayoutInflater();
        LinearLayout dialogOption = (LinearLayout) layoutInflater.inflate(R.layout.dialog_options_option, null);
        dialogOption.setClickable(true);
        dialogOption.setFocusable(true);

        ((TextView) dialogOption.findViewById(R.id.dialog_options_option_text)).setText(adapter.getText());
        ((TextView) dialogOption.findViewById(R.id.dialog_options_option_icon)).setText(adapter instanceof IInputSelectorAdaptersManager ? "\uf054" : "\uf00c");

        String subtext = adapter.getSubtext();
        // A null subtext hides its line; an empty string still shows it.
        if (subtext == null) {
            dialogOption.findViewById(R.id.dialog_options_option_subtext).setVisibility(View.GONE);
        } else {
            ((TextView) dialogOption.findViewById(R.id.dialog_options_option_subtext)).setText(subtext);
        }

        dialogOption.setOnClickListener(v -> this.setSelection(adapter));

        return dialogOption;
    }

    public InputSelectorDialog setSelection(IInputSelectorAdapter adapter) {
        if (adapter instanceof IInputSelectorAdaptersManager) {
            this.submanager = (IInputSelectorAdaptersManager) adapter;
            return this.refreshManagersList();
        }

        // The callback runs before close, so the receiving field is updated while the dialog is
        // still on screen.
        this.onSelect.onSelect(adapter);

        return this.close();
    }

    public InputSelectorDialog setOrderBy(IInputSelectorOrderBy orderBy) {
        this.orderBy = orderBy;

        this.sortingButton.setLabelIcon(orderBy.getIcon());

        // Only a list of adapters is sorted. With none, the manager list or the empty result of a
        // search stays as shown.
        return this.searchedAdapters.length > 0 ? this.searchListDisplay() : this;
    }

    public InputSelectorDialog close() {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        return this;
    }

}
