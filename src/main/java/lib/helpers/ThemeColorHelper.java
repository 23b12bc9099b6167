/*
 * Resolves a theme attribute against the current GlobalActivity theme, following references, and
 * returns its raw data, such as a colour's ARGB value.
 */
package lib.helpers;

import android.content.res.Resources;
import android.util.TypedValue;

import com.dantsu.telmi.GlobalActivity;

public class ThemeColorHelper {
    public static int getByAttributeId (int attrId) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = GlobalActivity.get().getTheme();
        theme.resolveAttribute(attrId, typedValue, true);
        return typedValue.data;
    }
}
