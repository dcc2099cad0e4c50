/*
 * Chooses dark or light bar icons from the bar colour. For a mostly transparent bar it defers to
 * ThemeManager's night-mode setting; otherwise it uses the colour's luminance.
 */
package app.utils;

import android.graphics.Color;

import theme.ThemeManager;

/**
 * Tells from a bar colour whether the bar is light, that is whether it needs dark icons.
 */
public class IntBoolUtil {

    /**
     * A colour at most half opaque shows the content behind it, so it follows the day or night
     * theme; a more opaque colour is light when its luminance is at least one half.
     */
    public static boolean isLight(int color) {
        // Alpha 128 (0x80) still counts as see-through. For example, 0x80FFFFFF follows the theme,
        // while opaque white has luminance 1 and is light.
        if (Color.alpha(color) <= 128) {
            return !ThemeManager.getInstance().loadNightMode();
        }
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) >= 0.5;
    }
}
