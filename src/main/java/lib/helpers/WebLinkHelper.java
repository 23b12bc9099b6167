/*
 * Opens a URL in a Custom Tab launched from the current GlobalActivity, with a toolbar coloured by
 * the theme's colorPrimary.
 */
package lib.helpers;

import android.net.Uri;

import androidx.appcompat.R;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import com.dantsu.telmi.GlobalActivity;

public class WebLinkHelper {
    public static void open (String url) {
        GlobalActivity activity = GlobalActivity.get();

        CustomTabColorSchemeParams params = new CustomTabColorSchemeParams.Builder()
                .setToolbarColor(ThemeColorHelper.getByAttributeId(R.attr.colorPrimary))
                .build();

        // The colour scheme is set as the default, so it applies in both light and dark mode.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setDefaultColorSchemeParams(params);
        CustomTabsIntent customTabsIntent = builder.build();

        customTabsIntent.launchUrl(activity, Uri.parse(url));
    }
}
