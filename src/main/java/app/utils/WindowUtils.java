/*
 * Static helpers that style an activity's or dialog's system bars. Window colours have an effect
 * only after initWindow has cleared the translucent flags and set
 * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, so the combined methods call it first. A plain
 * setStatusBarColor or setNavigationBarColor relies on an earlier initWindow call. Icon contrast
 * goes through a WindowInsetsControllerCompat, obtained anew from the decor view on each call. No
 * state is kept between calls.
 */
package app.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import b3.StatusBarUtil;

/**
 * System bar colours and icon contrast, full-screen and translucent status bar modes, for an
 * activity's or a dialog's window. "light" means a light bar with dark icons.
 */
public final class WindowUtils {
    private WindowUtils() {
    }

    /**
     * Each call builds a new controller for the window's decor view; nothing is cached.
     */
    private static WindowInsetsControllerCompat controller(Window window) {
        return WindowCompat.getInsetsController(window, window.getDecorView());
    }

    /** Lets the window draw the system bar backgrounds, so their colours can be set. */
    public static void initWindow(Window window) {
        // The bar colour setters are ignored while a translucent flag is set or while the window
        // does not draw the bar backgrounds, so both changes are needed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public static void initWindow(Activity activity) {
        initWindow(activity.getWindow());
    }

    public static void setLightStatusBar(Activity activity, boolean light) {
        controller(activity.getWindow()).setAppearanceLightStatusBars(light);
    }

    public static void setNavigationBarLight(Activity activity, boolean light) {
        controller(activity.getWindow()).setAppearanceLightNavigationBars(light);
    }

    public static void setStatusBarColor(Activity activity, int color, boolean light) {
        Window window = activity.getWindow();
        // Sets the colour without calling initWindow; it shows only if initWindow ran on this
        // window earlier. setStatusBar combines both steps.
        window.setStatusBarColor(color);
        controller(window).setAppearanceLightStatusBars(light);
    }

    public static void setStatusBarColor(Activity activity, boolean light, int color) {
        // Takes the same arguments in a different order and gives the same result.
        setStatusBarColor(activity, color, light);
    }

    /** Same as setStatusBarColor, after initWindow. */
    public static void setStatusBar(Activity activity, int color, boolean light) {
        initWindow(activity.getWindow());
        setStatusBarColor(activity, color, light);
    }

    public static void setNavigationBarColor(Window window, int color, boolean light) {
        window.setNavigationBarColor(color);
        controller(window).setAppearanceLightNavigationBars(light);
    }

    public static void setNavigationBarColor(Activity activity, int color, boolean light) {
        setNavigationBarColor(activity.getWindow(), color, light);
    }

    /** Both bars in one colour and contrast. */
    public static void setBarColors(Window window, int color, boolean light) {
        // Sets both colours without calling initWindow, like the single-bar setters.
        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);
        WindowInsetsControllerCompat controller = controller(window);
        controller.setAppearanceLightStatusBars(light);
        controller.setAppearanceLightNavigationBars(light);
    }

    /**
     * Styles both bars of a window; with edgeToEdge the content is laid out behind them.
     */
    public static void applySystemBars(Window window, boolean lightNavigationBar, int navigationBarColor,
                                       boolean edgeToEdge, boolean lightStatusBar, int statusBarColor) {
        initWindow(window);
        // With edgeToEdge the decor stops fitting the system windows, so views must make room for
        // the bars themselves, for example through ViewUtils.applyTranslucentStatusBar.
        WindowCompat.setDecorFitsSystemWindows(window, !edgeToEdge);
        window.setNavigationBarColor(navigationBarColor);
        window.setStatusBarColor(statusBarColor);
        WindowInsetsControllerCompat controller = controller(window);
        controller.setAppearanceLightNavigationBars(lightNavigationBar);
        controller.setAppearanceLightStatusBars(lightStatusBar);
    }

    /**
     * Lays the content out behind the status bar (translucent) or below it, the bar taking the
     * given colour.
     */
    public static void setStatusBarTranslucent(Activity activity, boolean translucent, int color) {
        Window window = activity.getWindow();
        initWindow(window);
        View decor = window.getDecorView();
        // Reads the current flags and changes only its own bits, so flags set elsewhere survive.
        int flags = decor.getSystemUiVisibility();
        if (translucent) {
            // LAYOUT_FULLSCREEN lays the content under the status bar. LAYOUT_STABLE keeps the
            // reported insets fixed when bars hide and show.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            // Only LAYOUT_FULLSCREEN is cleared, so LAYOUT_STABLE stays set after a translucent
            // phase.
            flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        decor.setSystemUiVisibility(flags);
        window.setStatusBarColor(color);
    }

    /** A transparent status bar over the content. */
    public static void setStatusBarTransparent(Activity activity) {
        // A fully transparent colour lets the content laid out under the bar show through.
        setStatusBarTranslucent(activity, true, Color.TRANSPARENT);
    }

    /** Sizes a spacer view to the status bar height. */
    public static void setStatusBarSpace(View spacer) {
        if (spacer == null) {
            return;
        }
        ViewGroup.LayoutParams lp = spacer.getLayoutParams();
        if (lp == null) {
            // A spacer not yet attached to a parent has no params; new ones fill the width and get
            // their height on the next line.
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        lp.height = StatusBarUtil.getStatusBarHeight(spacer.getContext());
        spacer.setLayoutParams(lp);
    }

    /** Hides (fullScreen) or shows the system bars. */
    public static void setFullscreenMode(Activity activity, boolean fullScreen) {
        Window window = activity.getWindow();
        WindowInsetsControllerCompat controller = controller(window);
        if (fullScreen) {
            // Once hidden, a swipe brings the bars back for a moment, after which they hide again.
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.systemBars());
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars());
        }
    }

    /**
     * Brings the status bar in line with the window's full-screen flag after it changed.
     */
    public static void refreshSystemUi(Activity activity) {
        Window window = activity.getWindow();
        // Tests the FLAG_FULLSCREEN bit of the window attributes.
        boolean fullScreen = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        WindowInsetsControllerCompat controller = controller(window);
        if (fullScreen) {
            // Only the status bar follows the flag; the navigation bar is left as it is, unlike
            // setFullscreenMode, which hides or shows both.
            controller.hide(WindowInsetsCompat.Type.statusBars());
        } else {
            controller.show(WindowInsetsCompat.Type.statusBars());
        }
    }
}
