/*
 * Drives MainActivity as a launcher would and checks the user list that it builds from the folders
 * under storiesDirectory(). The tests cover sorting, the colour read from a folder name's suffix,
 * and how folders are renamed, added, edited and deleted through the real dialogs. State is
 * checked by listing the Stories directory on disk and reading the rows of R.id.users. The last
 * test parses User names directly, with no activity.
 */
package com.dantsu.telmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dantsu.telmi.story.StoryCarouselActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Shadows;

public class MainActivityTest extends AppTestCase {

    /**
     * Uses the MAIN/LAUNCHER action and category that the launcher sends, with an explicit class
     * so that no package query is needed.
     */
    private MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
        return start(MainActivity.class, intent);
    }

    private LinearLayout users(MainActivity activity) {
        return activity.findViewById(R.id.users);
    }

    /**
     * Sorted so that assertions can compare against a fixed order, because File.list gives no
     * guaranteed order.
     */
    private String[] folders() {
        String[] names = storiesDirectory().list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void startListsUsersSortedWithTheirColourAndRenamesTheirFolders() {
        // Only "zoé [blue" carries a colour suffix; after launch "Adam" becomes "Adam [red", so a
        // folder without a suffix is renamed with red.
        new File(storiesDirectory(), "zoé [blue").mkdirs();
        new File(storiesDirectory(), "Adam").mkdirs();

        MainActivity activity = launch();

        LinearLayout users = users(activity);
        assertEquals(2, users.getChildCount());
        assertEquals("Adam", ((TextView) users.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
        assertEquals("zoé", ((TextView) users.getChildAt(1).findViewById(R.id.user_name)).getText().toString());
        // The row icon's GradientDrawable is filled with the colour named by the folder suffix,
        // here blue.
        GradientDrawable icon = (GradientDrawable) users.getChildAt(1).findViewById(R.id.user_icon).getBackground();
        assertEquals(activity.getColor(R.color.blue), icon.getColor().getDefaultColor());
        assertEquals(Arrays.asList("Adam [red", "zoé [blue"), Arrays.asList(folders()));
    }

    @Test
    public void usersAreAddedRefusedWithoutNameRenamedAndDeleted() throws Exception {
        MainActivity activity = launch();

        tap(activity.findViewById(R.id.button_add));
        // The form's decor view is kept because dialog() returns the latest dialog, which becomes
        // the alert once the empty name is refused.
        View form = dialog().getWindow().getDecorView();
        tap(form.findViewById(R.id.dialog_form_button_green));
        assertEquals("Champs obligatoires", ((TextView) dialog().findViewById(R.id.dialog_alert_title)).getText().toString());
        tap(dialog().findViewById(R.id.dialog_alert_button));

        ((EditText) field(form, "Nom")).setText("Lou");
        tap(form.findViewById(R.id.dialog_form_button_green));
        assertEquals(Arrays.asList("Lou [red"), Arrays.asList(folders()));
        assertEquals(1, users(activity).getChildCount());

        // A long press opens the options dialog; tapOption taps the row whose text matches.
        assertTrue(users(activity).getChildAt(0).performLongClick());
        tapOption("Modifier");
        View edit = dialog().getWindow().getDecorView();
        EditText name = (EditText) field(edit, "Nom");
        assertEquals("Lou", name.getText().toString());
        name.setText("Léa");
        tap(edit.findViewById(R.id.dialog_form_button_green));
        assertEquals(Arrays.asList("Léa [red"), Arrays.asList(folders()));

        tap(users(activity).getChildAt(0));
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(StoryCarouselActivity.class.getName(), opened.getComponent().getClassName());
        // The carousel receives the User as a serializable extra, and its path follows the rename.
        assertEquals("Léa [red", ((User) opened.getSerializableExtra("user")).getPath());

        users(activity).getChildAt(0).performLongClick();
        tapOption("Supprimer");
        assertEquals("Suppression de l'utilisateur", ((TextView) dialog().findViewById(R.id.dialog_progress_title)).getText().toString());
        // Deletion runs off the main thread behind a progress dialog, so the test polls until the
        // folder and its row are both gone.
        waitUntil(() -> folders().length == 0);
        waitUntil(() -> users(activity).getChildCount() == 0);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void userFolderNamesGoBothWays() {
        // The displayed name keeps "Zoé. (2)", but the path drops the dot and the parentheses,
        // giving "Zoé 2 [blue", and parsing that path again keeps the colour.
        User user = new User("Zoé. (2) [blue");
        assertEquals("Zoé. (2)", user.getName());
        assertEquals("blue", user.getColor().getCode());
        assertEquals("Zoé 2 [blue", user.getPath());
        assertEquals("blue", new User(user.getPath()).getColor().getCode());

        // A "|" is accepted as the separator as well as " [".
        User piped = new User("Max|green");
        assertEquals("Max", piped.getName());
        assertEquals("green", piped.getColor().getCode());

        assertNull(new User("mauve", "Max").getColor());
        // A bare name gets the red suffix, matching the rename of "Adam" at launch.
        assertEquals("Nom [red", new User("Nom").getPath());
    }
}
