/*
 * Singleton lifecycle listener that keeps a package add/remove receiver registered while at least
 * one activity or service is counted. It unregisters the receiver when that total drops to zero.
 * Each broadcast passes the package name and an installed flag to the gift data source.
 */
package app.prinolia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import appwall.AppWallManager;
import app.debug.DebugConfig;
import app.utils.ActivityLifecycleMonitor;
import app.utils.ReceiverRegistrar;

public class AppInstalledListener implements ActivityLifecycleMonitor.LifecycleListener {

    public static final AppInstalledListener INSTANCE = new AppInstalledListener();

    /**
     * The last total seen, so each event is compared against it.
     */
    private int installedCount;
    private InstallReceiver receiver;
    /**
     * The first registration does not re-check install states. Each later registration calls
     * checkInstallState, because broadcasts sent while the receiver was unregistered were missed.
     */
    private boolean firstRegister = true;
    private Context context;

    private static class InstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String packageName = intent.getDataString();
            if (packageName != null) {
                if (packageName.startsWith("package:")) {
                    // "package:" is eight characters long, so "package:a.b" becomes "a.b".
                    packageName = packageName.substring(8);
                }
                // Any action other than PACKAGE_ADDED, such as PACKAGE_REMOVED, is reported as not
                // installed.
                final boolean installed = "android.intent.action.PACKAGE_ADDED".equals(intent.getAction());
                AppWallManager.getInstance().getDataSource().onGiftInstallStateChanged(packageName, installed);
            }
        }
    }

    private AppInstalledListener() {
    }

    @Override
    public void onEvent(ActivityLifecycleMonitor.LifecycleEvent event) {
        final int count = event.getServiceCount() + event.getActivityCount();
        // An unchanged total returns at once, so repeated events cause no re-registration.
        if (installedCount == count) return;

        // Only a change from zero to a positive total registers. For example, 0→2 registers, while
        // 2→3 just stores the new count.
        if (installedCount == 0 && count > 0) {
            if (DebugConfig.isDebug()) Log.e("AppInstalledListener", "checkUpdate");
            final GiftDataSource dataSource = AppWallManager.getInstance().getDataSource();
            dataSource.checkUpdate();
            if (null == receiver) receiver = new InstallReceiver();

            // The application context is kept so the receiver is not tied to a single activity.
            if (null == context) context = event.getContext().getApplicationContext();
            final IntentFilter filter = new IntentFilter();
            filter.addDataScheme("package");
            filter.addAction("android.intent.action.PACKAGE_ADDED");
            filter.addAction("android.intent.action.PACKAGE_REMOVED");
            ReceiverRegistrar.register(context, receiver, filter, true);

            if (firstRegister) {
                firstRegister = false;
            } else {
                dataSource.checkInstallState();
            }
            if (DebugConfig.isDebug()) Log.e("AppInstalledListener", "registerReceiver");
        } else if (installedCount > 0 && count == 0 && null != receiver && null != context) {
            context.unregisterReceiver(receiver);
            if (DebugConfig.isDebug()) Log.e("AppInstalledListener", "unregisterReceiver");
        }

        installedCount = count;
    }

}
