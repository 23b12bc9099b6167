/*
 * Checks StoresActivity: its list starts with three stores, and stores added through the "+" form
 * are saved to Params/stores.json under the external files directory. Adding checks required
 * fields and the URL format, and a restarted activity reads the file back. Row 0 opens a sync form
 * with four numeric code fields that build a loopback store URL and start StoreStoriesActivity.
 * The last test drives IntegerTextWatcher on bare EditTexts.
 */
package com.dantsu.telmi.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dantsu.telmi.AppTestCase;
import com.dantsu.telmi.R;
import com.dantsu.telmi.User;
import com.dantsu.telmi.stores.helpers.IntegerTextWatcher;

import java.io.File;

import lib.helpers.FileHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

public class StoresActivityTest extends AppTestCase {

    /**
     * Only the user extra is needed; the activity passes it on to the store it opens.
     */
    private static final Intent INTENT = new Intent().putExtra("user", new User("Lou [blue"));

    private static ListView list(StoresActivity activity) {
        return activity.findViewById(R.id.listView);
    }

    /**
     * Presses the row's centre in list coordinates so that the list's hit test lands on that
     * position.
     */
    private static void longPressRow(ListView list, int position) {
        View row = list.getChildAt(position);
        longPress(list, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    }

    private static String savedStores() throws Exception {
        return FileHelper.readString(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Params/stores.json"));
    }

    private static void addStore(StoresActivity activity, String name, String url) {
        // The add form opens from the "+" text in the title view and is filled through field(),
        // which finds inputs by their labels.
        tap(findText(activity.findViewById(R.id.title), "+"));
        View form = dialog().getWindow().getDecorView();
        ((EditText) field(form, "Nom")).setText(name);
        ((EditText) field(form, "URL")).setText(url);
        tap(form.findViewById(R.id.dialog_form_button_green));
    }

    private static String alert() {
        Dialog alert = dialog();
        // Reads the latest alert's title, then dismisses it so the next form can be used.
        String title = ((TextView) alert.findViewById(R.id.dialog_alert_title)).getText().toString();
        tap(alert.findViewById(R.id.dialog_alert_button));
        return title;
    }

    @Test
    public void storesAreListedAddedCheckedDeletedAndKept() throws Exception {
        StoresActivity activity = start(StoresActivity.class, INTENT);
        assertEquals(3, list(activity).getCount());
        // The title's top padding is 8 dp, converted with the display density and rounded.
        assertEquals(Math.round(8 * activity.getResources().getDisplayMetrics().density), activity.findViewById(R.id.title).getPaddingTop());

        // An empty name gives "Champs obligatoires" and a malformed URL gives "URL invalide";
        // neither adds a row.
        addStore(activity, "", "http://127.0.0.1:7311/");
        assertEquals("Champs obligatoires", alert());
        addStore(activity, "Maison", "pas une url");
        assertEquals("URL invalide", alert());
        addStore(activity, "Maison", "http://127.0.0.1:7311/");
        assertEquals(4, list(activity).getCount());
        assertEquals("Maison", list(activity).getItemAtPosition(3).toString());
        // The file holds only the added store, so the three rows shown at start are not saved
        // there.
        JSONArray saved = new JSONArray(savedStores());
        assertEquals(1, saved.length());
        assertEquals("http://127.0.0.1:7311/", saved.getJSONObject(0).getString("url"));

        // A fresh activity reads the saved file back and shows four rows again.
        StoresActivity restarted = start(StoresActivity.class, INTENT);
        assertEquals(4, list(restarted).getCount());
        ShadowLooper.idleMainLooper();

        Dialog before = dialog();
        // A long press on row 1, one of the starting rows, opens no dialog: the latest dialog is
        // still the same object.
        longPressRow(list(restarted), 1);
        assertSame(before, dialog());

        // Row 3, the added store, offers "Supprimer"; deleting it empties the saved array.
        longPressRow(list(restarted), 3);
        tapOption("Supprimer");
        assertEquals(3, list(restarted).getCount());
        assertEquals(0, new JSONArray(savedStores()).length());
    }

    @Test
    public void theSyncFormOpensTheStoreAtTheAddressTyped() {
        StoresActivity activity = start(StoresActivity.class, INTENT);
        ListView list = list(activity);
        // Row 0 opens the sync form rather than a store list.
        list.performItemClick(list.getChildAt(0), 0, 0);
        View form = dialog().getWindow().getDecorView();
        EditText[] codes = {form.findViewById(R.id.code_1), form.findViewById(R.id.code_2), form.findViewById(R.id.code_3), form.findViewById(R.id.code_4)};

        codes[0].setText("127");
        assertTrue(codes[1].isFocused());
        codes[1].setText("300");
        assertEquals("255", codes[1].getText().toString());
        codes[1].setText("");
        assertEquals("", codes[1].getText().toString());
        codes[1].setText("0");
        codes[2].setText("0");
        codes[3].setText("1");
        tap(form.findViewById(R.id.button));
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreStoriesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1:7311/", opened.getStringExtra("store_url"));
        assertEquals("Lou [blue", ((User) opened.getSerializableExtra("user")).getPath());

        codes[3].setText("9");
        // The IME done action on the last field also submits; changing it to 9 gives 127.0.0.9.
        codes[3].onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("http://127.0.0.9:7311/", Shadows.shadowOf(activity).getNextStartedActivity().getStringExtra("store_url"));
    }

    @Test
    public void integerFieldsAreCappedAndClamped() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        EditText next = new EditText(RuntimeEnvironment.getApplication());
        // With the bounds 1 to 12: "123" becomes "12", "15" is clamped to 12, "0" is raised to 1,
        // and the non-numeric "x" also becomes 1.
        field.addTextChangedListener(new IntegerTextWatcher(field, next, 1, 12));

        field.setText("123");
        assertEquals("12", field.getText().toString());
        field.setText("15");
        assertEquals("12", field.getText().toString());
        field.setText("0");
        assertEquals("1", field.getText().toString());
        field.setText("x");
        assertEquals("1", field.getText().toString());
    }
}
