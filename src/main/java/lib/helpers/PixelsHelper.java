package lib.helpers;

import android.content.res.Resources;

public class PixelsHelper {
    /**
     * Computed once at class load from the system display density. For example, density 2.75 gives
     * DP_10 = round(27.5) = 28.
     */
    public static final int DP_1 = convertDpToPx(1);
    public static final int DP_3 = convertDpToPx(3);
    public static final int DP_7 = convertDpToPx(7);
    public static final int DP_10 = convertDpToPx(10);
    public static final int DP_13 = convertDpToPx(13);
    public static final int DP_20 = convertDpToPx(20);
    public static final int DP_30 = convertDpToPx(30);
    public static final int DP_36 = convertDpToPx(36);
    public static final int DP_50 = convertDpToPx(50);
    public static final int DP_72 = convertDpToPx(72);
    public static final int DP_100 = convertDpToPx(100);
    public static final int DP_108 = convertDpToPx(108);
    public static final int DP_120 = convertDpToPx(120);
    public static final int DP_180 = convertDpToPx(180);


    /**
     * Convertit les dp en px
     * @param dp Les dp à convertir
     * @return Les pixels
     */
    public static int convertDpToPx (float dp) {
        // Uses system resources, not an activity's, so the density is the device default.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Convertit les px en dp
     * @param px Les pixels à convertir
     * @return Les dps
     */
    public static float convertPxToDp (float px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }
}
