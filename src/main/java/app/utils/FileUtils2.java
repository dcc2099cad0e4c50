/*
 * Resolves the app's folders through the Application held by ActivityLifecycleMonitor, so these
 * methods need that monitor to have its application before the first call. External app-specific
 * storage is preferred and internal storage is the fallback. createDirectory and getAvailablePath
 * prepare where a new file goes. The memory getters read ActivityManager.MemoryInfo.
 */
package app.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * The app's own folders and a few file-system helpers. Paths ending in "Dir", "Path" or "RootDir"
 * are returned with a trailing separator, ready for a file name to be appended.
 */
public final class FileUtils2 {

    private FileUtils2() {
    }

    private static Context app() {
        return ActivityLifecycleMonitor.getInstance().getApplication();
    }

    /** The app's folder on shared storage (no trailing separator), or its internal files folder. */
    public static String getAppStorageRoot() {
        Context context = app();
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // folder stands in.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** {@link #getAppStorageRoot()} with a trailing separator. */
    public static String getRootDir() {
        return getAppStorageRoot() + File.separator;
    }

    /** The app's internal files folder, with a trailing separator. */
    public static String getFilesDirPath() {
        return app().getFilesDir().getAbsolutePath() + File.separator;
    }

    /** The app's cache folder, with a trailing separator. */
    public static String getTempDir() {
        return app().getCacheDir().getAbsolutePath() + File.separator;
    }

    /** The app's downloads folder (no trailing separator). */
    public static String getDownloadDirectory() {
        File dir = app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            // The fallback keeps the same "Download" folder name inside internal storage.
            dir = new File(app().getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        // The mkdirs result is not checked; the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Makes the folder and its parents.
     *
     * @param noMedia whether to put a ".nomedia" file in it, so media scanners skip it
     * @return whether the folder exists afterwards
     */
    public static boolean createDirectory(String path, boolean noMedia) {
        File dir = new File(path);
        // An existing path skips creation, and only a failed mkdirs returns early.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        if (noMedia) {
            try {
                // createNewFile leaves an existing ".nomedia" as it is, and a failure to create it
                // does not change the result.
                new File(dir, ".nomedia").createNewFile();
            } catch (IOException ignored) {
            }
        }
        // Also false when the path exists but is a plain file.
        return dir.isDirectory();
    }

    /**
     * A path that no file takes yet: the path itself, or the name with " (1)", " (2)" ... before its
     * extension.
     *
     * @param reserved further paths to treat as taken (may be null)
     */
    public static String getAvailablePath(String path, Collection<String> reserved) {
        if (!isTaken(path, reserved)) {
            return path;
        }
        File file = new File(path);
        String name = file.getName();
        // Only the last dot splits off the extension, so "a.tar.gz" becomes "a.tar (1).gz". A
        // leading dot (dot 0) counts as no extension, so ".nomedia" becomes ".nomedia (1)".
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        // Counts up from 1 until a name is neither on disk nor reserved. Reserved covers paths
        // already chosen whose files are not written yet.
        for (int i = 1; ; i++) {
            String candidate = new File(file.getParentFile(), base + " (" + i + ")" + ext).getPath();
            if (!isTaken(candidate, reserved)) {
                return candidate;
            }
        }
    }

    private static boolean isTaken(String path, Collection<String> reserved) {
        return new File(path).exists() || (reserved != null && reserved.contains(path));
    }

    /** The memory still free for apps, in bytes. */
    public static long getAvailableMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    /** The device's total memory, in bytes. */
    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem;
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager the fields keep their defaults, so both memory getters return
        // 0.
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }
}
