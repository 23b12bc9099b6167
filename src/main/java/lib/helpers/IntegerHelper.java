package lib.helpers;

public class IntegerHelper {

    /**
     * Left-pads with zeros to the given number of digits and never cuts: (5, 2) gives "05" and
     * (125, 2) gives "125".
     */
    public static String toString(int value, int digits) {
        return String.format("%0" + digits + "d", value);
    }

    /**
     * Empty or unparsable text yields 0, like a real zero.
     */
    public static int parse(String value) {
        try {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }
}
