/*
 * Adapts an Activity to the IntentStarter interface by forwarding both start calls to it.
 */
package app.intentlaunch;

import android.app.Activity;
import android.content.Intent;

public final class ActivityStarter implements IntentStarter {

    private final Activity activity;

    public ActivityStarter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void startActivity(Intent intent) {
        // A null intent is ignored silently, so ActivityLauncher's try loop sees no exception and
        // treats it as a successful start.
        if (intent == null) return;
        activity.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (intent == null) return;
        activity.startActivityForResult(intent, requestCode);
    }
}
