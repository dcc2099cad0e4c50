/*
 * Requests permissions that are granted on system settings screens. request finds the first
 * requested permission that isGranted reports as missing and opens a screen for it. When the user
 * comes back, onActivityResult checks every permission again and passes granted and denied lists
 * to finish. settingsAction and isGranted switch over the same four permissions, so a permission
 * added to one needs a case in the other.
 */
package app.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.host.FragmentHost;
import app.intentlaunch.ActivityLauncher;
import app.intentlaunch.IntentStarter;

/**
 * Asks for the permissions that are granted on a system settings screen rather than in the
 * permission dialog (all-files access, drawing over other apps, installing apps, changing system
 * settings): it opens the screen for the first permission not granted yet (or the app's details
 * screen, or the settings) and, when the user comes back, reads which permissions are granted.
 */
public class CompatFragmentDelegate extends BaseFragmentDelegate {

    public <F extends Fragment & FragmentHost<?, ?>> CompatFragmentDelegate(F fragment) {
        super(fragment);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void request(PermissionRequest2 request) {
        Context context = fragment.requireContext();
        // Holds the first missing permission in request order. The loop stops there, so one
        // request opens at most one screen, even when several permissions are missing.
        String pending = null;
        for (String permission : request.getPermissions()) {
            if (!isGranted(context, permission)) {
                pending = permission;
                break;
            }
        }
        // Everything is already granted, so the result is reported at once and no screen opens.
        if (pending == null) {
            report(context);
            return;
        }
        // The package: uri points each settings screen at this app.
        Uri packageUri = Uri.parse("package:" + context.getPackageName());
        List<Intent> intents = new ArrayList<>();
        // Intents are queued in order of preference: the permission's own screen when
        // settingsAction has one, then the app details screen. A plain runtime permission such as
        // CAMERA has no action, so only the details intent is queued.
        String action = settingsAction(pending);
        if (action != null) {
            intents.add(new Intent(action, packageUri));
        }
        intents.add(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri));
        // The starter routes both calls through the fragment, so the result comes back to this
        // fragment's onActivityResult under the request's code.
        ActivityLauncher.launchForResult(context, new IntentStarter() {
            @Override
            public void startActivity(Intent intent) {
                fragment.startActivity(intent);
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                fragment.startActivityForResult(intent, requestCode);
            }
        }, intents, request.getRequestCode(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code and data are ignored, because the grant is made on the screen and has to
        // be read back. A fragment with no context is skipped.
        if (request != null && requestCode == request.getRequestCode() && fragment.getContext() != null) {
            report(fragment.getContext());
        }
    }

    /**
     * Sorts every requested permission by its current state, not only the one whose screen was
     * opened.
     */
    private void report(Context context) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : request.getPermissions()) {
            (isGranted(context, permission) ? granted : denied).add(permission);
        }
        finish(granted, denied);
    }

    private static String settingsAction(String permission) {
        switch (permission) {
            case Manifest.permission.MANAGE_EXTERNAL_STORAGE:
                // Returns null below API 30 here, and below API 26 for installs. isGranted counts
                // both as granted on those versions, so they never become pending.
                return Build.VERSION.SDK_INT >= 30 ? Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION : null;
            case Manifest.permission.SYSTEM_ALERT_WINDOW:
                return Settings.ACTION_MANAGE_OVERLAY_PERMISSION;
            case Manifest.permission.REQUEST_INSTALL_PACKAGES:
                return Build.VERSION.SDK_INT >= 26 ? Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES : null;
            case Manifest.permission.WRITE_SETTINGS:
                return Settings.ACTION_MANAGE_WRITE_SETTINGS;
            default:
                return null;
        }
    }

    /**
     * Each special permission is read with its own platform query. Every other permission goes
     * through checkSelfPermission.
     */
    private static boolean isGranted(Context context, String permission) {
        switch (permission) {
            case Manifest.permission.MANAGE_EXTERNAL_STORAGE:
                return Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager();
            case Manifest.permission.SYSTEM_ALERT_WINDOW:
                return Settings.canDrawOverlays(context);
            case Manifest.permission.REQUEST_INSTALL_PACKAGES:
                return Build.VERSION.SDK_INT < 26 || context.getPackageManager().canRequestPackageInstalls();
            case Manifest.permission.WRITE_SETTINGS:
                return Settings.System.canWrite(context);
            default:
                return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
    }
}
