/*
 * Runs when AppManager reports that the app has started: it first loads the saved download
 * records, then sets the launcher's app shortcuts for the given context.
 */
package startup;

import android.content.Context;

import app.browser2.ShortcutUtil;
import app.download2.DownloadManager;
import manager.AppManager;

/**
 * The program's start-up work when {@link AppManager#start} starts it from the main screen (the
 * launch screen does the same work itself): the saved downloads are loaded and the launcher
 * shortcuts are set.
 */
public class AppListener implements AppManager.Listener {

    @Override
    public void onAppStart(Context context) {
        DownloadManager.getInstance().loadDownloads();
        ShortcutUtil.addAppShortcuts(context);
    }
}
