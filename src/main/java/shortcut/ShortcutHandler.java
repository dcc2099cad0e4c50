/*
 * Reports whether the launcher accepts pinned home-screen shortcuts, and opens the system settings
 * where the user can allow them. poll wraps the answer in a ShortcutInfo that carries the caller's
 * operation code back unchanged. openPermissionSettings opens this app's details page and falls
 * back to the general settings screen.
 */
package shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.pm.ShortcutManagerCompat;

/**
 * Checks whether the launcher lets the app add home-screen shortcuts and opens the settings where
 * the user can allow it.
 */
public class ShortcutHandler {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile ShortcutHandler instance;

    public static ShortcutHandler getInstance() {
        // The first check skips the lock once the instance exists; the second check, inside the
        // lock, stops two threads from each creating one.
        if (instance == null) {
            synchronized (ShortcutHandler.class) {
                if (instance == null) {
                    instance = new ShortcutHandler();
                }
            }
        }
        return instance;
    }

    /**
     * From Android 8.0 the launcher says whether it takes pinned shortcuts (granted or denied);
     * before that the install broadcast may be dropped without notice (unknown).
     */
    public ShortcutInfo poll(Context context, int operation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later the compat library asks the launcher: true maps to TYPE_GRANTED
            // (0) and false to TYPE_DENIED (1).
            return new ShortcutInfo(ShortcutManagerCompat.isRequestPinShortcutSupported(context)
                    ? ShortcutInfo.TYPE_GRANTED : ShortcutInfo.TYPE_DENIED, operation);
        }
        return new ShortcutInfo(ShortcutInfo.TYPE_UNKNOWN, operation);
    }

    /** Opens this app's page in the system settings, where launcher permissions are granted. */
    public void openPermissionSettings(Activity activity, ShortcutInfo info) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            // startActivity throws ActivityNotFoundException, a RuntimeException, when nothing
            // handles the details intent, so the general settings screen opens instead. The info
            // argument is never read.
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
