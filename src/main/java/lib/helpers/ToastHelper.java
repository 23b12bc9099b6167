package lib.helpers;

import android.widget.Toast;

import com.dantsu.telmi.GlobalActivity;

public class ToastHelper {

    /**
     * Ecrit un message dans un Toast de manière longue
     * @param message Message à montrer
     */
    public static void createLong(String message) {
        // Uses the global activity as context. Toast.makeText must run on a thread with a Looper,
        // normally the UI thread.
        Toast.makeText(GlobalActivity.get(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Ecrit un message dans un Toast de manière simple
     * @param message Message à montrer
     */
    public static void createShort(String message) {
        Toast.makeText(GlobalActivity.get(), message, Toast.LENGTH_SHORT).show();
    }
}
