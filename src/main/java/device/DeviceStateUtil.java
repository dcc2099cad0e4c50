/*
 * The ad answers are constants, so callers' ad paths never run, while isAccepted lets
 * consent-gated steps go ahead. The form-factor checks read the system configuration on each call
 * rather than caching it.
 */
package device;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * State the screens ask before placing ads, and the form of the device. This build has no ads
 * SDK and no consent form: ads are never supported, ready or allowed, and nothing waits for a
 * consent.
 */
public final class DeviceStateUtil {
    private DeviceStateUtil() {
    }

    /** Whether an ads SDK is present. */
    public static boolean isSupported() {
        return false;
    }

    /** Whether ads are turned on. */
    public static boolean isEnabled() {
        return false;
    }

    /** Whether the user granted ad personalisation. */
    public static boolean isGranted() {
        return false;
    }

    /** Whether the consent step is done; with no consent form it always is. */
    public static boolean isAccepted() {
        return true;
    }

    /** Whether the ads SDK has started. */
    public static boolean isReady() {
        return false;
    }

    /** Whether an ad may be shown now. */
    public static boolean isAdAllowed() {
        return false;
    }

    private static Configuration config() {
        // Resources.getSystem gives the system's resources, not an activity's, so these values are
        // not adjusted for a particular window.
        return Resources.getSystem().getConfiguration();
    }

    /** A screen whose shorter side is at least 600 dp. */
    public static boolean isTablet() {
        return config().smallestScreenWidthDp >= 600;
    }

    /** A large screen in a wide window (an unfolded foldable): shorter side 600 dp or more, wide. */
    public static boolean isFoldable() {
        Configuration c = config();
        // Example: smallest width 700 dp and width 900 dp counts as foldable; the same device
        // turned so that its width is 700 dp is only a tablet.
        return c.smallestScreenWidthDp >= 600 && c.screenWidthDp >= 840;
    }

    /** Running as a desktop (a desk dock or a desktop window mode). */
    public static boolean isDesktopMode() {
        // The mask keeps only the device-type bits of uiMode, so night-mode bits do not affect the
        // match.
        return (config().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_DESK;
    }
}
