/*
 * Formats the current time, or converts an ISO UTC timestamp, as strings in the Europe/Paris zone
 * whatever the device's own zone is.
 */
package lib.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {
    public static final String get() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
        dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
        return dateFormat.format(Calendar.getInstance().getTime());
    }

    public static final String getFrench() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE);
        dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
        return dateFormat.format(Calendar.getInstance().getTime());
    }

    public static final String getAmerican() {
        // Same fields as get(), but the result contains no colons or spaces.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.FRANCE);
        dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
        return dateFormat.format(Calendar.getInstance().getTime());
    }

    public static final String convertIsoToFrench(String isoDate) {
        // Null or empty input gives an empty string instead of a parse attempt.
        if (isoDate == null || isoDate.isEmpty()) {
            return "";
        }

        try {
            // The trailing Z is matched as a literal, and the text is read as UTC only because of
            // the zone set next. Offsets such as +01:00 or fractional seconds fail to parse.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.FRANCE);
            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            SimpleDateFormat frenchFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE);
            frenchFormat.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));

            Date date = inputFormat.parse(isoDate);
            // Shifts to Paris time: 10:00:00 UTC prints as 11:00:00 in winter and 12:00:00 in
            // summer.
            return frenchFormat.format(date);
        } catch (ParseException e) {
            // Input that fails to parse is returned unchanged instead of raising an error.
            return isoDate;
        }
    }
}
