/*
 * Passes the stored mode unchanged to StatusBarStyleUtil.setOrientation, which applies it; this
 * class adds no checks of its own.
 */
package screen;

import android.app.Activity;

import b3.StatusBarStyleUtil;

/**
 * Applies the screen orientation mode stored under "screen_orientation_mode" (0 follows the
 * system, 1 locks portrait, 2 locks landscape) to an activity.
 */
public class OrientationHelper {

    public static void apply(Activity activity, int mode) {
        StatusBarStyleUtil.setOrientation(activity, mode);
    }
}
