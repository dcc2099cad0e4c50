/*
 * Each static method writes one debug log line under the ActivityHelper tag, naming the event and
 * the activity's simple class name. Nothing is stored, so calls may come in any order and may
 * repeat.
 */
package q8;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import app.utils.Logger;

/**
 * Told of the lifecycle of every screen built on BaseActivity; records it in the debug log.
 */
public final class ActivityHelper {
    private static final String TAG = "ActivityHelper";

    private ActivityHelper() {
    }

    public static void notifyCreate(Activity activity, Bundle savedInstanceState) {
        // Adds " (restored)" when a saved state bundle is passed, so the log tells a fresh start
        // from a recreated activity, e.g. "create MainActivity (restored)".
        Logger.log(TAG, "create " + activity.getClass().getSimpleName()
                + (savedInstanceState != null ? " (restored)" : ""));
    }

    public static void notifyResume(Activity activity) {
        Logger.log(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void notifyConfigurationChanged(Activity activity, Configuration newConfig) {
        // Appends the new configuration's own string form.
        Logger.log(TAG, "configuration " + activity.getClass().getSimpleName() + " " + newConfig);
    }

    public static void notifyDestroy(Activity activity) {
        Logger.log(TAG, "destroy " + activity.getClass().getSimpleName());
    }
}
