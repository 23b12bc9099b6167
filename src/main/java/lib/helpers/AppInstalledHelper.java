/*
 * Checks whether a package is installed and starts ACTION_VIEW intents built from URI strings,
 * either directly or through a system chooser.
 */
package lib.helpers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dantsu.telmi.GlobalActivity;

public class AppInstalledHelper {
    public static boolean isAppInstalled(String appName) {
        PackageManager pm = GlobalActivity.get().getPackageManager();
        try {
            // The lookup throws NameNotFoundException for a missing package, so reaching the next
            // line means the package is present.
            pm.getApplicationInfo(appName, 0);
            return true;
        } catch (final PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    public static void launchApp(String appName) {
        // The argument is parsed as a URI, not looked up as a package name.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(appName));
        GlobalActivity.get().startActivity(i);
    }

    public static void launchChooseApp(String optionHeader, String[][] appsList) {
        // Each entry holds a URI at index 0 and an optional package at index 1. The first entry
        // becomes the chooser's main intent, which is why one slot fewer is allocated. With three
        // entries, the first is the target and the other two become initial choices.
        Intent[] intentList = new Intent[appsList.length - 1];
        Intent launchIntent = null;
        int indexList = 0;
        for (String[] apps: appsList) {
            if (launchIntent == null) {
                if (apps.length > 0) {
                    launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(apps[0]));
                    if (apps.length > 1) {
                        launchIntent.setPackage(apps[1]);
                    }
                }
            } else {
                intentList[indexList] = new Intent(Intent.ACTION_VIEW, Uri.parse(apps[0]));
                if (apps.length > 1) {
                    intentList[indexList].setPackage(apps[1]);
                }
                indexList++;
            }
        }

        Intent chooser = Intent.createChooser(launchIntent, optionHeader);

        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList);

        GlobalActivity.get().startActivity(chooser);
    }
}
