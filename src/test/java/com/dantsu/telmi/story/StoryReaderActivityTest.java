/*
 * Robolectric tests of the story reader, each building one story folder from a JSON node graph,
 * either the shared NODES or the RULES graph below, and starting the reader on its path. They
 * check what each stage shows, the audio controls and seeking, saving on back and resuming, and
 * how options are filtered by inventory conditions. They also check how items change and how the
 * arrows and indexes choose among options. Several tests read the private fields mediaPlayer and
 * currentActionIndex by reflection. They call findNextOption, getIndex, doAssignmentOperator and
 * saveStory directly to check their results with numbers.
 */
package com.dantsu.telmi.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dantsu.telmi.AppTestCase;
import com.dantsu.telmi.R;
import com.dantsu.telmi.User;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import lib.helpers.FileHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class StoryReaderActivityTest extends AppTestCase {

    /**
     * Story folder of the current test; set by readerIntent and used to find save.json and to add
     * files.
     */
    private File story;

    private Intent readerIntent(String nodes) throws Exception {
        // Writes the story under the same user folder as the carousel test, so the carousel can
        // find it too.
        this.story = story(new File(storiesDirectory(), "Lou [blue"), "story", "uuid", 1, nodes);
        return new Intent().putExtra("story_path", this.story.getAbsolutePath());
    }

    private static boolean visible(StoryReaderActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(StoryReaderActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static MediaPlayer player(StoryReaderActivity activity) {
        return ReflectionHelpers.getField(activity, "mediaPlayer");
    }

    @Test
    public void theReaderPlaysTheStagesFromTheCarousel() throws Exception {
        // Starts from the carousel's play button so the reader gets the intent the carousel
        // builds, not one made by the test.
        Intent carouselIntent = new Intent().putExtra("user", new User("Lou [blue"));
        readerIntent(NODES);
        StoryCarouselActivity carousel = start(StoryCarouselActivity.class, carouselIntent);
        tap(carousel.findViewById(R.id.stories_carousel_button_play));
        StoryReaderActivity activity = (StoryReaderActivity) next(carousel);

        // Stage one: its image and audio, OK to move on.
        assertNotNull(((ImageView) activity.findViewById(R.id.imageView)).getDrawable());
        assertTrue(player(activity).isPlaying());
        assertTrue(visible(activity, R.id.okButton));
        assertFalse(visible(activity, R.id.leftArrow));
        assertFalse(visible(activity, R.id.audioProgressBarLayout));

        // Stage two: audio only, so the audio bar, the light button and pass; autoplay.
        tap(activity.findViewById(R.id.okButton));
        assertTrue(visible(activity, R.id.audioProgressBarLayout));
        assertTrue(visible(activity, R.id.lightButton));
        assertTrue(visible(activity, R.id.passButton));
        // Duration and current time are shown as mm:ss.
        assertEquals("00:02", text(activity, R.id.audioDuration));
        assertEquals("00:00", text(activity, R.id.audioTime));

        // isShown needs every parent to be visible as well, unlike visible(), which checks only
        // the view's own flag.
        assertTrue(activity.findViewById(R.id.pauseButton).isShown());
        tap(activity.findViewById(R.id.pauseButton));
        assertFalse(player(activity).isPlaying());
        assertTrue(activity.findViewById(R.id.playButton).isShown());
        tap(activity.findViewById(R.id.playButton));
        assertTrue(player(activity).isPlaying());

        View bar = activity.findViewById(R.id.audioProgressBar);
        long now = SystemClock.uptimeMillis();
        // A touch down at 60% of the bar's width seeks to 60% of the 2 s audio, 1.2 s, which reads
        // "00:01" once the looper has run.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.6f, 1, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("00:01", text(activity, R.id.audioTime));

        tap(activity.findViewById(R.id.lightButton));

        // The end of the audio follows "ok" to the image stage: the bar and its button are gone.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(visible(activity, R.id.audioProgressBarLayout));
        assertFalse(activity.findViewById(R.id.pauseButton).isShown());
        assertFalse(activity.findViewById(R.id.playButton).isShown());

        // Its "ok" is null, which ends this story.
        tap(activity.findViewById(R.id.okButton));
        // The last stage's ok is null, so OK closes the reader.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backSavesThePositionWhichTheNextOpeningResumesOnceAndARotationKeeps() throws Exception {
        Intent intent = readerIntent(NODES);
        StoryReaderActivity activity = start(StoryReaderActivity.class, intent);
        // One OK moves from stage one to the audio stage, whose action key is "end".
        tap(activity.findViewById(R.id.okButton));
        activity.onBackPressed();
        File save = new File(this.story, "save.json");
        // Back writes the current action key to save.json in the story folder.
        assertEquals("end", new JSONObject(FileHelper.readString(save)).getString("currentActionKey"));

        // Opening the same story again resumes at the audio stage and removes save.json, so the
        // resume happens once.
        ActivityController<StoryReaderActivity> resumed = Robolectric.buildActivity(StoryReaderActivity.class, intent).setup();
        assertTrue(visible(resumed.get(), R.id.audioProgressBarLayout));
        assertFalse(save.exists());

        // Recreating the activity, as a rotation does, keeps the audio stage although the save
        // file is gone.
        resumed.recreate();
        assertTrue(visible(resumed.get(), R.id.audioProgressBarLayout));
        assertFalse(resumed.get().isFinishing());

        // A fresh start after that begins at stage one, without the audio bar.
        assertFalse(visible(start(StoryReaderActivity.class, intent), R.id.audioProgressBarLayout));
    }

    /** Item 0 starts at 2 (maximum 3), item 1 at 0; "choices" has one option a comparator. */
    private static final String RULES = "{\"inventory\":["
            + "{\"initialNumber\":2,\"maxNumber\":3,\"display\":0,\"image\":\"stage.png\"},"
            + "{\"initialNumber\":0,\"maxNumber\":10,\"display\":1,\"image\":\"stage.png\"}],"
            + "\"startAction\":{\"action\":\"choices\",\"index\":1},"
            + "\"actions\":{\"choices\":["
            + "{\"stage\":\"plain\",\"conditions\":[{\"item\":0,\"comparator\":0,\"number\":2}]},"
            + "{\"stage\":\"plain\",\"conditions\":[{\"item\":0,\"comparator\":1,\"number\":2}]},"
            + "{\"stage\":\"bonus\",\"conditions\":[{\"item\":0,\"comparator\":2,\"number\":2}]},"
            + "{\"stage\":\"plain\",\"conditions\":[{\"item\":0,\"comparator\":3,\"number\":2}]},"
            + "{\"stage\":\"malus\",\"conditions\":[{\"item\":0,\"comparator\":4,\"compareItem\":0}]},"
            + "{\"stage\":\"plain\",\"conditions\":[{\"item\":0,\"comparator\":5,\"number\":2}]},"
            + "{\"stage\":\"plain\",\"conditions\":[{\"item\":0,\"comparator\":9,\"number\":2}]}],"
            + "\"locked\":[{\"stage\":\"plain\",\"conditions\":[{\"item\":1,\"comparator\":3,\"number\":5}]}],"
            + "\"silent\":[{\"stage\":\"mute\"}]},"
            + "\"stages\":{"
            + "\"plain\":{\"image\":\"stage.png\",\"audio\":null,\"control\":{\"autoplay\":false,\"ok\":true},\"ok\":{\"action\":\"silent\"},\"home\":{\"action\":\"locked\"}},"
            + "\"bonus\":{\"image\":\"stage.png\",\"audio\":null,\"control\":{\"autoplay\":false,\"ok\":true},\"ok\":null,\"home\":null,"
            + "\"items\":[{\"item\":0,\"type\":0,\"number\":5},{\"item\":1,\"type\":2,\"assignItem\":0}]},"
            + "\"malus\":{\"image\":\"stage.png\",\"audio\":null,\"control\":{\"autoplay\":false,\"ok\":true},\"ok\":null,\"home\":null,"
            + "\"inventoryReset\":true,\"items\":[{\"item\":0,\"type\":1,\"number\":10},{\"item\":1,\"type\":0,\"number\":1}]},"
            + "\"mute\":{\"image\":null,\"audio\":null,\"control\":{\"autoplay\":true,\"ok\":false},\"ok\":{\"action\":\"choices\",\"indexItem\":1},\"home\":null}}}";

    /**
     * Joins each option's stage with the comparator of its first condition, such as "bonus2", so
     * the filtered list shows which comparators passed.
     */
    private static JSONArray stages(JSONArray options) throws Exception {
        JSONArray stages = new JSONArray();
        for (int i = 0; i < options.length(); i++) {
            stages.put(options.getJSONObject(i).getString("stage") + options.getJSONObject(i).getJSONArray("conditions").getJSONObject(0).getInt("comparator"));
        }
        return stages;
    }

    /**
     * saveStory writes the current inventory to save.json; the counts of items 0 and 1 are read
     * back from it.
     */
    private int[] savedCounts(StoryReaderActivity activity) throws Exception {
        activity.saveStory();
        JSONObject save = new JSONObject(FileHelper.readString(new File(this.story, "save.json")));
        return new int[]{save.getInt("inventoryCount_0"), save.getInt("inventoryCount_1")};
    }

    @Test
    public void optionsAreFilteredByEachComparatorAndTheArrowsWrapOverThem() throws Exception {
        StoryReaderActivity activity = start(StoryReaderActivity.class, readerIntent(RULES));

        // 2 < 2, 2 <= 2, 2 == 2, 2 > 2, 2 >= 2, 2 != 2 and an unknown comparator.
        assertEquals("[\"plain1\",\"bonus2\",\"malus4\"]", stages(activity.getFilteredCurrentActionOptions()).toString());
        // The left arrow shows because more than one option passes.
        assertTrue(visible(activity, R.id.leftArrow));
        // findNextOption steps from an index in a direction to the next passing option, wrapping:
        // from 4 going right, 5 and 6 fail, 0 fails, and 1 passes.
        assertEquals(2, activity.findNextOption(1, 1));
        assertEquals(1, activity.findNextOption(4, 1));
        // Going left from 1, option 0 fails, the search wraps to 6 and 5, which fail, and stops at
        // 4; a step of 0 returns the start when it passes.
        assertEquals(4, activity.findNextOption(1, -1));
        assertEquals(1, activity.findNextOption(1, 0));

        // Right from option 1 loads option 2 ("bonus"); its items: 2 + 5 clamped to 3, then
        // item 1 set to item 0.
        LinearLayout inventory = activity.findViewById(R.id.inventoryLayout);
        // The inventory views are filled after the looper runs; item 1 is at 0 and only item 0 is
        // shown, as "2 ".
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, inventory.getChildCount());
        assertEquals("2 ", ((TextView) inventory.getChildAt(0).findViewById(R.id.text)).getText().toString());
        tap(activity.findViewById(R.id.rightArrow));
        assertEquals("[3,3]", java.util.Arrays.toString(savedCounts(activity)).replace(" ", ""));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(2, inventory.getChildCount());
        // Item 1 is shown as a bar: 3 out of a maximum of 10 gives 30.
        assertEquals(30, ((android.widget.ProgressBar) inventory.getChildAt(1).findViewById(R.id.progressBar)).getProgress());
        // The right arrow made option 2 the current one.
        assertEquals(2, ReflectionHelpers.<Integer>getField(activity, "currentActionIndex").intValue());

        // A fixed index is returned as is, indexItem is clamped to the options, a negative index
        // picks among the options that pass now that item 0 is 3: >, >= and !=.
        assertEquals(5, activity.getIndex(new JSONObject("{\"index\":5}")));
        assertEquals(3, activity.getIndex(new JSONObject("{\"indexItem\":1}")));
        assertEquals(0, activity.getIndex(new JSONObject("{}")));
        // The pick is random, so it is drawn 20 times and each result must be one of the passing
        // indexes.
        for (int i = 0; i < 20; i++) {
            int random = activity.getIndex(new JSONObject("{\"index\":-1}"));
            assertTrue(random == 3 || random == 4 || random == 5);
        }

        // Left twice, over the options that pass: 5, then 4 ("malus"), which resets the inventory
        // first, then subtracts 10 from 2, clamped to 0, and adds 1 to item 1.
        tap(activity.findViewById(R.id.leftArrow));
        // The first tap lands on option 5, a plain stage with no items; only the second, on option
        // 4, changes the inventory.
        tap(activity.findViewById(R.id.leftArrow));
        assertEquals("[0,1]", java.util.Arrays.toString(savedCounts(activity)).replace(" ", ""));
        assertEquals(4, ReflectionHelpers.<Integer>getField(activity, "currentActionIndex").intValue());
    }

    @Test
    public void autoplayWithoutAudioMovesOnAndNoPassingOptionEndsTheStory() throws Exception {
        StoryReaderActivity activity = start(StoryReaderActivity.class, readerIntent(RULES));

        // "plain" OK leads to "silent": no audio and autoplay move on at once to "choices" at the
        // index held by item 1 (0), the first passing option from there is 1.
        tap(activity.findViewById(R.id.okButton));
        assertFalse(activity.isFinishing());
        assertEquals(1, ReflectionHelpers.<Integer>getField(activity, "currentActionIndex").intValue());

        // Home leads to "locked", whose only option fails: findNextOption gives -1.
        tap(activity.findViewById(R.id.homeButton));
        assertEquals(-1, activity.findNextOption(0, 0));
        // The reader closes when no option of the new action passes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAutoplayStageWhoseAudioCannotBeOpenedMovesOn() throws Exception {
        // The audio-only stage is pointed at a file the player will refuse.
        Intent intent = readerIntent(NODES.replace("\"image\":null,\"audio\":\"stage.mp3\"", "\"image\":null,\"audio\":\"broken.mp3\""));
        // A 16000-byte file is written so the path exists.
        File broken = write(new File(this.story, "audios/broken.mp3"), new byte[16000]);
        // Makes the shadow player throw an IOException when given this path as its data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getAbsolutePath()), new IOException("unreadable"));
        StoryReaderActivity activity = start(StoryReaderActivity.class, intent);

        // After OK the autoplay stage cannot open its audio and the reader moves on: no audio bar,
        // OK shown again, no player kept.
        tap(activity.findViewById(R.id.okButton));
        assertFalse(visible(activity, R.id.audioProgressBarLayout));
        assertTrue(visible(activity, R.id.okButton));
        assertNull(player(activity));
    }

    @Test
    public void assignmentOperators() {
        // The activity is built without running its lifecycle; only the arithmetic of
        // doAssignmentOperator is checked.
        StoryReaderActivity activity = Robolectric.buildActivity(StoryReaderActivity.class).get();
        // Operator 0 adds, 1 subtracts, 2 assigns the second value, 3 multiplies.
        assertEquals(7, activity.doAssignmentOperator(5, 2, 0));
        assertEquals(3, activity.doAssignmentOperator(5, 2, 1));
        assertEquals(2, activity.doAssignmentOperator(5, 2, 2));
        assertEquals(10, activity.doAssignmentOperator(5, 2, 3));
        // Operator 4 divides rounding down: -7 / 2 is -3.5, which gives -4 where Java's / would
        // give -3.
        assertEquals(-4, activity.doAssignmentOperator(-7, 2, 4));
        // Operator 5 gives the remainder, 5 % 2 = 1; an unknown operator such as 8 returns the
        // first value unchanged.
        assertEquals(1, activity.doAssignmentOperator(5, 2, 5));
        assertEquals(5, activity.doAssignmentOperator(5, 2, 8));
    }
}
