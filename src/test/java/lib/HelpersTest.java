/*
 * Exercises the lib helpers inside a running MainActivity under Robolectric: file Uris, copying
 * and moving, view animations, back-key handling, HTTP JSON requests and bitmap decoding. Most
 * tests first start the activity through AppTestCase's start, then drive one helper and check what
 * it visibly does. Where a helper works asynchronously, the test advances the main looper or waits
 * for a result.
 */
package lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.dantsu.telmi.AppTestCase;
import com.dantsu.telmi.MainActivity;
import com.dantsu.telmi.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import lib.backstack.BackStack;
import lib.helpers.AnimationHelper;
import lib.helpers.BitmapHelper;
import lib.helpers.FileHelper;
import lib.network.HttpGetAsync;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class HelpersTest extends AppTestCase {

    @Test
    public void filesAreHandedOutAsContentUrisThroughTheFileProvider() throws Exception {
        MainActivity activity = start(MainActivity.class, new Intent());
        // The Uri is made before the file is written, so the read below goes through the content
        // resolver to whatever the file holds at read time. The provider's files root keeps the
        // /logs folder in the path.
        Uri uri = FileHelper.initUri("/logs", "a.txt");
        write(FileHelper.getFile("/logs", "a.txt"), "contenu");

        assertEquals("content://com.dantsu.telmi.fileprovider/files/logs/a.txt", uri.toString());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertEquals("contenu", new String(in.readAllBytes()));
        }
    }

    @Test
    public void anAnimationHidesTheViewAtItsEnd() {
        MainActivity activity = start(MainActivity.class, new Intent());
        View button = activity.findViewById(R.id.button_add);
        List<String> ended = new ArrayList<>();

        // Right after the call the view is still visible, because the animation only runs once the
        // main looper is advanced.
        AnimationHelper.hideFromBottom(button, () -> ended.add("end"));
        assertEquals(View.VISIBLE, button.getVisibility());
        // Advancing the main looper by one second lets the animation finish. Finishing sets the
        // view to GONE and runs the callback exactly once.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(View.GONE, button.getVisibility());
        assertEquals(List.of("end"), ended);
    }

    @Test
    public void aBackHandlerTakesTheBackKeyUntilItIsRemoved() {
        MainActivity activity = start(MainActivity.class, new Intent());
        List<String> pressed = new ArrayList<>();
        BackStack.BackStackable handler = () -> pressed.add("back");

        BackStack.addBackStack(handler);
        // Both the down and the up events are sent, making one full key press. The registered
        // handler takes it, so the activity keeps running.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("back"), pressed);
        assertFalse(activity.isFinishing());

        BackStack.removeBackStack(handler);
        // With the handler removed, the same press reaches the activity's default back handling,
        // which finishes it. The handler's count stays at one.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, pressed.size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRequestThatGivesNoJsonObjectAlertsAndCallsOnError() throws Exception {
        start(MainActivity.class, new Intent());
        File store = new File(RuntimeEnvironment.getApplication().getFilesDir(), "store");
        story(store, "alpha", "uuid-a", 1, NODES);
        String url = serve(store);
        List<Object> results = new ArrayList<>();
        HttpGetAsync.OnFinishProcess collect = new HttpGetAsync.OnFinishProcess() {
            @Override
            public void onError() {
                results.add(null);
            }

            @Override
            public void onSuccess(JSONObject json) {
                results.add(json.optJSONArray("data").length());
            }
        };

        // Three paths are tried in turn. The root answers the store JSON, whose data array holds
        // the one story made above. The PNG's bytes are not a JSON object, and the missing name is
        // not found. Only the root reaches onSuccess.
        for (String path : new String[]{"", "alpha/title.png", "nothing"}) {
            new HttpGetAsync().execute(new HttpGetAsync.Param(url + path, collect));
            // The request completes asynchronously, so the loop waits for its single result. It
            // then clears the list at the end, keeping the results of each path apart.
            waitUntil(() -> results.size() == 1);
            if (!path.isEmpty()) {
                assertNull(path, results.get(0));
                assertEquals("Erreur", ((android.widget.TextView) dialog().findViewById(R.id.dialog_alert_title)).getText().toString());
                tap(dialog().findViewById(R.id.dialog_alert_button));
            } else {
                assertEquals(1, results.get(0));
            }
            results.clear();
        }
    }

    @Test
    public void filesAreCopiedAndMovedIntoAFolderAndReadWhole() throws Exception {
        start(MainActivity.class, new Intent());
        // "é" takes two bytes: the 1024th and the 1025th.
        String text = "a".repeat(1023) + "été";
        // In UTF-8 the text is 1028 bytes (1023 + 2 + 1 + 2). readString therefore only returns it
        // intact if it decodes the bytes together rather than one 1024-byte chunk at a time.
        File from = write(FileHelper.initFile("/temp", "from.txt"), text);

        // The copy is made first because move removes the source. getFile on the returned Uri must
        // map back to the same File that getFile builds from the folder and the name.
        Uri copy = FileHelper.copy(Uri.fromFile(from), "/files", "copy.txt");
        assertEquals(FileHelper.getFile("/files", "copy.txt"), FileHelper.getFile(copy));
        assertEquals(text, FileHelper.readString(copy));
        Uri moved = FileHelper.move(Uri.fromFile(from), "/files", "moved.txt");
        assertEquals(FileHelper.getFile("/files", "moved.txt"), FileHelper.getFile(moved));
        // Only the move deletes the source; after the copy it still existed for the move to use.
        assertFalse(from.exists());
    }

    @Test
    public void aPhotoIsDecodedFromAStreamThatCannotTellItsLength() throws Exception {
        // Noise, so the PNG is larger than the stream's first buffer.
        BufferedImage photo = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        // A fixed seed keeps the image, and so the PNG's size, the same on every run.
        Random random = new Random(1);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                photo.setRGB(x, y, random.nextInt());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(photo, "png", png);
        // Because available() always answers 0, decodeFile cannot size its reading from it and has
        // to read the stream through to get the whole PNG.
        InputStream pipe = new FilterInputStream(new ByteArrayInputStream(png.toByteArray())) {
            @Override
            public int available() {
                return 0;
            }
        };

        assertEquals(200, BitmapHelper.decodeFile(pipe).getWidth());
    }
}
