/*
 * Robolectric tests of the form components. One builds a form of text, selector, select, switch,
 * triple-switch and checkbox inputs, submits it first with errors and then filled in, and reads
 * each value back by the view id it was given. The others open the selector's search dialog to
 * check keyword filtering, sorting, picking a city and grouping the cities by a filter. The inner
 * helper reaches a view inside a compound input by child indexes, and selector builds the
 * three-city input that several tests share.
 */
package components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dantsu.telmi.AppTestCase;
import com.dantsu.telmi.MainActivity;
import com.dantsu.telmi.R;
import com.dantsu.telmi.User;

import components.form.buttons.Button;
import components.form.inputs.Form;
import components.form.inputs.InputCheckboxCustom;
import components.form.inputs.InputSelect;
import components.form.inputs.InputSwitch;
import components.form.inputs.InputSwitchTriple;
import components.form.inputs.InputText;
import components.form.inputs.inputselector.InputSelector;
import components.form.inputs.inputselector.InputSelectorTextAdapter;
import components.form.inputs.inputselector.InputSelectorTextAdaptersManager;
import components.form.inputs.inputselector.InputSelectorTextDialog;
import components.form.inputs.inputselector.commons.AInputSelectorAdaptersFilter;
import components.form.inputs.inputselector.commons.IInputSelectorAdapter;

import org.junit.Test;

public class FormTest extends AppTestCase {

    /**
     * Follows the child indexes in order, so inner(news, 1, 0, 1) takes child 1, then its child 0,
     * then that one's child 1; every step but the last must reach a ViewGroup or the cast throws.
     */
    private static View inner(View view, int... path) {
        for (int index : path) {
            view = ((ViewGroup) view).getChildAt(index);
        }
        return view;
    }

    private static InputSelector selector(MainActivity activity) {
        InputSelector selector = new InputSelector(activity).setLabel("Ville")
                .setDialogClass(InputSelectorTextDialog.class)
                .setAdaptersManager(new InputSelectorTextAdaptersManager(
                        InputSelectorTextAdapter.fromStringArray(new String[]{"Nantes", "Brest", "Niort"})));
        // The id is the key under which the form hands on the selector's value.
        selector.setId(3);
        return selector;
    }

    @Test
    public void aFormValidatesEveryInputAndHandsTheValuesOn() {
        MainActivity activity = start(MainActivity.class, new Intent());
        Form form = new Form(activity);
        InputText name = new InputText(activity).setLabel("Nom").setRequired(true);
        name.setId(1);
        InputText site = new InputText(activity).setLabel("Site").setType(InputText.TYPE_URL);
        site.setId(2);
        InputSelect colour = new InputSelect(activity).setLabel("Couleur").setAdapter(User.Color.userColors);
        colour.setId(4);
        InputSwitch news = new InputSwitch(activity, "Nouvelles", false, false);
        news.setId(5);
        InputSwitchTriple mode = new InputSwitchTriple(activity).setLabel("Mode");
        mode.setId(6);
        InputCheckboxCustom box = new InputCheckboxCustom(activity);
        box.setId(7);
        Button submit = new Button(activity).setLabelText("Envoyer").setSubmit(true);
        // Ids 1 to 7 are the keys the Values getters read after submit.
        for (View view : new View[]{name, site, selector(activity), colour, news, mode, box, submit}) {
            form.addView(view);
        }
        activity.setContentView(form);
        // A one-slot array lets the lambda hand the submitted values out of the callback.
        Form.Values[] submitted = new Form.Values[1];
        // initFields runs after every input has been added to the form.
        form.setOnSubmit(values -> submitted[0] = values).initFields();

        ((EditText) inner(site, 1)).setText("pas une url");
        tap(submit);
        assertNull(submitted[0]);
        String errors = ((TextView) dialog().findViewById(R.id.dialog_alert_message)).getText().toString();
        assertTrue(errors, errors.contains("Nom") && errors.contains("Site"));
        tap(dialog().findViewById(R.id.dialog_alert_button));

        // The label, pulled up above its field, shows whole.
        Rect shown = new Rect();
        // The label is visible in full when its visible rectangle is as tall as the view itself.
        assertTrue(inner(name, 0).getGlobalVisibleRect(shown));
        assertEquals(inner(name, 0).getHeight(), shown.height());

        name.setValue("Lou");
        ((EditText) inner(site, 1)).setText("http://127.0.0.1/");
        colour.setValue(User.Color.userColors[2]);
        // Both paths lead to a button inside the compound input; on the triple switch, child 2
        // selects the third state, read back below as 2.
        tap(inner(news, 1, 0, 1));
        tap(inner(mode, 1, 0, 2));
        tap(box);
        tap(submit);

        assertNotNull(submitted[0]);
        assertEquals("Lou", submitted[0].getString(1));
        assertEquals("http://127.0.0.1/", submitted[0].getString(2));
        assertEquals(User.Color.userColors[2], submitted[0].getInputSelectAdapter(4));
        assertTrue(submitted[0].getBoolean(5));
        assertEquals(2, submitted[0].getInt(6));
        assertTrue(submitted[0].getBoolean(7));
    }

