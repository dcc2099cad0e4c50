/*
 * A lazily created singleton whose answers are worked out on every call from the Android version,
 * storage grants and the roots StorageManager reports; nothing is cached. The context is the
 * application held by ActivityLifecycleMonitor, so that must be set up before the path checks run.
 * isScopedStorage and hasStorageAccess feed useAppStorage and isDirectlyAccessible, and isUnder
 * does the prefix test behind every path check.
 */
package com.prisario.browser.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;

import app.utils.ActivityLifecycleMonitor;
import storage.StorageManager;

/**
 * How this device lets the app store files: scoped storage or plain paths, and whether a given
 * path can be used with plain file APIs.
 */
public class AppSettings {

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile AppSettings instance;

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        // The first check skips the lock in the common case; the second, inside the lock, makes
        // sure two threads racing past the first create only one instance.
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings();
                }
            }
        }
        return instance;
    }

    private Context getContext() {
        return ActivityLifecycleMonitor.getInstance().getApplication();
    }

    /**
     * Shared storage is scoped: Android 11 and up, or Android 10 without the legacy opt-out.
     */
    public boolean isScopedStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return true;
        }
        // Android 9 and below give false here, so plain paths are used there.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy();
    }

    /**
     * The app may read and write any path of shared storage: the storage permission before
     * scoped storage, all-files access under it.
     */
    public boolean hasStorageAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From Android 11 only the all-files-access grant is checked.
            return Environment.isExternalStorageManager();
        }
        // Android 10 under scoped storage has no all-files access, so the answer there is false.
        if (isScopedStorage()) {
            return false;
        }
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** The app keeps its own files (offline pages, skins) in its private storage. */
    public boolean useAppStorage() {
        // For example, Android 11 without all-files access gives true, and Android 9 gives false.
        return isScopedStorage() && !hasStorageAccess();
    }

    /** Backups go to the public Downloads folder, the only one open to scoped apps. */
    public boolean useDownloadsDir() {
        return isScopedStorage();
    }

    /** The path lies on the primary shared storage or in the app's private directories. */
    public boolean isInternalPath(String path) {
        if (path == null) {
            return false;
        }
        // Both the primary shared root and the app's own folders count as internal.
        return isUnder(path, StorageManager.getInstance().getInternalRoot()) || isAppPath(path);
    }

    /** The path lies on the removable SD card. */
    public boolean isExternalPath(String path) {
        return path != null && isUnder(path, StorageManager.getInstance().getExternalRoot());
    }

    /**
     * Plain file APIs work on the path: the app's own directories always, the primary shared
     * storage with storage access; elsewhere the document tree must be used.
     */
    public boolean isDirectlyAccessible(String path) {
        if (path == null) {
            return false;
        }
        if (isAppPath(path)) {
            return true;
        }
        // Without storage access, only the app's folders on primary storage qualify, and the check
        // above has already let those through.
        return hasStorageAccess() && isUnder(path, StorageManager.getInstance().getInternalRoot());
    }

    private boolean isAppPath(String path) {
        Context context = getContext();
        // The parent of getFilesDir is the app's private data folder, so its cache and database
        // folders match too.
        if (isUnder(path, context.getFilesDir().getParent())) {
            return true;
        }
        for (File dir : context.getExternalFilesDirs(null)) {
            // Each external files dir ends in files, and its parent covers the app's whole folder
            // on that volume; null entries are volumes that are not available.
            if (dir != null && isUnder(path, dir.getParentFile().getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isUnder(String path, String root) {
        // A null or empty root matches nothing.
        if (root == null || root.isEmpty()) {
            return false;
        }
        // Requiring a slash after the root keeps a sibling with the same prefix out: with root
        // /storage/emulated/0, /storage/emulated/0/a matches and /storage/emulated/01/a does not;
        // a root that already ends in a slash is used as is.
        return path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + "/");
    }
}
