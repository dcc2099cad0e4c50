package b3;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Applies the screen style stored under "screen_orientation_mode": 0 leaves it to the system, 1 locks
 * portrait, 2 locks landscape.
 */
public final class StatusBarStyleUtil {
    private StatusBarStyleUtil() {
    }

    public static void setStyle(Activity activity, int style) {
        int orientation;
        if (style == 1) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (style == 2) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        if (activity.getRequestedOrientation() != orientation) {
            activity.setRequestedOrientation(orientation);
        }
    }
}
