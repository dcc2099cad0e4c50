package helper;

/**
 * Build-time switches for optional settings rows.
 */
public class FeatureFlags {

    /** When true, the settings screen hides the Flash row; the web views read its value either way. */
    public static boolean hideFlashSetting = false;
}
