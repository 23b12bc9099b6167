/*
 * Runs a single static download queue shared by every caller. add() appends a story and starts a
 * worker thread only when the queue goes from empty to one entry. The worker takes the head story,
 * downloads its zip, and extracts it into the user directory after deleting that story's existing
 * root folder. It removes the head only after the attempt, then moves on until the queue is empty.
 * Progress, completion and the final "all done" reach the optional callback through posts to the
 * UI thread. currentProgress lets a callback registered mid-download show the last percentage
 * straight away.
 */
package com.dantsu.telmi.stores;

import com.dantsu.telmi.GlobalActivity;
import com.dantsu.telmi.helpers.ProjectPathHelper;
import com.dantsu.telmi.stores.models.StoreStory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lib.helpers.FileHelper;
import lib.helpers.ToastHelper;

public class StoreStoriesDownloader {

    /**
     * The head is the story being downloaded. While the list is non-empty, a worker is running and
     * isDownloading() is true.
     */
    private static final ArrayList<StoreStory> stories = new ArrayList<>();
    /**
     * The last percentage sent for the head story; setProgressCallback replays it to a new
     * listener.
     */
    private static int currentProgress = 0;
    private static ProgressCallback progressCallback;
    /**
     * Every add() sets this to the current user's folder. The worker reads it for each entry, so
     * extraction follows the latest add().
     */
    private static File directory;
    private static Runnable runnable = () -> {
        if (!StoreStoriesDownloader.directory.exists()) {
            StoreStoriesDownloader.directory.mkdirs();
        }
        // A single 1 KB buffer is reused for every entry of every story.
        byte[] buffer = new byte[1024];

        while (!StoreStoriesDownloader.stories.isEmpty()) {
            // The head is read but not removed, so add()'s contains check keeps rejecting this
            // story while it downloads.
            final StoreStory story = StoreStoriesDownloader.stories.get(0);

            // Reports 0% first, so the progress bar resets before any entry is read.
            GlobalActivity.staticRunOnUiThread(() -> {
                if (StoreStoriesDownloader.progressCallback != null) {
                    StoreStoriesDownloader.progressCallback.onProgress(story, StoreStoriesDownloader.stories.size(), 0);
                }
            });

            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(story.getDownload());
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();
                // Any status other than 200 goes to the catch below: a toast is shown, and the
                // story is dropped from the queue without a retry.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Unexpected HTTP response code: " + responseCode);
                }

                InputStream in = urlConnection.getInputStream();
                ZipInputStream zin = new ZipInputStream(in);

                ZipEntry ze;
                String rootDir = null;
                // max is the response length in whole megabytes, and total is compared in whole
                // megabytes too, so progress moves in steps. For example, with max 5 and 2.6 MB
                // read, 2/5 gives 40%.
                int readLength, max = urlConnection.getContentLength() / 1024 / 1024, total = 0;

                while ((ze = zin.getNextEntry()) != null) {
                    final String name = ze.getName();
                    // The compressed size is -1 when the entry header does not carry it; the bytes
                    // actually written are then counted instead.
                    final int zipEntrySize = (int) ze.getCompressedSize();

                    final File newFile = new File(StoreStoriesDownloader.directory, name);

                    if (!StoreStoriesDownloader.isInsideDirectory(newFile)) {
                        // Refuse entries that would be extracted outside of the target directory (zip slip).
                        throw new IOException("Entry is outside of the target dir: " + name);
                    }

                    // Runs on the first entry only. The story's root folder, derived from the
                    // first entry's name, is checked like any entry and then deleted, so a
                    // re-download replaces the old files instead of merging with them.
                    if (rootDir == null) {
                        rootDir = FileHelper.getRootFolder(name);
                        File rootFile = new File(StoreStoriesDownloader.directory, rootDir + "/");
                        if (!StoreStoriesDownloader.isInsideDirectory(rootFile)) {
                            throw new IOException("Entry is outside of the target dir: " + name);
                        }
                        FileHelper.delete(rootFile);
                    }

                    final int sizeFile;
                    // Directory entries just create the folder and count as 0 bytes.
                    if (ze.isDirectory()) {
                        if (!newFile.exists()) {
                            newFile.mkdirs();
                        }
                        sizeFile = 0;
                    } else {

                        // Parent folders are created here because an archive may list files
                        // without separate directory entries.
                        File parent = newFile.getParentFile();
                        if (parent != null && !parent.exists()) {
                            parent.mkdirs();
                        }
                        int i, sizeFileTmp = 0;
                        try (FileOutputStream fout = new FileOutputStream(newFile)) {
                            // read returns -1 at the end of the current entry, which ends this
                            // copy loop.
                            while ((i = zin.read(buffer)) > 0) {
                                sizeFileTmp += i;
                                fout.write(buffer, 0, i);
                            }
                        }
                        sizeFile = sizeFileTmp;
                    }

                    zin.closeEntry();

                    total += (zipEntrySize == -1) ? sizeFile : zipEntrySize;
                    // The value is stored for setProgressCallback and also copied to a final local
                    // that the posted lambda can capture.
                    final int progress = StoreStoriesDownloader.currentProgress = (int) (Math.min((double) (total / 1024 / 1024) / max, 1) * 100);

                    GlobalActivity.staticRunOnUiThread(() -> {
                        if (StoreStoriesDownloader.progressCallback != null) {
                            StoreStoriesDownloader.progressCallback.onProgress(story, StoreStoriesDownloader.stories.size(), progress);
                        }
                    });
                }

                zin.close();
                in.close();

                // Sent only when every entry extracted without an exception.
                GlobalActivity.staticRunOnUiThread(() -> {
                    if (StoreStoriesDownloader.progressCallback != null) {
                        StoreStoriesDownloader.progressCallback.onStoryComplete(story);
                    }
                });

            } catch(Exception e) {
                // A failure of any kind ends this story only; the loop still moves on to the next
                // queued one.
                e.printStackTrace();
                GlobalActivity.staticRunOnUiThread(() -> ToastHelper.createLong("Le téléchargement de l'histoire '" + story.getTitle() + "' a échoué."));
            } finally {
                // Also closes the response stream when the attempt ends early.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            // Removed only after the attempt, so add() and the loop both treat it as in progress
            // until now. The removal and the empty check are one step for add(): a story added
            // after it starts a new worker, one added before it is picked up by this one.
            synchronized (StoreStoriesDownloader.class) {
                StoreStoriesDownloader.stories.remove(0);
                if (StoreStoriesDownloader.stories.isEmpty()) {
                    break;
                }
            }
        }

