/*
 * Decides once per process, behind a lazily created singleton, whether any activity answers the
 * speech-recognition intent, and keeps that answer.
 */
package app.search;

import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;

import app.utils.ActivityLifecycleMonitor;

/**
 * Whether voice search is offered: true when some app on the device takes speech-recognition
 * requests. Worked out on first use and kept for the life of the process.
 */
public final class LazyFlag {
    private static volatile LazyFlag instance;
    /**
     * Null means not checked yet. isFeatureEnabled() is synchronized, so the package-manager query
     * runs at most once.
     */
    private Boolean enabled;

    private LazyFlag() {
    }

    public static LazyFlag getInstance() {
        if (instance == null) {
            synchronized (LazyFlag.class) {
                if (instance == null) {
                    instance = new LazyFlag();
                }
            }
        }
        return instance;
    }

    public synchronized boolean isFeatureEnabled() {
        if (enabled == null) {
            Context context = ActivityLifecycleMonitor.getInstance().getApplication();
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // A null application context yields false, and that false is cached too, so the check
            // is never retried in this process.
            enabled = context != null && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
        }
        return enabled;
    }
}