    @Test
    public void anInputSelectorSearchesByKeywordAndSorts() {
        MainActivity activity = start(MainActivity.class, new Intent());
        InputSelector selector = selector(activity);
        activity.setContentView(selector);

        // Child 1 of the selector opens its search dialog.
        tap(inner(selector, 1));
        View dialog = dialog().getWindow().getDecorView();
        TextView title = dialog.findViewById(R.id.input_selector_dialog_title);
        ViewGroup result = dialog.findViewById(R.id.input_selector_dialog_result);
        assertEquals("3 éléments trouvés.", title.getText().toString());
        // With no keyword all three cities are listed, sorted, so Brest comes first.
        assertEquals("Brest", ((TextView) result.getChildAt(0).findViewById(R.id.dialog_options_option_text)).getText().toString());

        InputText keyword = dialog.findViewById(R.id.input_selector_dialog_input_keyword);
        keyword.setValue("n");
        assertEquals("3 éléments trouvés.", title.getText().toString());
        assertNotNull(findText(result, "n"));
        keyword.setValue("NAN");
        assertEquals("2 éléments trouvés.", title.getText().toString());

        tap(dialog.findViewById(R.id.input_selector_dialog_button_sorting));
        tapOption("Ordre alphabétique");
        // The text view's grandparent is the whole row, which takes the tap that picks the city.
        tap((View) findText(result, "Nantes").getParent().getParent());
        assertEquals("Nantes", selector.getValue().getText());
    }

    /** Groups the cities by their first letter. */
    private static class ByLetter extends AInputSelectorAdaptersFilter {
        ByLetter(IInputSelectorAdapter first) {
            super(first);
        }

        public String getAdapterFilter(IInputSelectorAdapter adapter) {
            return adapter.getText().substring(0, 1);
        }

        public String getAdapterSubtext(IInputSelectorAdapter adapter) {
            return null;
        }

        public IInputSelectorAdapter getSubfilterInstance(IInputSelectorAdapter adapter) {
            // Each city is its own entry inside the group.
            return adapter;
        }

        public String getSubfiltersTitle() {
            return "Villes";
        }
    }

    @Test
    public void anotherSortOrderKeepsTheGroupsShownWithoutAKeyword() {
        MainActivity activity = start(MainActivity.class, new Intent());
        // Wraps each city in a ByLetter filter, so the dialog lists groups rather than cities.
        InputSelector selector = selector(activity).setAdaptersManager(new InputSelectorTextAdaptersManager(
                InputSelectorTextAdapter.fromStringArray(new String[]{"Nantes", "Brest", "Niort"})) {
            @Override
            public IInputSelectorAdapter getSubfilterInstance(IInputSelectorAdapter adapter) {
                return new ByLetter(adapter);
            }
        });
        activity.setContentView(selector);

        tap(inner(selector, 1));
        ViewGroup result = dialog().getWindow().getDecorView().findViewById(R.id.input_selector_dialog_result);
        // Three cities give two groups, B and N, since Nantes and Niort share their first letter.
        assertEquals(2, result.getChildCount());
        tap(dialog().findViewById(R.id.input_selector_dialog_button_sorting));
        tapOption("Ordre alphabétique");
        // After a new sort order the two groups are still listed, N among them.
        assertEquals(2, result.getChildCount());
        assertNotNull(findText(result, "N"));
    }
}