        // Reached once the queue is empty, so the activity hides its progress bar.
        GlobalActivity.staticRunOnUiThread(() -> {
            if (StoreStoriesDownloader.progressCallback != null) {
                StoreStoriesDownloader.progressCallback.onStoriesComplete();
            }
        });
    };




    /**
     * Synchronized on the class, the same lock the worker takes to remove the head. The size check
     * and the thread start therefore cannot interleave with that removal.
     */
    public static synchronized void add(StoreStory story) {
        StoreStoriesDownloader.directory = ProjectPathHelper.getUserDirectory();
        // Duplicates are ignored using the story's equals, including the one currently
        // downloading.
        if(!StoreStoriesDownloader.stories.contains(story)) {
            StoreStoriesDownloader.stories.add(story);
            if (StoreStoriesDownloader.progressCallback != null) {
                StoreStoriesDownloader.progressCallback.onStoriesUpdate(StoreStoriesDownloader.stories.get(0), StoreStoriesDownloader.stories.size());
            }
            // A size of 1 means the queue was empty, so no worker is running. For example, adding
            // A starts a thread, and adding B right after only queues B.
            if (StoreStoriesDownloader.stories.size() == 1) {
                new Thread(StoreStoriesDownloader.runnable).start();
            }
        }
    }

    /**
     * Each story takes the lock separately, so the worker may start after the first one is added.
     */
    public static void add(StoreStory[] stories) {
        for (StoreStory story : stories) {
            StoreStoriesDownloader.add(story);
        }
    }

    /**
     * Replays the current state immediately so that a new listener does not wait for the next
     * event: an empty queue gives onStoriesComplete, otherwise onProgress with the head and
     * currentProgress.
     */
    public static void setProgressCallback(ProgressCallback progressCallback) {
        StoreStoriesDownloader.progressCallback = progressCallback;

        if (StoreStoriesDownloader.progressCallback == null) {
            return;
        }

        if (StoreStoriesDownloader.stories.isEmpty()) {
            StoreStoriesDownloader.progressCallback.onStoriesComplete();
        } else {
            StoreStoriesDownloader.progressCallback.onProgress(StoreStoriesDownloader.stories.get(0), StoreStoriesDownloader.stories.size(), StoreStoriesDownloader.currentProgress);
        }
    }

    public static boolean isDownloading() {
        return !StoreStoriesDownloader.stories.isEmpty();
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison, so an entry such as
     * "../x" resolves outside the base and fails.
     */
    private static boolean isInsideDirectory(File file) throws IOException {
        String base = StoreStoriesDownloader.directory.getCanonicalPath();
        String path = file.getCanonicalPath();
        // Appending the separator keeps a sibling such as "Stories/Ann [red2" from passing as
        // inside "Stories/Ann [red".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }


    /**
     * The worker posts its calls to the UI thread. onStoriesUpdate is the exception: it runs on
     * whichever thread called add().
     */
    public interface ProgressCallback {
        void onStoriesUpdate(StoreStory story, int storiesLength);

        void onProgress(StoreStory story, int storiesLength, int progress);

        void onStoryComplete(StoreStory story);

        void onStoriesComplete();
    }

}
