/*
 * Keeps one process-wide provider and pushes its locale into Resources objects. getLocale asks the
 * provider and falls back to the system locale. applyLocale writes that locale into the given
 * context's resources and the application's, and applyConfiguration repeats this after the system
 * resets them.
 */
package locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The program's UI locale. The Application sets a {@link LocaleProvider} at start; when the user
 * picks English over the system language, the program's resources are switched to the provider's
 * locale, also after a configuration change (which resets them to the system language).
 */
public class LocaleManager {
    /**
     * Static and unsynchronized, so set it once at start, before any applyLocale call; until then
     * the system locale is used.
     */
    private static LocaleProvider localeProvider;

    private LocaleManager() {
    }

    public static void setLocaleProvider(LocaleProvider provider) {
        localeProvider = provider;
    }

    /**
     * The provider's locale, or the system's when no provider is set.
     */
    public static Locale getLocale() {
        // Read into a local so the null check and the call see the same provider.
        LocaleProvider provider = localeProvider;
        return provider != null ? provider.getLocale() : LocaleUtils.getSystemLocale();
    }

    /**
     * Called on a configuration change: the context's resources get the program's locale again.
     */
    public static void applyConfiguration(Context context, Configuration newConfig) {
        applyLocale(context);
    }

    /**
     * Puts the program's locale into the context's resources (and the application's) when it differs
     * from theirs.
     */
    public static void applyLocale(Context context) {
        Locale locale = getLocale();
        updateResources(context.getResources(), locale);
        Context appContext = context.getApplicationContext();
        // Skipped when the context is the application itself, so the same resources are not
        // updated twice.
        if (appContext != null && appContext != context) {
            updateResources(appContext.getResources(), locale);
        }
    }

    @SuppressWarnings("deprecation")
    private static void updateResources(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        // Already matching: returning here avoids rebuilding the configuration and forcing a
        // resource update on every call.
        if (locale.equals(config.locale)) {
            return;
        }
        // Copies the configuration so only the locale changes; for example, a French device with
        // English chosen keeps its density and screen values and swaps only fr for en.
        Configuration updated = new Configuration(config);
        updated.setLocale(locale);
        resources.updateConfiguration(updated, resources.getDisplayMetrics());
    }

    /**
     * Where the locale comes from: the user's language choice.
     */
    public interface LocaleProvider {
        Locale getLocale();

        /**
         * True when the user switched the program to English.
         */
        boolean useEnglish();
    }
}
