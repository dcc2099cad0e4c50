/*
 * Forwards the Application's configuration change to LocaleManager, which reapplies the chosen
 * locale.
 */
package locale;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The locale step of the Application's configuration change.
 */
public class LocaleUtil {

    private LocaleUtil() {
    }

    /**
     * Puts the program's chosen locale back after the system changed the configuration.
     */
    public static void applyLocale(Context context, Configuration newConfig) {
        // Called after the system's change, so the chosen locale is the last one written.
        LocaleManager.applyConfiguration(context, newConfig);
    }
}
