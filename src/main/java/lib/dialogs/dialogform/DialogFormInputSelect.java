/*
 * A form field showing a dropdown of IInputSelectAdapter options, with the chosen item kept in
 * value. The spinner is inflated once in the constructor and reused, so setOptions must be called
 * before the form is shown: getInput reads its adapter to preselect the stored value by matching
 * toString text. Selections made by the user are stored through the listener, and validate hands
 * the stored value to the optional callback after the nested fields.
 */
package lib.dialogs.dialogform;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import com.dantsu.telmi.GlobalActivity;
import com.dantsu.telmi.R;

import components.form.inputs.commons.IInputSelectAdapter;

import lib.dialogs.dialogform.commons.ADialogFormField;

public class DialogFormInputSelect extends ADialogFormField {
    /**
     * Null until setValue or a selection; validate passes it as is, so the callback may see null.
     */
    private IInputSelectAdapter value;
    /**
     * Kept across form builds, holding the adapter and selection between shows.
     */
    private AppCompatSpinner spinner;
    protected OnValidate onValidate;

    public DialogFormInputSelect(String label) {
        super(label);

        GlobalActivity activity = GlobalActivity.get();
        this.spinner = (AppCompatSpinner) LayoutInflater.from(activity).inflate(R.layout.spinner, null);
    }

    @Override
    protected View getInput() {
        if (null != this.value) {
            // Needs setOptions to have run; with a value set and no adapter this lookup fails.
            SpinnerAdapter adapter = this.spinner.getAdapter();
            String valueString = this.value.toString();
            int count = adapter.getCount();
            for (int i = 0; i < count; ++i) {
                // Items match by toString text, not identity, so a value equal in text to an
                // option selects it; the first match wins, and with no match the selection is left
                // unchanged.
                if (((IInputSelectAdapter)adapter.getItem(i)).toString().equals(valueString)) {
                    this.spinner.setSelection(i);
                    break;
                }
            }
        } else {
            // No stored value means the first option is preselected; value itself stays null until
            // the spinner reports a selection.
            this.spinner.setSelection(0);
        }

        this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the spinner's selected item rather than the position argument, and casts
                // it, so every option must be an IInputSelectAdapter.
                setValue((IInputSelectAdapter) spinner.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A form built again takes the spinner out of the row that the previous build gave it.
        if (this.spinner.getParent() != null) {
            ((ViewGroup) this.spinner.getParent()).removeView(this.spinner);
        }

        return this.spinner;
    }

    public DialogFormInputSelect setOptions(IInputSelectAdapter[] options) {
        // Replaces the adapter but does not reset value, so a stored value is matched again
        // against the new options on the next build.
        this.spinner.setAdapter(new ArrayAdapter<>(GlobalActivity.get(), R.layout.input_select_option, R.id.input_select_option, options));

        return this;
    }

    public DialogFormInputSelect setValue(IInputSelectAdapter value) {
        this.value = value;

        return this;
    }

    public DialogFormInputSelect addField(ADialogFormField field) {
        return (DialogFormInputSelect) super.addField(field);
    }

    public DialogFormInputSelect setOnValidate(OnValidate onValidate) {
        this.onValidate = onValidate;

        return this;
    }

    @Override
    public DialogFormInputSelect validate() {
        this.childrenValidate();
        if (this.onValidate != null) {
            this.onValidate.onValidate(this.value);
        }

        return this;
    }

    public interface OnValidate {
        public void onValidate(IInputSelectAdapter value);
    }
}
