/*
 * Robolectric tests of the story carousel, each building a user folder of stories on disk and
 * opening the carousel the way the app does, from the user list on the main screen. The tests then
 * drive the wheel with drags, taps, a long press, the store downloader and the back key. They
 * check the page counter, the pause markers of saved stories, the play button and whether the
 * selected story's title audio is playing. The open helper keeps the user folder in a field that
 * later checks read back. The settle helper treats a playing title as the sign that the wheel has
 * stopped turning.
 */
package com.dantsu.telmi.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dantsu.telmi.AppTestCase;
import com.dantsu.telmi.MainActivity;
import com.dantsu.telmi.R;
import com.dantsu.telmi.stores.StoreStoriesDownloader;
import com.dantsu.telmi.stores.StoresActivity;
import com.dantsu.telmi.stores.models.StoreStory;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class StoryCarouselActivityTest extends AppTestCase {

    /**
     * Folder of the user whose stories the carousel shows; set by open and read by the tests to
     * list or count what is on disk.
     */
    private File user;

    /** The user list, then a tap on the user: the carousel as the app opens it. */
    private StoryCarouselActivity open(int stories) throws Exception {
        // The same folder name is given to the User in the reader test, so both test classes
        // address the same user.
        this.user = new File(storiesDirectory(), "Lou [blue");
        this.user.mkdirs();
        // Each story gets its own folder and uuid but shares the NODES graph, so stories differ
        // only by position on the wheel.
        for (int i = 0; i < stories; i++) {
            story(this.user, "story" + i, "uuid-" + i, 1, NODES);
        }
        MainActivity main = start(MainActivity.class, new Intent());
        // Taps the first entry of the users list, which is how a user opens the carousel.
        tap(((android.widget.LinearLayout) main.findViewById(R.id.users)).getChildAt(0));
        return (StoryCarouselActivity) next(main);
    }

    private static String page(StoryCarouselActivity activity) {
        return ((TextView) activity.findViewById(R.id.stories_carousel_page)).getText().toString();
    }

    private static boolean titlePlaying(StoryCarouselActivity activity) {
        // Reads the private mediaPlayer field by reflection; it can be null before any title is
        // loaded, hence the null guard.
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        return player != null && player.isPlaying();
    }

    /** Lets the wheel turn and snap back until the selected story's title plays again. */
    private static void settle(StoryCarouselActivity activity) {
        // Runs the main looper in 20 ms steps, at most 500 of them, so the wait is capped at 10 s
        // of looper time and stops as soon as the title plays.
        for (int frame = 0; frame < 500 && !titlePlaying(activity); frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // Fails when the wheel has not come to rest within those 10 s.
        assertTrue(titlePlaying(activity));
    }

    @Test
    public void carouselShowsTheUsersStoriesAndScrollingChangesTheSelection() throws Exception {
        // Only story1 gets a save file, so only its covers should show the pause marker; the extra
        // folder without nodes.json must not count, so the page reads "1 / 3" and not "1 / 4".
        File saved = new File(new File(storiesDirectory(), "Lou [blue"), "story1");
        write(new File(saved, "save.json"), "{}");
        new File(storiesDirectory(), "Lou [blue/not a story").mkdirs();
        StoryCarouselActivity activity = open(3);

        assertEquals("1 / 3", page(activity));
        assertTrue(titlePlaying(activity));
        // Slots 1 to 5 show the stories at -2..2 around the selected one; only story1 has a save.
        File[] order = this.user.listFiles(f -> new File(f, "nodes.json").exists());
        int visiblePauses = 0, savedSlots = 0;
        RelativeLayout carousel = activity.findViewById(R.id.stories_carousel);
        for (int slot = 0; slot < 5; slot++) {
            // Maps slot 0..4 to the offset -2..2 and wraps it over 3 stories; Java's % keeps the
            // sign, so 3 is added before the second %. Slots 0..4 give indexes 1, 2, 0, 1, 2, so
            // the story at index 1 fills two slots.
            savedSlots += order[((slot - 2) % 3 + 3) % 3].equals(saved) ? 1 : 0;
        }
        // Counts pause markers over all carousel children; children without a pause view are
        // skipped by the null check.
        for (int i = 0; i < carousel.getChildCount(); i++) {
            View pause = carousel.getChildAt(i).findViewById(R.id.pause);
            visiblePauses += pause != null && pause.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(savedSlots, visiblePauses);

        // Drags upward by 15% of the carousel height in 10 steps, which is expected to move the
        // selection one story on.
        drag(carousel, carousel.getWidth() / 2f, carousel.getHeight() * 0.45f, 0, -carousel.getHeight() * 0.15f, 10, false);
        settle(activity);
        assertEquals("2 / 3", page(activity));

        tap(activity.findViewById(R.id.stories_carousel_button_store));
        assertEquals(StoresActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFlingTurnsTheWheelUntilItSettles() throws Exception {
        StoryCarouselActivity activity = open(5);
        RelativeLayout carousel = activity.findViewById(R.id.stories_carousel);

        // A two-step drag of half the height; right after it the title is silent because the wheel
        // is still turning.
        drag(carousel, carousel.getWidth() / 2f, carousel.getHeight() * 0.6f, 0, -carousel.getHeight() * 0.5f, 2, true);
        assertFalse(titlePlaying(activity));
        settle(activity);

        // Where the fling stops is not fixed, only that it has left the first story.
        assertNotEquals("1 / 5", page(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stories_carousel_button_play).getVisibility());
    }

    @Test
    public void aDragLiftedOutsideTheWheelStillSnapsBack() throws Exception {
        StoryCarouselActivity activity = open(3);
        RelativeLayout carousel = activity.findViewById(R.id.stories_carousel);

        // The drag ends a full height below its start, outside the carousel, and the wheel must
        // still come to rest with the play button back.
        drag(carousel, carousel.getWidth() / 2f, carousel.getHeight() * 0.45f, 0, carousel.getHeight(), 10, false);
        settle(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stories_carousel_button_play).getVisibility());
    }

    @Test
    public void aStoryDownloadedIntoAnEmptyCarouselCanBePlayedAndItsCoverOpensItOnce() throws Exception {
        // The store folder only holds the source of the zip that serve makes reachable under the
        // returned base URL.
        File store = new File(RuntimeEnvironment.getApplication().getFilesDir(), "store");
        story(store, "alpha", "uuid-a", 1, NODES);
        String url = serve(store);
        StoryCarouselActivity activity = open(0);
        View play = activity.findViewById(R.id.stories_carousel_button_play);
        // With no stories the play button is hidden.
        assertEquals(View.GONE, play.getVisibility());

        // Queues a download; the carousel is expected to refresh itself once the story is in
        // place, which the page counter turning to "1 / 1" shows.
        StoreStoriesDownloader.add(new StoreStory(new JSONObject().put("uuid", "uuid-a").put("download", url + "alpha.zip")));
        waitUntil(() -> "1 / 1".equals(page(activity)));
        assertEquals(View.VISIBLE, play.getVisibility());

        // A tap on the cover opens the story; a later tap beside it does not.
        RelativeLayout carousel = activity.findViewById(R.id.stories_carousel);
        // A drag of zero length at the centre acts as a tap on the centre cover.
        drag(carousel, carousel.getWidth() / 2f, carousel.getHeight() / 2f, 0, 0, 0, true);
        assertNotNull(Shadows.shadowOf(activity).getNextStartedActivity());
        // getNextStartedActivity removes the intent it returns, so null here means this tap at the
        // corner started nothing new.
        drag(carousel, 5, 5, 0, 0, 0, true);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLongPressOnTheCentreCoverDeletesThatStory() throws Exception {
        StoryCarouselActivity activity = open(3);
        RelativeLayout carousel = activity.findViewById(R.id.stories_carousel);

        longPress(carousel, carousel.getWidth() / 2f, carousel.getHeight() / 2f);
        // "Supprimer" is the delete entry of the options the long press opens.
        tapOption("Supprimer");

        waitUntil(() -> "1 / 2".equals(page(activity)));
        // Only the two other story folders are left on disk.
        assertEquals(2, this.user.listFiles().length);
    }

    @Test
    public void backIsRefusedWhileADownloadRuns() throws Exception {
        StoryCarouselActivity activity = open(1);
        // A loopback server on a free port that accepts but never answers, so the download hangs
        // until the socket is closed.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            StoreStoriesDownloader.add(new StoreStory(new JSONObject()
                    .put("uuid", "late").put("download", "http://127.0.0.1:" + silent.getLocalPort() + "/late.zip")));
            // Blocks until the downloader connects, so the download is surely running when back is
            // pressed.
            Socket request = silent.accept();

            activity.onBackPressed();
            assertEquals("Retour impossible : Téléchargement d'histoire en cours...", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
            // Closing the connection ends the download; the next wait depends on it.
            request.close();
        }
        // Back is tried again only after the downloader reports it has stopped.
        waitUntil(() -> !StoreStoriesDownloader.isDownloading());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
