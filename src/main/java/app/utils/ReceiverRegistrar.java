/*
 * Wraps three framework calls that differ across releases or can throw. Receiver registration goes
 * through ContextCompat, which passes the export flag through on systems that require it. Activity
 * launches turn a missing handler or a denied launch into false. The RTL check reads the layout
 * direction of the current configuration.
 */
package app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Registers broadcast receivers with the export flag newer systems require, starts activities
 * without crashing when none can handle the intent, and reads the layout direction.
 */
public final class ReceiverRegistrar {

    private ReceiverRegistrar() {
    }

    /**
     * Registers the receiver.
     *
     * @param exported whether broadcasts from other apps may reach it
     */
    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        ContextCompat.registerReceiver(context, receiver, filter,
                exported ? ContextCompat.RECEIVER_EXPORTED : ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /** Starts the activity; false when no activity can handle the intent. */
    public static boolean startActivity(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger.error("ReceiverRegistrar", e);
            return false;
        }
    }

    /** Whether the context's configuration lays out right to left. */
    public static boolean isRtl(Context context) {
        // Uses the configuration rather than a view, so it answers before any view exists.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
