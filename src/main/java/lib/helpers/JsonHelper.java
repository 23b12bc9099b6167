/*
 * Converts org.json arrays into int arrays, and returns an empty array instead of throwing when a
 * conversion fails.
 */
package lib.helpers;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonHelper {
    public static int[] jsonToIntArray (JSONArray jsonArray) {
        try {
            int[] arr = new int[jsonArray.length()];
            for (int i = 0; i < arr.length; i++) {
                arr[i] = jsonArray.getInt(i);
            }
            return arr;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new int[0];
    }

    public static int[][] jsonToDoubleIntArray (JSONArray jsonArray) {
        try {
            int[][] arr = new int[jsonArray.length()][];
            for (int i = 0; i < arr.length; i++) {
                // An inner array that fails to convert becomes an empty row, while an element that
                // is not an array empties the whole result.
                arr[i] = jsonToIntArray(jsonArray.getJSONArray(i));
            }
            return arr;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new int[0][0];
    }
}
