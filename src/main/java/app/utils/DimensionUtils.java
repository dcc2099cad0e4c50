/*
 * Reads screen metrics and configuration state from a Context, either from its resources or from
 * the WindowManager. The size helpers answer in pixels unless the name says dp. The boolean
 * helpers only test configuration flags or theme attributes, so they can be called in any order.
 */
package app.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes and the state of the configuration (orientation, night mode, tablet).
 */
public final class DimensionUtils {
    private DimensionUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    /**
     * Width and height in pixels. realSize counts the system bars too; portrait gives the
     * shorter side first whatever the orientation.
     */
    public static int[] getScreenSize(Context context, boolean realSize, boolean portrait) {
        int width;
        int height;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // From API 30 the maximum window bounds give the full display area. Older releases fall
        // back to getRealMetrics, and without realSize the resources' display metrics are used.
        if (realSize && wm != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            android.graphics.Rect bounds = wm.getMaximumWindowMetrics().getBounds();
            width = bounds.width();
            height = bounds.height();
        } else if (realSize && wm != null) {
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(dm);
            width = dm.widthPixels;
            height = dm.heightPixels;
        } else {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            width = dm.widthPixels;
            height = dm.heightPixels;
        }
        // Only swaps when wider than tall. For example, 2400x1080 becomes {1080, 2400}, while
        // 1080x2400 is returned as it is.
        if (portrait && width > height) {
            return new int[]{height, width};
        }
        return new int[]{width, height};
    }

    /** The given fraction of the screen width, in pixels. */
    public static int getScreenWidthPercent(Context context, float percent) {
        // The percent is a fraction (0.5 for half), and the product is truncated: 1080 * 0.33 =
        // 356.4 gives 356.
        return (int) (getScreenWidth(context) * percent);
    }

    /** The system's status bar height in pixels (24 dp when the system does not say). */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when the framework has no such dimension, which sends control to
        // the 24 dp fallback.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            int height = res.getDimensionPixelSize(id);
            if (height > 0) {
                return height;
            }
        }
        return DensityUtils.dp2px(context, 24);
    }

    public static boolean isLandscape(Configuration config) {
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isNightMode(Configuration config) {
        return (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Whether the context's theme is a dark one (its isLightTheme attribute is false); a theme
     * without the attribute follows the night mode of the configuration.
     */
    public static boolean isDarkTheme(Context context) {
        android.util.TypedValue value = new android.util.TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.isLightTheme, value, true)
                && value.type == android.util.TypedValue.TYPE_INT_BOOLEAN) {
            // For a boolean attribute, data is non-zero for true, so 0 means the theme is not
            // light.
            return value.data == 0;
        }
        return isNightMode(context.getResources().getConfiguration());
    }

    /** A screen whose shorter side is at least 600 dp. */
    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp does not change with rotation, so a device gives the same answer
        // in both orientations.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
