package com.dantsu.telmi.stores.helpers;

import com.dantsu.telmi.helpers.ProjectPathHelper;

import java.io.File;
import java.util.ArrayList;

import lib.helpers.FileHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * StoreStoriesLocal
 * Static cache of the stories present on device
 */
public class StoreStoriesLocal {

    /**
     * Filled only by loadUUID; hasLocalStory reads whatever the last load found, so results stay
     * stale until loadUUID runs again.
     */
    private static ArrayList<StoreStoryLocal> stories = new ArrayList<>();

    /**
     * Load all uuid/version stories on device
     */
    public static void loadUUID() {
        // Cleared first so a missing user directory leaves the cache empty rather than holding old
        // entries.
        StoreStoriesLocal.stories.clear();

        // Check if the user directory exists
        File userDirectory = ProjectPathHelper.getUserDirectory();

        if (!userDirectory.exists() || !userDirectory.isDirectory()) {
            return;
        }

        // listFiles returns null on an I/O error, which is handled below.
        File[] storyDirectories = userDirectory.listFiles(File::isDirectory);
        if (storyDirectories == null) {
            return;
        }

        for (File storyDirectory : storyDirectories) {
            // Subdirectories without a metadata.json are not treated as stories.
            File storyJson = new File(storyDirectory, "metadata.json");

            if (!storyJson.exists()) {
                continue;
            }

            try {
                // A missing uuid or unparsable JSON throws here and only that story is skipped; a
                // missing version becomes 0.
                JSONObject jsonStory = new JSONObject(FileHelper.readString(storyJson));
                StoreStoriesLocal.stories.add(new StoreStoryLocal(jsonStory.getString("uuid"), jsonStory.optInt("version", 0)));
            } catch (JSONException throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Check if a story exists on device, and if it's same or more update
     *
     * @param uuid        The uuid of story to check
     * @param version     The version of story to check
     * @return True if $version is same or lower than version on device, otherwise false.
     */
    public static boolean hasLocalStory(String uuid, int version) {
        // Several entries may share a uuid, and any one at or above the requested version is
        // enough. E.g. with local version 3, version 3 gives true and version 4 gives false.
        for (int i = 0; i < StoreStoriesLocal.stories.size(); ++i) {
            StoreStoryLocal localStory = StoreStoriesLocal.stories.get(i);
            if (!localStory.uuid.equals(uuid)) {
                continue;
            }

            if (version <= localStory.version) {
                return true;
            }
        }
        return false;
    }

    /**
     * Local Story class for cache
     */
    public static class StoreStoryLocal {

        private String uuid = "";
        private int version = -1;

        /**
         * Construct a StoreStoryLocal
         *
         * @param uuid        The uuid of story
         * @param version     The version of story
         */
        public StoreStoryLocal(String uuid, int version) {
            super();
            this.uuid = uuid;
            this.version = version;
        }

    }

}
