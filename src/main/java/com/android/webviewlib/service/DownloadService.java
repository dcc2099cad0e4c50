/*
 * Runs as a started foreground service with a low-importance ongoing notification. Callers use the
 * static sendCommand, startService and shutdown methods. Every start goes through
 * ContextCompat.startForegroundService, so onStartCommand always calls goForeground, even for a
 * stop command, before it may stop itself. Two static volatile flags report the lifecycle to other
 * threads: running holds from onCreate to onDestroy, and foreground holds after startForeground
 * succeeds.
 */
package com.android.webviewlib.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import org.easyweb.browser.R;

import app.utils.Logger;

/**
 * Foreground service that keeps the process alive while downloads run, so that they go on when the
 * program's screens are closed. The downloader starts it when a download starts and stops it when no
 * download is left.
 */
public class DownloadService extends Service {
    public static final String ACTION_START = "com.android.webviewlib.service.action.START";
    public static final String ACTION_STOP = "com.android.webviewlib.service.action.STOP";

    /**
     * Channel created on the first foreground call on Android O and later, at low importance so
     * the notification makes no sound.
     */
    private static final String CHANNEL_ID = "DownloadNotificationId";
    /**
     * Fixed id, so every goForeground call updates the one notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 0x444c;

    /**
     * Volatile because the service's thread sets these flags while other threads read them through
     * isRunning and isForeground.
     */
    private static volatile boolean running;
    private static volatile boolean foreground;

    /**
     * The service has been created and not destroyed yet.
     */
    public static boolean isRunning() {
        return running;
    }

    /**
     * The service shows its notification as a foreground service.
     */
    public static boolean isForeground() {
        return foreground;
    }

    /**
     * ACTION_START starts the service; ACTION_STOP stops it when it runs.
     */
    public static void sendCommand(Context context, String action) {
        // Any action other than ACTION_STOP, null included, starts the service.
        if (ACTION_STOP.equals(action)) {
            shutdown(context, action, null);
        } else {
            startService(context, action, null);
        }
    }

    /**
     * Starts the service in the foreground; a null action is a plain start. Where the system does
     * not allow a start from the background, the failure is logged and the downloads go on without
     * the service.
     */
    public static void startService(Context context, String action, Bundle extras) {
        Intent intent = new Intent(context, DownloadService.class);
        // With no action, onStartCommand sees a plain start, which only puts the service in the
        // foreground.
        if (action != null) {
            intent.setAction(action);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        // startForegroundService can throw when the system refuses a start from the background;
        // the error is logged and the caller goes on.
        try {
            ContextCompat.startForegroundService(context, intent);
        } catch (RuntimeException e) {
            Logger.error("DownloadService", e);
        }
    }

    /**
     * Stops the service when it runs. The action and extras name the reason; the service needs
     * neither to stop.
     */
    public static void shutdown(Context context, String action, Bundle extras) {
        // Nothing is sent when the service is not running, so a stop never creates it; both
        // arguments are ignored.
        if (running) {
            context.stopService(new Intent(context, DownloadService.class));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A foreground start must always reach startForeground, also when the command is a stop.
        goForeground();
        // A stop delivered this way ends the service right after it has entered the foreground.
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            stopSelf();
        }
        // Not sticky: if the process is killed, the system does not restart the service, so the
        // next download has to start it again.
        return START_NOT_STICKY;
    }

    private void goForeground() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created once; later calls find it and skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null
                && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.download_service_channel), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_load_micro)
                .setContentTitle(getString(R.string.download_service_running))
                .setOngoing(true)
                .build();
        try {
            // From Android Q the foreground service type, data sync, is passed as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
            foreground = true;
        } catch (RuntimeException e) {
            Logger.error("DownloadService", e);
        }
    }

    @Override
    public void onDestroy() {
        // Clears both flags, so shutdown does not send a stop to a service that is gone.
        running = false;
        foreground = false;
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null: the service cannot be bound, only started and stopped.
        return null;
    }
}
