package lib.helpers;

public class StringsArrayHelper {
    public static interface ToString {
        String toString (Object object);
    }

    /**
     * Fusionne deux tableaux de string passés en paramètre
     * @param array1 Tableau n°1
     * @param array2 Tableau n°2
     * @return Tableau fusionné de strings
     */
    public static String[] merge (String[] array1, String[] array2) {
        // Keeps array1 first, then array2. Null elements are copied as they are.
        String[] merged = new String[array1.length + array2.length];
        System.arraycopy(array1, 0, merged, 0, array1.length);
        System.arraycopy(array2, 0, merged, array1.length, array2.length);
        return merged;
    }

    public static String[] fromObjects (Object[] objects) {
        // A null element makes Object::toString throw a NullPointerException.
        return fromObjects(objects, Object::toString);
    }

    /**
     * Output index i always corresponds to input index i.
     */
    public static String[] fromObjects (Object[] objects, StringsArrayHelper.ToString toStringFunction) {
        String[] strings = new String[objects.length];
        int i = 0;
        for (Object obj:objects) {
            strings[i++] = toStringFunction.toString(obj);
        }
        return strings;
    }
}
