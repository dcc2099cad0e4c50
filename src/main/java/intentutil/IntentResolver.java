/*
 * Asks the package manager for matching activities. MATCH_DEFAULT_ONLY counts only activities that
 * accept the default category, as a plain startActivity call needs. A null context also gives
 * false.
 */
package intentutil;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Tells whether an intent would start an activity on this device.
 */
public final class IntentResolver {

    private IntentResolver() {
    }

    /** Whether some activity handles the intent (false for a null intent). */
    public static boolean canResolve(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        return !pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
