/*
 * Forwards launch requests to the inherited static show of ActivityBase, passing the activity and
 * builder unchanged.
 */
package app.webview;

import android.app.Activity;

import dialog.ActivityBase;

/**
 * 启动器
 */

public class BrowserLauncher extends ActivityBase {

    public static void launch(Activity activity, ActivityBase.DialogBuilder builder) {
        show(activity, builder);
    }

    protected BrowserLauncher() {
        super(null, null);
    }
}
