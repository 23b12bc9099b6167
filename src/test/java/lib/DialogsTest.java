/*
 * Robolectric tests of the dialog helpers: each starts the main screen, opens alert, confirm,
 * options, progress and form dialogs, taps their buttons and checks the texts shown and the
 * callbacks they run. The calls and values lists record callbacks in the order they run, so one
 * equality check proves both which callbacks ran and in which order. The last test opens a form
 * and a progress dialog a second time after closing them.
 */
package lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dantsu.telmi.AppTestCase;
import com.dantsu.telmi.MainActivity;
import com.dantsu.telmi.R;
import com.dantsu.telmi.User;

import java.util.ArrayList;
import java.util.List;

import lib.dialogs.DialogAlert;
import lib.dialogs.DialogConfirm;
import lib.dialogs.DialogOptions;
import lib.dialogs.DialogProgress;
import lib.dialogs.DialogProgressIndeterminate;
import lib.dialogs.dialogform.DialogForm;
import lib.dialogs.dialogform.DialogFormInputCheckbox;
import lib.dialogs.dialogform.DialogFormInputSelect;
import lib.dialogs.dialogform.DialogFormInputText;
import lib.dialogs.dialogform.DialogFormInputUrl;
import lib.dialogs.dialogform.DialogFormText;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class DialogsTest extends AppTestCase {

    private static String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    @Test
    public void dialogsShowTheirTextsAndCallBackWithTheirValues() {
        start(MainActivity.class, new Intent());
        List<String> calls = new ArrayList<>();

        DialogAlert.create("Titre", "Message", new DialogAlert.OnConfirm() {
            @Override
            public void onButtonClick() {
                calls.add("alert");
            }
        });
        assertEquals("Message", text(R.id.dialog_alert_message));
        // The alert's button carries the label "Continuer".
        assertNotNull(findText(dialog().findViewById(R.id.dialog_alert_button), "Continuer"));
        tap(dialog().findViewById(R.id.dialog_alert_button));
        assertFalse(dialog().isShowing());

        DialogConfirm.OnConfirm confirm = new DialogConfirm.OnConfirm() {
            @Override
            public void onGreenButtonClick() {
                calls.add("green");
            }

            @Override
            public void onRedButtonClick() {
                calls.add("red");
            }
        };
        // Each tap closes its dialog, so a second confirm dialog is opened for the red button.
        DialogConfirm.create("Sûr ?", "Vraiment", confirm);
        tap(dialog().findViewById(R.id.dialog_confirm_button_green));
        DialogConfirm.create("Sûr ?", "Vraiment", confirm);
        tap(dialog().findViewById(R.id.dialog_confirm_button_red));

        DialogOptions options = new DialogOptions("Choix");
        // Only the tapped option's listener runs, adding "deux" and not "un".
        options.addOption("Un", "1", v -> calls.add("un")).addOption("Deux", "2", v -> calls.add("deux")).show();
        assertEquals("Choix", text(R.id.dialog_options_title));
        tapOption("Deux");
        assertEquals(List.of("alert", "green", "red", "deux"), calls);

        DialogProgress progress = new DialogProgress().setTitle("Copie").setMessage("En cours").setMax(10).show();
        // A progress above the maximum shows as "10 / 10".
        progress.setProgress(12);
        assertEquals("10 / 10", text(R.id.dialog_progress_count));
        progress.dismiss();
        assertFalse(dialog().isShowing());

        assertTrue(DialogProgressIndeterminate.create("Attente", "Patience").isShowing());
        assertEquals("Patience", text(R.id.dialog_progress_message));
    }

    @Test
    public void aDialogFormHandsEachFieldItsValue() {
        start(MainActivity.class, new Intent());
        List<Object> values = new ArrayList<>();

        // The detail field sits inside the checkbox, and the form's check passes only once all
        // five values have arrived.
        DialogForm form = new DialogForm("Formulaire")
                .addField(new DialogFormText("Une explication"))
                .addField(new DialogFormInputText("Texte").setValue("avant").setOnValidate(values::add))
                .addField(new DialogFormInputUrl("Adresse").setOnValidate(values::add))
                .addField(new DialogFormInputSelect("Couleur").setOptions(User.Color.userColors).setOnValidate(values::add))
                .addField(new DialogFormInputCheckbox("Option").setOnValidate(values::add)
                        .addField(new DialogFormInputText("Détail").setOnValidate(values::add)))
                .setOnValidate(() -> values.size() == 5);
        form.show();
        View root = dialog().getWindow().getDecorView();
        assertEquals("Formulaire", text(R.id.dialog_form_title));
        assertNotNull(findText(root, "Une explication"));

        assertEquals("avant", ((EditText) field(root, "Texte")).getText().toString());
        ((EditText) field(root, "Texte")).setText("  après ");
        ((EditText) field(root, "Adresse")).setText("http://127.0.0.1/");
        Spinner colour = (Spinner) field(root, "Couleur");
        colour.setSelection(4);
        // Spinner selection is reported through the looper, so it is run before the value is read.
        ShadowLooper.idleMainLooper();
        View detail = field(root, "Détail");
        // The detail field stays hidden until the checkbox is ticked.
        assertFalse(detail.isShown());
        ViewGroup option = (ViewGroup) field(root, "Option");
        tap(((ViewGroup) option.getChildAt(0)).getChildAt(1));
        assertTrue(detail.isShown());
        ((EditText) detail).setText("oui");

        tap(root.findViewById(R.id.dialog_form_button_green));
        // The nested detail value "oui" comes before the checkbox's own true, then the form
        // closes.
        assertEquals(List.of("après", "http://127.0.0.1/", User.Color.userColors[4], "oui", true), values);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void dialogsShowAgainAndAFormWithoutCallbacksCloses() {
        start(MainActivity.class, new Intent());

        DialogForm form = new DialogForm("Sans rappel").addField(new DialogFormInputSelect("Couleur").setOptions(User.Color.userColors));
        form.show();
        // Closing and showing again builds the fields anew.
        form.close();
        form.show();
        assertNotNull(field(dialog().getWindow().getDecorView(), "Couleur"));
        // With no callbacks set, the green button still closes the form.
        tap(dialog().findViewById(R.id.dialog_form_button_green));
        assertFalse(dialog().isShowing());

        DialogProgress progress = new DialogProgress().setTitle("Copie").show();
        progress.dismiss();
        // A dismissed progress dialog can be shown again and keeps its title.
        progress.show();
        assertEquals("Copie", text(R.id.dialog_progress_title));
        assertTrue(dialog().isShowing());
    }
}
