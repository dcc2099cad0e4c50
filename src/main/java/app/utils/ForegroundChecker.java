/*
 * Finds this process in ActivityManager's list of running processes and compares its importance
 * rank with the visible level. A missing service, a null list or no matching entry all answer
 * false.
 */
package app.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Tells whether the app's process is in the foreground (the user sees one of its screens).
 */
public final class ForegroundChecker {

    private ForegroundChecker() {
    }

    /**
     * True when the system ranks this process as foreground or visible.
     */
    public static boolean isForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        // Matching on pid picks this exact process, not just another process of the same app.
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                // Lower importance numbers rank higher, so at or below IMPORTANCE_VISIBLE covers
                // both foreground and visible processes.
                return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
            }
        }
        return false;
    }
}
