/*
 * Writes an exception report to a timestamped text file in a logs folder under the app cache
 * directory. The report holds the title, both exception messages, one line per stack frame and
 * optional extra text.
 */
package lib.logs;

import com.dantsu.telmi.GlobalActivity;

import java.io.File;

import lib.helpers.DateHelper;
import lib.helpers.FileHelper;

public class LogFile {

    /**
     * Delegates with an empty extra section, so the separator line is still written.
     */
    public static void create(String title, Exception err) {
        LogFile.create(title, err, "");
    }

    /**
     * A null err throws a NullPointerException at getMessage before anything is written.
     */
    public static void create(String title, Exception err, String content) {
        StringBuilder message = new StringBuilder();
        message.append(title)
                .append("\n\n")
                .append(err.getMessage())
                .append("\n\n")
                .append(err.getLocalizedMessage())
                .append("\n\n");
        for (StackTraceElement stackTraceElement : err.getStackTrace()) {
            message.append("> ")
                    .append(stackTraceElement.toString())
                    .append("\n");
        }
        message.append("\n\n-------------------------EXTRA MESSAGE-----------------------------\n\n\n")
                .append(content)
                .append("\n\n");

        // The folder is created only on first use; later calls reuse it.
        File cacheDir = new File(GlobalActivity.get().getCacheDir(), "/logs");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // Appending the current milliseconds keeps two reports written on the same day from
        // overwriting each other.
        FileHelper.write(new File(cacheDir, "LOG_" + DateHelper.getAmerican() + "_" + System.currentTimeMillis() + ".txt"), message.toString());
    }

}
