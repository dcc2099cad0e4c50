/*
 * Turns a stored orientation mode into an ActivityInfo constant and applies it to the activity.
 */
package b3;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Applies the screen orientation stored under "screen_orientation_mode": 0 leaves it to the system, 1 locks
 * portrait, 2 locks landscape.
 */
public final class StatusBarStyleUtil {
    private StatusBarStyleUtil() {
    }

    public static void setOrientation(Activity activity, int mode) {
        int orientation;
        if (mode == 1) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (mode == 2) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            // Any other value, 0 or an unknown mode such as 3, leaves the orientation to the
            // system.
            orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        // Requests a change only when the value differs, so a second call with the same mode
        // changes nothing.
        if (activity.getRequestedOrientation() != orientation) {
            activity.setRequestedOrientation(orientation);
        }
    }
}
