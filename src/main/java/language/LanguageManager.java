/*
 * Applies the locale first and then recreates the activity, so its views are rebuilt with
 * resources in the new language.
 */
package language;

import android.app.Activity;

import locale.LocaleManager;

/**
 * Applies the UI language the user chose (AppPreferences "prisario_switch_english", read through
 * the Application's {@link LocaleManager.LocaleProvider}) and recreates the screen in it.
 */
public class LanguageManager {

    public static void applyLanguage(Activity activity) {
        LocaleManager.applyLocale(activity);
        activity.recreate();
    }
}
