/*
 * Formats a float by widening it to double for DoubleHelper, and parses text to a float, returning
 * 0 when the text is not a number.
 */
package lib.helpers;

public class FloatHelper {

    public static String toString(float value)  {
        return DoubleHelper.toString(value);
    }

    public static String toString(float value, int decimalPlaces)  {
        return DoubleHelper.toString(value, decimalPlaces);
    }

    public static float parse(String value)  {
        try {
            return Float.parseFloat(value);
        }
        catch (NumberFormatException e) {
            return 0f;
        }
    }
}
