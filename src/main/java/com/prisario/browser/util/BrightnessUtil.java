/*
 * Converts between the window's 0–1 brightness override and the 0–255 scale that callers use.
 * getBrightness falls back to the system setting while the window has no override, and
 * setBrightness writes the override back through setAttributes.
 */
package com.prisario.browser.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness of an activity's window, on the system's 0–255 scale; -1 follows the system.
 */
public final class BrightnessUtil {
    private BrightnessUtil() {
    }

    /** The system brightness, 0–255 (128 when it cannot be read). */
    public static int getSystemBrightness(Context context) {
        try {
            // getInt without a default throws when the setting is missing; any failure gives the
            // midpoint.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            return 128;
        }
    }

    /** The window's brightness, 0–255, or the system's while the window follows it. */
    public static int getBrightness(Activity activity) {
        float value = activity.getWindow().getAttributes().screenBrightness;
        // BRIGHTNESS_OVERRIDE_NONE is negative, so a window that follows the system reports the
        // system's value.
        if (value < 0) {
            return getSystemBrightness(activity);
        }
        // For example, 0.5 becomes round(127.5) = 128.
        return Math.round(value * 255f);
    }

    /** Sets the window's brightness, 0–255; a negative value follows the system. */
    public static void setBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (brightness < 0) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            // The value is clamped before scaling: 300 becomes 255, then 1.0; 64 becomes about
            // 0.251.
            lp.screenBrightness = Math.max(0f, Math.min(255f, brightness)) / 255f;
        }
        // The attributes must be set back on the window for the change to take effect.
        activity.getWindow().setAttributes(lp);
    }
}
