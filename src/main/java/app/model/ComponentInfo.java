/*
 * Looks up an installed download app's activities through the package manager, restricted to that
 * app's own package. Two intents serve two uses: a launcher intent to open the app, and a
 * plain-text share intent to send it a link. Both return activity class names, or null when
 * nothing matches or no application context is available.
 */
package app.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

import app.utils.ActivityLifecycleMonitor;
import model.DownloaderAppInfo;

/**
 * An outside download manager app with its activities, looked up from the installed package.
 */
public class ComponentInfo extends DownloaderAppInfo {

    public ComponentInfo(String packageName, String label) {
        super(packageName, label);
    }

    /**
     * The app's start screens (its launcher activity), to open its download list; null when none is
     * found.
     */
    public String[] getActivityNames() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // A new intent is built on each call because findActivities changes it by setting the
        // package.
        return findActivities(intent);
    }

    /**
     * The activities that take a shared link (ACTION_SEND of text), to hand them a download URL;
     * null when none is found.
     */
    public String[] getActivities() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        return findActivities(intent);
    }

    private String[] findActivities(Intent intent) {
        Context context = ActivityLifecycleMonitor.getInstance().getApplication();
        if (context == null) {
            return null;
        }
        // Limiting to this package keeps other apps' launchers and share targets out of the
        // result.
        intent.setPackage(getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent,
                intent.hasCategory(Intent.CATEGORY_LAUNCHER) ? 0 : PackageManager.MATCH_DEFAULT_ONLY);
        List<String> names = new ArrayList<>();
        for (ResolveInfo info : found) {
            if (info.activityInfo != null) {
                names.add(info.activityInfo.name);
            }
        }
        // An empty match gives null, not an empty array, so callers check for null.
        return names.isEmpty() ? null : names.toArray(new String[0]);
    }
}
