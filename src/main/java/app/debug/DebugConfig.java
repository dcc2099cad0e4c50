/*
 * Holds only a static check; isDebug reads Logger.DEBUG on each call.
 */
package app.debug;

import app.utils.Logger;

/**
 * Switch for the gift and app-wall classes' debug logs; follows the app's build-time debug flag.
 */
public final class DebugConfig {

    private DebugConfig() {
    }

    public static boolean isDebug() {
        return Logger.DEBUG;
    }
}
