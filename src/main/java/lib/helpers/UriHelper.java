/*
 * Parses a string into a Uri, and returns null for null or empty input.
 */
package lib.helpers;

import android.net.Uri;

public class UriHelper {
    public static Uri fromString (String uri) {
        if (uri == null || uri.equals("")) {
            return null;
        }
        return Uri.parse(uri);
    }
}
