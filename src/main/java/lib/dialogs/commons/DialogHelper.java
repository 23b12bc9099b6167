/*
 * Maps the three public color codes to title background drawables shared by the dialog classes.
 */
package lib.dialogs.commons;

import com.dantsu.telmi.R;

public abstract class DialogHelper {

    public static final int COLOR_ORANGE = 1;
    public static final int COLOR_GREEN = 2;
    public static final int COLOR_RED = 3;

    /**
     * Unknown codes fall through to orange, as COLOR_ORANGE does: getColorResource(7) returns the
     * orange background.
     */
    protected static int getColorResource(int color) {
        switch (color) {
            case COLOR_RED:
                return R.drawable.bg_color_red;
            case COLOR_GREEN:
                return R.drawable.bg_color_green;
            case COLOR_ORANGE:
            default:
                return R.drawable.bg_color_orange;
        }
    }
}
