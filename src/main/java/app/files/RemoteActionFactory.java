/*
 * Wraps the RemoteAction constructor so that callers build an action from an icon, a title, a
 * description and the PendingIntent it fires.
 */
package app.files;

import android.app.PendingIntent;
import android.app.RemoteAction;
import android.graphics.drawable.Icon;

public final class RemoteActionFactory {
    public static RemoteAction newRemoteAction(Icon icon, CharSequence title, CharSequence description, PendingIntent pendingIntent) {
        return new RemoteAction(icon, title, description, pendingIntent);
    }
}
