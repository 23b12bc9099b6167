package lib.helpers;

import java.text.Normalizer;

public class StringHelper {

    /**
     * Rejoint un tableau de string avec un séparateur
     * @param separator Séparateur
     * @param strings Les strings à joindre
     * @return La chaîne de caractère joins avec le séparateur
     */
    public static String join (String separator, String[] strings) {
        StringBuilder str = new StringBuilder();
        boolean add = false;
        for (String s: strings) {
            // Null and empty entries are skipped without doubling separators: join(",",
            // {"a","","b"}) gives "a,b".
            if (s == null || s.equals("")) {
                continue;
            }
            if (!add) {
                add = true;
            }
            else {
                str.append(separator);
            }
            str.append(s);

        }
        return str.toString();
    }

    /**
     * Génère une chaîne de caractères aléatoire de longeur donnée
     * @param length Longeur de la chaîne de caractères voulue
     * @return Chaîne de caractères générée
     */
    public static final String getRandomString (int length) {
        StringBuilder str = new StringBuilder();
        while (str.length() < length) {
            // Appends one base-36 digit (0-9, a-z) per pass, so the result has exactly length
            // characters. Zero or negative gives "".
            int nb = (int) (Math.random() * 36);
            str.append(Integer.toString(nb, 36));
        }
        return str.toString().toLowerCase();
    }

    /**
     * Enlèves les accents dans une chaîne de caractères
     * @param input La chaîne de caractères où les accents doivent être retirés
     * @return Chaîne de caractères sans accents
     */
    public static String replaceSpecialChars (String input) {
        // NFD splits "é" into "e" plus a combining accent, and the accent is removed. Letters with
        // no decomposition, such as "ø", are kept.
        return Normalizer.normalize(input, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Un slug est une version simplifiée d'une chaîne de caractères (ex. pour un identifiant unique)
     * @param input La chaîne de caractères à transformer en slug
     * @return Le slug formé à partir d'une chaîne de caractères d'entrée
     */
    public static String slugify (String input) {
        // Each other character becomes one dash, with no collapsing: "Café au lait!" gives
        // "cafe-au-lait-".
        return replaceSpecialChars(input).replaceAll("[^A-Za-z0-9]","-").toLowerCase();
    }
}
