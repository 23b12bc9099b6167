/*
 * Runs StoreStoriesActivity against a StoreServer on loopback that serves story folders written by
 * story(). The tests check the rows, the banner, the search form, selection mode, and downloads
 * into the user's folder. StoreStoriesDownloader is static and outlives any activity, so the tests
 * wait on StoreStoriesDownloader.isDownloading() rather than on a screen. Some tests also read
 * ImageCacheManager's static "files" array by reflection and wait for it to empty before checking
 * row images. Downloaded stories are verified on disk and by opening them in StoryCarouselActivity
 * and StoryReaderActivity.
 */
package com.dantsu.telmi.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dantsu.telmi.AppTestCase;
import com.dantsu.telmi.R;
import com.dantsu.telmi.User;
import com.dantsu.telmi.stores.helpers.StoreStoriesLocal;
import com.dantsu.telmi.stores.layouts.StoreStoriesDownloadProgressLayout;
import com.dantsu.telmi.stores.models.StoreStory;
import com.dantsu.telmi.story.StoryCarouselActivity;
import com.dantsu.telmi.story.StoryReaderActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lib.helpers.ImageCacheManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class StoreStoriesActivityTest extends AppTestCase {

    /**
     * The user "Lou [blue"'s folder under Stories; set by openStore() and by the replacement test
     * before they inspect it.
     */
    private File user;
    /**
     * The base URL returned by serve(); it must be set before intent() is called.
     */
    private String storeUrl;

    /** A store of "alpha" (version 1) and "beta (2)" (version 2), the second already on the device. */
    private StoreStoriesActivity openStore() throws Exception {
        // The store holds alpha at version 1 and beta at version 2. The user folder holds beta
        // with the same uuid and version, so beta's row counts as already local.
        File store = new File(RuntimeEnvironment.getApplication().getFilesDir(), "store");
        story(store, "alpha", "uuid-a", 1, NODES);
        story(store, "beta (2)", "uuid-b", 2, NODES);
        this.user = new File(storiesDirectory(), "Lou [blue");
        story(this.user, "beta (2)", "uuid-b", 2, NODES);
        this.storeUrl = serve(store);
        StoreStoriesActivity activity = start(StoreStoriesActivity.class, this.intent());
        ListView list = list(activity);
        // Waits for two rows, for the second (beta) to be dimmed to 0.3, and for
        // ImageCacheManager's static array to be empty before the assertions on row images.
        waitUntil(() -> list.getChildCount() == 2 && list.getChildAt(1).getAlpha() == 0.3f
                && ReflectionHelpers.<Object[]>getStaticField(ImageCacheManager.class, "files").length == 0);
        return activity;
    }

    private Intent intent() {
        return new Intent().putExtra("store_url", this.storeUrl).putExtra("user", new User("Lou [blue"));
    }

    private static ListView list(StoreStoriesActivity activity) {
        return activity.findViewById(R.id.listView);
    }

    private static String row(StoreStoriesActivity activity, int position, int id) {
        return ((TextView) list(activity).getChildAt(position).findViewById(id)).getText().toString();
    }

    private static void search(StoreStoriesActivity activity, String keywords) {
        // The search form opens from a text glyph in the title view. With null keywords it is
        // submitted with whatever the field already holds.
        tap(findText(activity.findViewById(R.id.title), "\uf002"));
        View form = dialog().getWindow().getDecorView();
        if (keywords != null) {
            ((EditText) field(form, "Mots-clés")).setText(keywords);
        }
        tap(form.findViewById(R.id.dialog_form_button_green));
    }

    private void waitForDownloads() throws InterruptedException {
        // Polls the static downloader because downloads continue after the activity that queued
        // them is gone.
        waitUntil(() -> !StoreStoriesDownloader.isDownloading());
    }

    @Test
    public void aStoreListsItsStoriesDimsThoseOnTheDeviceAndSearches() throws Exception {
        StoreStoriesActivity activity = openStore();

        // The "6+] " prefix comes from the age 6 that story() writes into metadata.json.
        assertEquals("6+] alpha", row(activity, 0, R.id.story_title));
        assertEquals("Conte", row(activity, 0, R.id.story_category));
        assertEquals("Histoire de alpha", row(activity, 0, R.id.story_description));
        assertEquals(1f, list(activity).getChildAt(0).getAlpha(), 0);
        assertNotNull(((ImageView) list(activity).getChildAt(0).findViewById(R.id.imageView)).getDrawable());

        ImageView banner = activity.findViewById(R.id.banner);
        assertNotNull(banner.getDrawable());
        // The banner has an image and a fixed background colour, and a tap opens the store URL
        // with ACTION_VIEW.
        assertEquals(0xff2a1b47, ((ColorDrawable) banner.getBackground()).getColor());
        tap(banner);
        Intent link = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(this.storeUrl, link.getDataString());

        search(activity, null);
        assertEquals(2, list(activity).getCount());
        // "A (2" matches only "beta (2)", since its lower-case "a (2" occurs there, so matching
        // ignores case; alpha has no such text.
        search(activity, "A (2");
        assertEquals(1, list(activity).getCount());
        assertEquals("beta (2)", ((StoreStory) list(activity).getItemAtPosition(0)).getTitle());
        // Empty keywords bring back the full list.
        search(activity, "");
        assertEquals(2, list(activity).getCount());
    }

    @Test
    public void selectedStoriesAreDownloadedIntoTheUsersCarousel() throws Exception {
        StoreStoriesActivity activity = openStore();
        ListView list = list(activity);
        View downloadIcon = findText(activity.findViewById(R.id.title), "\uf019");

        // The first long press enters selection mode and shows the download glyph. Back then
        // leaves selection mode without finishing the activity.
        longPress(list, 10, 10);
        assertEquals(View.VISIBLE, downloadIcon.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, downloadIcon.getVisibility());
        assertFalse(activity.isFinishing());
        // Lets the main looper run before the second press, so that the two presses are delivered
        // as separate gestures.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // The press that starts the selection checks the story under it.
        longPress(list, 10, 10);
        waitUntil(() -> list.getChildAt(0).findViewById(R.id.check).getVisibility() == View.VISIBLE);
        assertEquals(1, list.getCheckedItemCount());
        // Adds beta to the selection even though it is local. Deleting its nodes.json lets the
        // test see that the download rewrote the folder.
        list.performItemClick(list.getChildAt(1), 1, 1);
        new File(this.user, "beta (2)/nodes.json").delete();
        tap(downloadIcon);
        waitForDownloads();
        // Once alpha is on the device, its row dims to 0.3 like beta's.
        waitUntil(() -> list.getChildAt(0).getAlpha() == 0.3f);
        assertTrue(new File(this.user, "alpha/audios/stage.mp3").exists());
        assertTrue(new File(this.user, "beta (2)/nodes.json").exists());

        StoryCarouselActivity carousel = start(StoryCarouselActivity.class, new Intent().putExtra("user", new User("Lou [blue")));
        // The carousel finds both downloaded stories, giving "1 / 2".
        assertEquals("1 / 2", ((TextView) carousel.findViewById(R.id.stories_carousel_page)).getText().toString());
        tap(carousel.findViewById(R.id.stories_carousel_button_play));
        StoryReaderActivity reader = (StoryReaderActivity) next(carousel);
        assertFalse(reader.isFinishing());
        // Stage "one" of NODES has ok enabled and autoplay off, so the reader shows its OK button.
        assertEquals(View.VISIBLE, reader.findViewById(R.id.okButton).getVisibility());

        // With no selection active, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDetailShowsTheStoryAndDownloadsIt() throws Exception {
        StoreStoriesActivity activity = openStore();
        // A plain row click starts StoreStoryDetailActivity; next() starts it with the intent that
        // was sent.
        list(activity).performItemClick(list(activity).getChildAt(0), 0, 0);
        StoreStoryDetailActivity detail = (StoreStoryDetailActivity) next(activity);

        assertNotNull(findText(detail.findViewById(R.id.title), "6+] alpha"));
        assertEquals("Histoire de alpha", ((TextView) detail.findViewById(R.id.description)).getText().toString());
        // The detail text is built from the author, category, version and formatted created_at
        // fields in metadata.json.
        assertEquals("Auteur : Alix\nCatégorie : Conte\nVersion : 1\nCréé le : 01/02/2024 11:00:00\n",
                ((TextView) detail.findViewById(R.id.detail)).getText().toString());
        waitUntil(() -> ((ImageView) detail.findViewById(R.id.image)).getDrawable() != null);

        // The detail screen finishes at once, and the download runs on in the static queue.
        tap(detail.findViewById(R.id.downloadButton));
        assertTrue(detail.isFinishing());
        waitForDownloads();
        assertTrue(new File(this.user, "alpha/nodes.json").exists());
    }

    @Test
    public void aStoreThatCannotBeReachedSaysSo() throws Exception {
        int port;
        // The socket is closed before use, so nothing listens on that loopback port and the
        // connection fails, giving the "Erreur de connexion" toast.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        this.storeUrl = "http://127.0.0.1:" + port + "/";
        StoreStoriesActivity activity = start(StoreStoriesActivity.class, this.intent());
        waitUntil(() -> "Erreur de connexion".equals(ShadowToast.getTextOfLatestToast()));

        // With no data, a search and a selection still work on the empty list.
        search(activity, "loup");
        longPress(list(activity), 10, 10);
        View downloadIcon = findText(activity.findViewById(R.id.title), "\uf019");
        tap(downloadIcon);
        assertEquals(View.GONE, downloadIcon.getVisibility());
        assertEquals(0, list(activity).getCount());
    }

    @Test
    public void aSearchMatchesAnyLineAndClearsTheChecksOfTheListItReplaces() throws Exception {
        File store = new File(RuntimeEnvironment.getApplication().getFilesDir(), "store");
        story(store, "alpha", "uuid-a", 1, NODES);
        // Beta's metadata is replaced: no version or age, and a two-line description. This lets
        // "renard" match the second line only.
        write(new File(story(store, "beta", "uuid-b", 1, NODES), "metadata.json"),
                "{\"uuid\":\"uuid-b\",\"title\":\"beta\",\"description\":\"Un loup\\net un renard\",\"category\":\"Conte\"}");
        this.storeUrl = serve(store);
        StoreStoriesActivity activity = start(StoreStoriesActivity.class, this.intent());
        ListView list = list(activity);
        waitUntil(() -> list.getChildCount() == 2
                && ReflectionHelpers.<Object[]>getStaticField(ImageCacheManager.class, "files").length == 0);

        // The long press checks alpha; the search then replaces the list and must clear that
        // check.
        longPress(list, 10, 10);
        assertEquals(1, list.getCheckedItemCount());
        search(activity, "renard");
        assertEquals("beta", ((StoreStory) list.getItemAtPosition(0)).getTitle());
        assertEquals(0, list.getCheckedItemCount());
    }

    @Test
    public void aDownloadReplacesTheOlderCopyAndRefusesEntriesOutsideTheUserFolder() throws Exception {
        File store = new File(RuntimeEnvironment.getApplication().getFilesDir(), "store");
        // The store's alpha is at version 2. The user holds version 1 plus an extra old.txt, so
        // the test can see whether the download replaces the folder or merges into it.
        story(store, "alpha", "uuid-a", 2, NODES);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(store, "alpha/evil.zip")))) {
            // An entry named "../outside.txt" would land directly in Stories if its path were
            // followed.
            zip.putNextEntry(new ZipEntry("../outside.txt"));
            zip.write(1);
            zip.closeEntry();
        }
        this.user = new File(storiesDirectory(), "Lou [blue");
        story(this.user, "alpha", "uuid-a", 1, NODES);
        write(new File(this.user, "alpha/old.txt"), "old");
        String url = serve(store);
        start(StoryCarouselActivity.class, new Intent().putExtra("user", new User("Lou [blue")));

        // Queued directly on the static downloader: the "evil" story points at the zip with the
        // escaping entry, and uuid-a points at alpha.zip on the served store.
        StoreStoriesDownloader.add(new StoreStory(new JSONObject().put("uuid", "evil").put("download", url + "alpha/evil.zip")));
        StoreStoriesDownloader.add(new StoreStory(new JSONObject().put("uuid", "uuid-a").put("download", url + "alpha.zip")));
        waitForDownloads();

        assertFalse(new File(storiesDirectory(), "outside.txt").exists());
        // old.txt is gone, so the new version replaces the older folder instead of merging into
        // it.
        assertFalse(new File(this.user, "alpha/old.txt").exists());
        assertTrue(new File(this.user, "alpha/title.mp3").exists());
        // Reloads the local uuid index before querying. With version 2 local, versions 2 and 1 are
        // reported present and 3 is not, so a story counts as local when its local version is at
        // least the one asked for.
        StoreStoriesLocal.loadUUID();
        assertTrue(StoreStoriesLocal.hasLocalStory("uuid-a", 2));
        assertTrue(StoreStoriesLocal.hasLocalStory("uuid-a", 1));
        assertFalse(StoreStoriesLocal.hasLocalStory("uuid-a", 3));
        assertFalse(StoreStoriesLocal.hasLocalStory("uuid-b", 1));
    }

    @Test
    public void theQueueReportsToTheScreenShowing() throws Exception {
        StoresActivity stores = start(StoresActivity.class, new Intent().putExtra("user", new User("Lou [blue")));
        StoreStoriesDownloadProgressLayout progress = stores.findViewById(R.id.progress);
        // The server accepts the request but never replies, which holds the download open while
        // the progress layout is checked.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            StoreStoriesDownloader.add(new StoreStory(new JSONObject().put("uuid", "late").put("title", "Tard")
                    .put("download", "http://127.0.0.1:" + silent.getLocalPort() + "/late.zip")));
            Socket request = silent.accept();
            waitUntil(() -> progress.getVisibility() == View.VISIBLE);
            // "0 ... en file d'attente" shows that the story being downloaded is not counted among
            // those still queued.
            assertNotNull(findText(progress, "0 histoire(s) en file d'attente.\nTéléchargement de 'Tard'..."));
            // Closing the accepted socket ends the stalled download, after which the progress
            // layout hides.
            request.close();
        }
        waitForDownloads();
        waitUntil(() -> progress.getVisibility() == View.GONE);
    }
}
