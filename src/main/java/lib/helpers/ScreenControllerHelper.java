/*
 * Sets an activity window's brightness to zero or restores it, and tracks the state for
 * toggleScreen.
 */
package lib.helpers;

import android.app.Activity;
import android.view.WindowManager;

public class ScreenControllerHelper {
    /**
     * Starts true on the assumption that the window begins at normal brightness.
     */
    private boolean isOn = true;
    private Activity activity;

    public ScreenControllerHelper (Activity activity) {
        this.activity = activity;
    }

    public void turnOffScreen() {
        WindowManager.LayoutParams lp = this.activity.getWindow().getAttributes();
        lp.screenBrightness = 0;
        this.activity.getWindow().setAttributes(lp);

        this.isOn = false;
    }

    public void turnOnScreen() {
        WindowManager.LayoutParams lp = this.activity.getWindow().getAttributes();
        // Drops the window's brightness override, so the system brightness applies again.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        this.activity.getWindow().setAttributes(lp);

        this.isOn = true;
    }

    public void toggleScreen() {
        if (isOn) {
            turnOffScreen();
        } else {
            turnOnScreen();
        }
    }

    public void cleanup() {
        // Restores brightness before releasing the activity; no method may be called afterwards,
        // since every method uses the activity.
        this.turnOnScreen();
        this.activity = null;
    }
}
