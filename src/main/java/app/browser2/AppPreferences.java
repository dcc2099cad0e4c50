/*
 * Wraps the application's default SharedPreferences in a lazily created singleton and exposes
 * generic typed getters and setters plus named accessors for specific keys. Every read returns the
 * supplied or built-in default when the key is absent. Every write goes through edit().apply(), so
 * the in-memory value changes at once and the disk write happens asynchronously. The named
 * accessors and the generic methods share one preferences file, so a key such as
 * "default_disabled" written through one is visible through the other.
 */
package app.browser2;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.utils.ActivityLifecycleMonitor;

/**
 * 设置项
 */

public class AppPreferences {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed object.
     */
    public static volatile AppPreferences instance;
    private final SharedPreferences prefs;

    private AppPreferences() {
        // The preferences file is resolved once, from whatever application
        // ActivityLifecycleMonitor returns on the first getInstance call.
        prefs = PreferenceManager.getDefaultSharedPreferences(ActivityLifecycleMonitor.getInstance().getApplication());
    }

    public static AppPreferences getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed the outer one from creating two instances.
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences();
                }
            }
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defVal) {
        return prefs.getBoolean(key, defVal);
    }

    public int getInt(String key, int defVal) {
        return prefs.getInt(key, defVal);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void setNightFollowSystem(boolean value) {
        prefs.edit().putBoolean("night_follow_the_system_enable", value).apply();
    }

    public void setDefaultDisabled(boolean value) {
        prefs.edit().putBoolean("default_disabled", value).apply();
    }

    public int getAddressBarDisplay() {
        return getInt("key_address_bar_display", 0);
    }

    public void setAddressBarDisplay(int mode) {
        putInt("key_address_bar_display", mode);

    }


    public Boolean isEnglishSwitch() {
        return prefs.getBoolean("prisario_switch_english", false);
    }

    /**
     * The argument is boxed, so passing null throws NullPointerException when it is unboxed for
     * putBoolean.
     */
    public void setEnglishSwitch(Boolean b) {
        prefs.edit().putBoolean("prisario_switch_english", b).apply();
    }

    public int getThemeGroupIndex() {
        return prefs.getInt("theme_select_index", 0);
    }

    public void setThemeGroupIndex(int index) {
        prefs.edit().putInt("theme_select_index", index).apply();
    }


    public boolean isClearHistoryOnExit() {
        return prefs.getBoolean("clear_history_exit", false);
    }

    public void setClearHistoryOnExit(boolean clear) {
        prefs.edit().putBoolean("clear_history_exit", clear).apply();
    }

    public boolean isClearCookiesOnExit() {
        return prefs.getBoolean("clear_cookies_exit", false);
    }

    public void setClearCookiesOnExit(boolean clear) {
        prefs.edit().putBoolean("clear_cookies_exit", clear).apply();
    }

    public boolean isClearCacheOnExit() {
        return prefs.getBoolean("clear_cache_exit", false);
    }

    public void setClearCacheOnExit(boolean clear) {
        prefs.edit().putBoolean("clear_cache_exit", clear).apply();
    }

    public boolean isDefaultDisabled() {
        return prefs.getBoolean("default_disabled", false);
    }

    public boolean isNightFollowSystem() {
        return prefs.getBoolean("night_follow_the_system_enable", false);
    }
}
