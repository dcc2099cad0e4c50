/*
 * Static factory that starts the builder chain for one notification.
 */
package app.notification;

import android.content.Context;

/**
 * Starts a {@link NotificationHolder}: {@code with(context).channelId(..).channelName(..)}.
 */
public final class NotificationBuilderFactory {

    private NotificationBuilderFactory() {
    }

    public static NotificationHolder with(Context context) {
        return new NotificationHolder(context);
    }
}
