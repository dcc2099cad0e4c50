/*
 * Picture-in-picture helpers for a page's video: support and permission checks, a shortcut into
 * the settings, JavaScript snippets to evaluate on the page, and window parameters. The parameters
 * carry three RemoteActions whose broadcasts, limited to this app's package, carry ACTION_BACK,
 * ACTION_QUERY or ACTION_FORWARD. Every script starts with FIND_VIDEO, so all of them act on the
 * same element. The 1/0 that the query scripts return uses the same encoding as the state argument
 * of buildParams, where 1 means playing.
 */
package app.files;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture-in-picture for web video: the support checks, the scripts run on the page's video and
 * the window parameters with back, play/pause and forward buttons. The buttons send broadcasts
 * with the actions below.
 */
public final class PictureInPictureUtil {
    /**
     * newAction puts these strings into the button intents; a receiver tells the buttons apart
     * only by these actions.
     */
    public static final String ACTION_BACK = "org.easyweb.browser.pip.BACK";
    public static final String ACTION_FORWARD = "org.easyweb.browser.pip.FORWARD";
    /** Toggles play/pause, then updates the buttons from the video's new state. */
    public static final String ACTION_QUERY = "org.easyweb.browser.pip.QUERY";

    /** Script prefix that finds the page's playing (else first) video element. */
    private static final String FIND_VIDEO = "var v=null,vs=document.getElementsByTagName('video');"
            + "for(var i=0;i<vs.length;i++){if(!vs[i].paused){v=vs[i];break;}}"
            + "if(v==null&&vs.length>0){v=vs[0];}";

    private PictureInPictureUtil() {
    }

    /** Whether the device offers picture-in-picture (API 26+ and the system feature). */
    public static boolean isSupported(Context context) {
        // Because of short-circuiting, the feature query runs only on O and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    /** Whether the user allows this app picture-in-picture (the system's per-app switch). */
    public static boolean isPictureInPictureAllowed(Context context) {
        if (!isSupported(context)) {
            return false;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // When no AppOpsManager is available, picture-in-picture is treated as allowed.
        if (appOps == null) {
            return true;
        }
        // Q and later use unsafeCheckOpNoThrow, and earlier releases use checkOpNoThrow with the
        // same arguments.
        int mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), context.getPackageName())
                : appOps.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), context.getPackageName());
        // Only MODE_ALLOWED counts, so MODE_IGNORED, MODE_DEFAULT and the other modes all return
        // false.
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /** Opens the system's picture-in-picture settings for this app. */
    public static void openPictureInPictureSettings(Context context) {
        Intent intent = new Intent("android.settings.PICTURE_IN_PICTURE_SETTINGS",
                Uri.parse("package:" + context.getPackageName()));
        // Starting an activity from a context that is not an activity needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            if (!(context instanceof Activity)) {
                details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(details);
            } catch (Exception ignored) {
            }
        }
    }

    /** Whether the activity is in picture-in-picture now. */
    public static boolean isPipActive(Activity activity) {
        // isInPictureInPictureMode exists only from N, so earlier releases always report false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInPictureInPictureMode();
    }

    /** Same for a view's context; false when the context is not an activity. */
    public static boolean isInPictureInPictureMode(Context context) {
        return context instanceof Activity && isPipActive((Activity) context);
    }

    /** Script that returns 1 while the video plays, 0 otherwise. */
    public static String getQueryScript(Context context) {
        // This script only reads the video's state and changes nothing on the page.
        return "(function(){" + FIND_VIDEO + "return (v!=null&&!v.paused)?1:0;})()";
    }

    /** Script that toggles play/pause and returns 1 when the video now plays, 0 otherwise. */
    public static String buildQueryScript(Context context) {
        // For example, a paused video is started and the script returns 1, and
        // buildParams(context, 1) then shows the pause icon; the 1 is returned as soon as play()
        // is called.
        return "(function(){" + FIND_VIDEO + "if(v==null){return 0;}"
                + "if(v.paused){v.play();return 1;}v.pause();return 0;})()";
    }

    /** Script that moves the video by the given seconds (negative goes back). */
    public static String buildSeekScript(Context context, int seconds) {
        // For example, seconds -10 at currentTime 5 gives max(0, 5 + (-10)) = 0, clamped at the
        // start; there is no upper bound here.
        return "(function(){" + FIND_VIDEO + "if(v!=null){v.currentTime=Math.max(0,v.currentTime+("
                + seconds + "));}})()";
    }

    /** Script run when the picture-in-picture window was closed: pauses the video. */
    public static String getRestoreScript(Context context) {
        // Only a playing video is paused, and its position stays where it was.
        return "(function(){" + FIND_VIDEO + "if(v!=null&&!v.paused){v.pause();}})()";
    }

    /**
     * Window parameters with the back, play/pause and forward buttons; state 1 (playing) shows
     * the pause icon, any other value the play icon.
     */
    public static PictureInPictureParams buildParams(Context context, int state) {
        List<RemoteAction> actions = new ArrayList<>();
        // The buttons go back, play/pause, forward, with request codes 1, 2 and 3, one for each
        // button.
        actions.add(newAction(context, ACTION_BACK, android.R.drawable.ic_media_rew, "Back", 1));
        if (state == 1) {
            actions.add(newAction(context, ACTION_QUERY, android.R.drawable.ic_media_pause, "Pause", 2));
        } else {
            actions.add(newAction(context, ACTION_QUERY, android.R.drawable.ic_media_play, "Play", 2));
        }
        actions.add(newAction(context, ACTION_FORWARD, android.R.drawable.ic_media_ff, "Forward", 3));
        return PipParamsFactory.newPipParamsBuilder().setActions(actions).build();
    }

    private static RemoteAction newAction(Context context, String action, int iconRes, String title, int requestCode) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent rather than adding
        // another, and Android 12 and later require a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The title is used both as the action's title and as its content description.
        return RemoteActionFactory.newRemoteAction(Icon.createWithResource(context, iconRes), title, title, pendingIntent);
    }
}
