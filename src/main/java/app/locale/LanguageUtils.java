/*
 * Returns the three-letter ISO country code of the context's locale, falling back to the default
 * locale when that read fails or gives null. Each failure is logged, and null is returned if both
 * attempts fail.
 */
package app.locale;

import android.content.Context;

import app.utils.Logger;

import java.util.Locale;

/**
 * <p>语言工具类
 */
public class LanguageUtils {
    public static String getCountryCode(Context context) {
        String countryCode = null;
        try {
            countryCode = context.getResources().getConfiguration().locale.getISO3Country();
        } catch (Exception e) {
            Logger.error("LanguageUtils", e);
        }
        if (countryCode == null) {
            try {
                countryCode = Locale.getDefault().getISO3Country();
            } catch (Exception e) {
                Logger.error("LanguageUtils", e);
            }
        }
        return countryCode;
    }
}
