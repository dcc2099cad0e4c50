/*
 * Holds one notification's channel settings, its builder and the time it was last posted. The
 * channel id and name must be set before the first getBuilder call, because the channel and
 * builder are made once and later changes do not reach them.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * One notification under construction: its channel, its builder (made on first use, after the
 * channel is registered) and when it was last posted.
 */
public class NotificationHolder {
    private final Context context;
    /**
     * The channel id and name both default to default until the setters are called.
     */
    private String channelId = "default";
    private String channelName = "default";
    private NotificationCompat.Builder builder;
    private long lastUpdateTime;

    NotificationHolder(Context context) {
        // The application context is used where there is one, so the holder does not keep an
        // activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public NotificationHolder channelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public NotificationHolder channelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    /**
     * The builder of this notification; the first call registers the channel (Android 8.0 and
     * later, low importance so progress updates make no sound).
     */
    public NotificationCompat.Builder getBuilder() {
        if (builder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // An existing channel is left as it is, so a new name or importance set here does
                // not replace it.
                if (manager != null && manager.getNotificationChannel(channelId) == null) {
                    manager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW));
                }
            }
            // Before Android 8.0 no channel is made, but the builder still gets the id.
            builder = new NotificationCompat.Builder(context, channelId);
        }
        return builder;
    }

    /**
     * Stored for callers; the holder itself never reads it.
     */
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
