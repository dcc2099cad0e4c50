/*
 * Creates one holder per process on first use, with double-checked locking, and hands out its
 * current AppConfig. Both fields are volatile, so a config passed to register is seen by the next
 * getConfig on any thread. Callers that read before anything is registered get the built-in
 * defaults.
 */
package config;

/**
 * Process-wide holder of the app's {@link AppConfig}. A default config is in place from the start;
 * the application replaces it with its own through {@link #register(AppConfig)}.
 */
public class AppConfigHolder {

    private static volatile AppConfigHolder instance;
    private volatile AppConfig config = new AppConfig();

    private AppConfigHolder() {
    }

    public static AppConfigHolder getInstance() {
        // The outer check skips the lock once the holder exists. The inner check stops two threads
        // that both saw null from creating two holders.
        if (instance == null) {
            synchronized (AppConfigHolder.class) {
                if (instance == null) {
                    instance = new AppConfigHolder();
                }
            }
        }
        return instance;
    }

    public AppConfig getConfig() {
        return config;
    }

    /**
     * Makes the given config the one every later getConfig() returns. A null config is ignored.
     */
    public void register(AppConfig config) {
        if (config != null) {
            this.config = config;
        }
    }
}
