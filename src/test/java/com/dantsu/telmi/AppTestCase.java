package com.dantsu.telmi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import lib.helpers.FileHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.StoreServer;

/**
 * Runs the app as its users do: activities started with the intents that the app sends, taps on
 * the real views and dialogs, the host set up as the start command sets it up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private final List<StoreServer> servers = new ArrayList<>();

    @Before
    public void setUpHost() {
        Host.setUp();
    }

    @After
    public void stopServers() {
        for (StoreServer server : this.servers) {
            server.stop();
        }
    }

    /** The stubs/ store serving that folder of story folders, on a free loopback port. */
    public String serve(File folder) throws Exception {
        StoreServer server = new StoreServer(folder, 0);
        this.servers.add(server);
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    public static File storiesDirectory() {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Stories");
    }

    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Starts the activity that the given one asked for, with the intent it sent. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** A tap: on a components Button it lands on the inner view that holds its listener. */
    public static void tap(View view) {
        if (view instanceof components.form.buttons.Button) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void longPress(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * A finger moving from (x, y) by (dx, dy) in the given steps, 10 ms apart, then lifted: at
     * once for a fling, or after holding still for a scroll.
     */
    public static void drag(View view, float x, float y, float dx, float dy, int steps, boolean fling) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps, 0));
        }
        if (!fling) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        ShadowLooper.idleMainLooper();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The first view under root showing that text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the option row of the latest dialog that shows the text. */
    public static void tapOption(String text) {
        tap((View) findText(dialog().getWindow().getDecorView(), text).getParent().getParent());
    }

    /** The input beside a dialog form field's label. */
    public static View field(View root, String label) {
        return ((ViewGroup) findText(root, label).getParent()).getChildAt(1);
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    public static File write(File file, String text) throws Exception {
        return write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    public static File write(File file, byte[] data) {
        FileHelper.write(FileHelper.initFile(file), out -> out.write(data));
        return file;
    }

    /**
     * A story folder as the store's zips hold it: metadata.json, nodes.json, title.png, title.mp3
     * (a second of audio for the host) and the images and audios that the nodes name.
     */
    public static File story(File parent, String name, String uuid, int version, String nodes) throws Exception {
        File story = new File(parent, name);
        write(new File(story, "metadata.json"), "{\"uuid\":\"" + uuid + "\",\"version\":" + version + ",\"title\":\"" + name
                + "\",\"description\":\"Histoire de " + name + "\",\"age\":6,\"category\":\"Conte\",\"author\":\"Alix\","
                + "\"created_at\":\"2024-02-01T10:00:00Z\"}");
        write(new File(story, "nodes.json"), nodes);
        write(new File(story, "title.png"), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        write(new File(story, "title.mp3"), new byte[16000]);
        write(new File(story, "images/stage.png"), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        write(new File(story, "audios/stage.mp3"), new byte[32000]);
        return story;
    }

    /**
     * Three stages: "one" (image, audio, OK leads to "two"), "two" (audio only, autoplay, leads to
     * "three") and "three" (image only, OK ends the story).
     */
    public static final String NODES = "{\"startAction\":{\"action\":\"start\",\"index\":0},"
            + "\"actions\":{\"start\":[{\"stage\":\"one\"}],\"end\":[{\"stage\":\"two\"}],\"last\":[{\"stage\":\"three\"}]},"
            + "\"stages\":{"
            + "\"one\":{\"image\":\"stage.png\",\"audio\":\"stage.mp3\",\"control\":{\"autoplay\":false,\"ok\":true},\"ok\":{\"action\":\"end\",\"index\":0},\"home\":null},"
            + "\"two\":{\"image\":null,\"audio\":\"stage.mp3\",\"control\":{\"autoplay\":true,\"ok\":true},\"ok\":{\"action\":\"last\",\"index\":0},\"home\":null},"
            + "\"three\":{\"image\":\"stage.png\",\"audio\":null,\"control\":{\"autoplay\":false,\"ok\":true},\"ok\":null,\"home\":null}}}";
}
