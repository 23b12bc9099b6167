/*
 * Formats doubles with a dot decimal separator and no digit grouping, and parses strings to 0 when
 * they are not numbers.
 */
package lib.helpers;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class DoubleHelper {
    public static String toString(double value) {
        return DoubleHelper.toString(value, 2);
    }

    public static String toString(double value, int maximumFractionDigits) {
        // Trailing zeros are dropped: 3.0 gives "3", 1234.5 gives "1234.5", and 0.125 at two
        // digits rounds half up to "0.13".
        final NumberFormat numberFormatter = NumberFormat.getInstance(Locale.ENGLISH);
        numberFormatter.setRoundingMode(RoundingMode.HALF_UP);
        numberFormatter.setMaximumFractionDigits(maximumFractionDigits);
        numberFormatter.setGroupingUsed(false);
        return numberFormatter.format(value);
    }

    public static double parse(String str) {
        // Stays 0 when the string cannot be parsed as a number.
        double value = 0d;
        try {
            value = Double.parseDouble(str);
        } catch (final NumberFormatException e) {
        }

        return value;
    }
}
