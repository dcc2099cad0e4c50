package utils;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.utils.Logger;

/**
 * Follows the device's default network from the Application's start, so that whether the device is
 * online can be read at any time without a system call.
 */
public class ConnectivityMonitor {
    private static final ConnectivityMonitor INSTANCE = new ConnectivityMonitor();

    private volatile boolean connected;
    private boolean registered;

    private ConnectivityMonitor() {
    }

    public static ConnectivityMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Registers for default-network changes once; a failure leaves the monitor reporting offline.
     */
    public synchronized void init(Application application) {
        if (registered) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            update(manager.getNetworkCapabilities(manager.getActiveNetwork()));
            manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                    update(capabilities);
                }

                @Override
                public void onLost(Network network) {
                    update(null);
                }
            });
            registered = true;
        } catch (RuntimeException e) {
            Logger.error("ConnectivityMonitor", e);
        }
    }

    private void update(NetworkCapabilities capabilities) {
        connected = capabilities != null
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public boolean isConnected() {
        return connected;
    }
}
