/*
 * Returns the status bar height: the cached cutout height when a positive one is stored, else the
 * system value. This class only reads the cache and never fills it.
 */
package b3;

import android.content.Context;

import app.utils.DimensionUtils;

/**
 * Status bar height, with a cache for a display cutout taller than the bar.
 */
public final class StatusBarUtil {
    /**
     * -1 while the cutout is not checked yet, -2 when it is no taller than the status bar, else the
     * cutout's safe inset height in pixels, which then stands for the status bar height.
     */
    public static int cachedStatusBarHeight = -1;

    private StatusBarUtil() {
    }

    public static int getStatusBarHeight(Context context) {
        // -1 (not checked) and -2 (cutout no taller) both fall through to the system height.
        if (cachedStatusBarHeight > 0) {
            return cachedStatusBarHeight;
        }
        return DimensionUtils.getStatusBarHeight(context);
    }
}
