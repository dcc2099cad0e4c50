/*
 * Holds a fixed list of four package names with display labels. getAll hands out a fresh copy
 * typed as DownloaderAppInfo, and find returns the first entry whose package name is exactly
 * equal.
 */
package app.registry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.ComponentInfo;
import model.DownloaderAppInfo;

/**
 * The outside download manager apps the program can hand its downloads to. Whether each is
 * installed is checked by the callers.
 */
public class ExternalAppRegistry {
    private static final List<ComponentInfo> APPS = Arrays.asList(
            new ComponentInfo("com.dv.adm", "ADM"),
            new ComponentInfo("com.dv.adm.pay", "ADM Pro"),
            new ComponentInfo("idm.internet.download.manager", "1DM"),
            new ComponentInfo("idm.internet.download.manager.plus", "1DM+"));

    private ExternalAppRegistry() {
    }

    public static List<DownloaderAppInfo> getAll() {
        // The copy is a separate, growable list, so callers' changes never reach the fixed-size
        // APPS.
        return new ArrayList<>(APPS);
    }

    /**
     * The registered app with this package name, or null.
     */
    public static ComponentInfo find(String packageName) {
        for (ComponentInfo app : APPS) {
            // The comparison is exact and case-sensitive; the first match in list order wins.
            if (app.getPackageName().equals(packageName)) {
                return app;
            }
        }
        return null;
    }

    public static ComponentInfo findByPackage(String packageName) {
        // Same lookup as find.
        return find(packageName);
    }
}
