/*
 * Converts between booleans, ints and the display strings "Oui" and "Non"; any non-zero int counts
 * as true.
 */
package lib.helpers;

public class BooleanHelper {
    public static String toString(boolean value) {
        return (value ? "Oui" : "Non");
    }

    public static boolean fromInt(int value) {
        return (value != 0);
    }

    public static int toInt(boolean value) {
        return (value ? 1 : 0);
    }
}
