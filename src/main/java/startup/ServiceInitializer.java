/*
 * Makes App.setUp run once for each Application object, however many callers reach init.
 */
package startup;

import android.app.Application;

import com.prisario.browser.activity.App;

/**
 * Sets up the process-wide services (lifecycle monitor, connectivity, HTTP client, locale, download
 * notifications: see {@link App#setUp}). The Application calls it at start and every activity calls
 * it when it attaches; the set-up runs once for each Application.
 */
public class ServiceInitializer {
    /**
     * The last Application that was set up; a different Application object passes the check and is
     * set up again.
     */
    private static Application initialized;

    public void init(Application application) {
        synchronized (ServiceInitializer.class) {
            if (application == null || initialized == application) {
                return;
            }
            initialized = application;
        }
        // setUp runs outside the lock, so a long set-up does not block other callers. Those
        // callers return at once, because the field is already set.
        App.setUp(application);
    }
}
