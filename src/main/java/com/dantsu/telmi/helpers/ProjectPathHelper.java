/*
 * Builds the app's storage locations: a base external files directory, its Stories and Params
 * subfolders, and the current user's folder inside Stories.
 */
package com.dantsu.telmi.helpers;

import com.dantsu.telmi.GlobalActivity;
import com.dantsu.telmi.User;

import java.io.File;

public class ProjectPathHelper {

    public static File getExternalDirectory() {
        // Takes the first listed external files directory whose path lacks "/emulated/", and falls
        // back to the primary one. Null entries, for volumes that are unavailable, are skipped.
        for (File file : GlobalActivity.get().getExternalFilesDirs(null)) {
            if (file != null && !file.getAbsolutePath().contains("/emulated/")) {
                return file;
            }
        }

        return GlobalActivity.get().getExternalFilesDir(null);
    }

    public static File getUserDirectory() {
        // User.setUser must have run first, because the folder name is the current user's getPath
        // string.
        User user = User.getUser();
        return new File(ProjectPathHelper.getStoriesDirectory(), user.getPath());
    }

    public static File getStoriesDirectory() {
        return new File(ProjectPathHelper.getExternalDirectory(), "Stories");
    }

    public static File getParamsDirectory() {
        return new File(ProjectPathHelper.getExternalDirectory(), "Params");
    }
}
