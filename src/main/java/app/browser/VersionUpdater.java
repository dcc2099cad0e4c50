/*
 * Reads the stored "version_code" preference (0 when absent), sets ThemeManager's pending flag
 * only when it is 0, runs an empty change hook, then stores 337 whenever the stored value differs.
 */
package app.browser;

import app.browser2.AppPreferences;
import theme.ThemeManager;

public class VersionUpdater {
    public static void checkVersion() {
        applyVersion(AppPreferences.getInstance().getInt("version_code", 0));
    }

    private static void onVersionChange(int oldVersionCode) {
    }

    private static void applyVersion(int oldVersionCode) {
        ThemeManager.getInstance().pending = oldVersionCode == 0;
        onVersionChange(oldVersionCode);
        if (oldVersionCode != 337) {
            AppPreferences.getInstance().putInt("version_code", 337);
        }
    }
}
