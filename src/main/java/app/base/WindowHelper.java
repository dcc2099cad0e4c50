/*
 * Holds an activity and a gravity so a dialog can call attach, applyNavBar and detach on its
 * window; the helper keeps no other state, and each call stands alone.
 */
package app.base;

import android.os.Build;
import android.view.Window;

import com.prisario.base.activity.BActivity;

import theme.ThemeManager;

/**
 * Lays a dialog window out at one edge of the screen and gives its navigation bar the colour of
 * the current theme; on detach the activity's system bars are given back their plain state.
 */
public class WindowHelper {
    private final BActivity activity;
    private final int gravity;

    public WindowHelper(BActivity activity, int gravity) {
        this.activity = activity;
        this.gravity = gravity;
    }

    public void attach(Window window) {
        if (window != null) {
            window.setGravity(gravity);
        }
    }

    public void applyNavBar(Window window) {
        // Window.setNavigationBarColor exists only from API 21, so older devices keep their own
        // bar colour; a null window is skipped.
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(ThemeManager.getInstance().getDefaultBackground());
        }
    }

    public void detach(Window window) {
        if (activity.isTranslucent() && activity.isNavBarVisible()) {
            activity.setSystemUiFlags(0);
        }
    }
}
