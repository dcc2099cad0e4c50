/*
 * Builds the PendingIntents behind download notifications and routes them back. Each intent
 * carries the download's progress tag under "download_progress_tag". The open action targets
 * MainActivity, while pause and restore are broadcasts. handleIntent matches the same three action
 * strings: open starts DownloadActivity with the tag, while pause and restore look the tag up in
 * DownloadQueue and act on the task if it exists.
 */
package app.browser2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.prisario.browser.activity.DownloadActivity;
import com.prisario.browser.activity.MainActivity;

public class DownloadIntents {

    /**
     * The PendingIntent flags come from ObjectStore.getPendingIntentFlags().
     */
    public static PendingIntent getActivityPendingIntent(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(context, requestCode, intent, app.utils.ObjectStore.getPendingIntentFlags());
    }

    public static PendingIntent getBroadcastPendingIntent(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getBroadcast(context, requestCode, intent, app.utils.ObjectStore.getPendingIntentFlags());
    }

    public static PendingIntent createOpenPendingIntent(Context context, String tag) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("com.prisario.browser.download.content");
        intent.putExtra("download_progress_tag", tag);
        // The request code is the uptime in ms cast to int. Intents created at different moments
        // therefore get distinct codes and do not replace one another's extras.
        return getActivityPendingIntent(context, (int) SystemClock.elapsedRealtime(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createPausePendingIntent(Context context, String tag) {
        Intent intent = new Intent("com.prisario.browser.download.pause");
        intent.putExtra("download_progress_tag", tag);
        // Same request-code scheme as the open intent, here for a broadcast.
        return getBroadcastPendingIntent(context, (int) SystemClock.elapsedRealtime(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createRestorePendingIntent(Context context, String tag) {
        Intent intent = new Intent("com.prisario.browser.download.restore");
        intent.putExtra("download_progress_tag", tag);
        return getBroadcastPendingIntent(context, (int) SystemClock.elapsedRealtime(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns true for any of the three download actions, even when no task matches the tag; false
     * leaves the intent to the caller. A null action matches none of them.
     */
    public static boolean handleIntent(Activity launcherActivity, Intent intent) {
        if ("com.prisario.browser.download.content".equals(intent.getAction())) {
            DownloadActivity.startWithProgressTag(launcherActivity, intent.getStringExtra("download_progress_tag"));
            return true;
        }
        if ("com.prisario.browser.download.pause".equals(intent.getAction())) {
            app.task.DownloadTask mvPausedInfo = app.queue.DownloadQueue.getInstance().getTask(
                    intent.getStringExtra("download_progress_tag"));
            if (mvPausedInfo != null) {
                mvPausedInfo.pause();
            }
            return true;
        }
        if ("com.prisario.browser.download.restore".equals(intent.getAction())) {
            app.task.DownloadTask mvTask = app.queue.DownloadQueue.getInstance().getTask(
                    intent.getStringExtra("download_progress_tag"));
            if (mvTask != null) {
                mvTask.restore();
            }
            return true;
        }
        return false;
    }
}
