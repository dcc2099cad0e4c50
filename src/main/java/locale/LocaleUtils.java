/*
 * Picks the locale a provider should report: English when the user chose it, otherwise the device
 * language read from the system resources, which the program's own locale switch does not change.
 */
package locale;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * Locale look-ups for {@link LocaleManager}.
 */
public class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * English when the provider says the user chose it, else the system's language.
     */
    public static Locale getLocale(LocaleManager.LocaleProvider provider) {
        // A null provider falls through to the system locale.
        if (provider != null && provider.useEnglish()) {
            return Locale.ENGLISH;
        }
        return getSystemLocale();
    }

    /**
     * The device's language, which the program's own resources may have been switched away from.
     */
    @SuppressWarnings("deprecation")
    public static Locale getSystemLocale() {
        // Resources.getSystem is read rather than the app's resources, because those may already
        // hold the English override.
        Configuration config = Resources.getSystem().getConfiguration();
        // From N on, the configuration holds a locale list whose first entry is the primary
        // language; older versions have only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return config.getLocales().get(0);
        }
        return config.locale;
    }
}
