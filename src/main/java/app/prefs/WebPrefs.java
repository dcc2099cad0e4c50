/*
 * Process-wide store of browser settings in one SharedPreferences file. Each setting is a pair of
 * methods over a fixed key. Setters write through putBoolean, putInt or putString. Getters read
 * with a default that is usually taken from AppConfigHolder's config, so a stored value always
 * wins over that default. The instance is created lazily on the first getInstance call, using the
 * Application from ActivityLifecycleMonitor.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import config.AppConfigHolder;
import app.utils.ActivityLifecycleMonitor;

public class WebPrefs {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance, so
     * only one is created even when first calls run concurrently.
     */
    private static volatile WebPrefs instance;
    private final SharedPreferences prefs;

    /**
     * ActivityLifecycleMonitor must already hold the Application when the first getInstance call
     * runs, since the preferences are opened here once and kept.
     */
    private WebPrefs() {
        prefs = getContext().getSharedPreferences("web_view_lib_sp", Context.MODE_PRIVATE);
    }

    public static WebPrefs getInstance() {
        if (instance == null) {
            synchronized (WebPrefs.class) {
                if (instance == null)
                    instance = new WebPrefs();
            }
        }
        return instance;
    }

    /**
     * Each put opens its own editor and uses apply, which updates memory at once and writes to
     * disk in the background. Reads made right afterwards see the new value.
     */
    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * These values are stored under BackgroundPlaybackValue. The boolean setter only ever writes
     * OFF or ON, so AUTO has to be written through setBackgroundPlaybackValue.
     */
    public static int PLAYBACK_OFF = 0;
    public static int PLAYBACK_ON = 1;
    public static int PLAYBACK_AUTO = 2;


    public void setAllowScreenShotInTraceless(boolean allowScreenShotInTraceless) {
        putBoolean("key_allow_screen_shot_in_traceless", allowScreenShotInTraceless);
    }

    public boolean isAllowScreenShotInTraceless() {
        return getBoolean("key_allow_screen_shot_in_traceless", AppConfigHolder.getInstance().getConfig().allowScreenShotInTraceless);
    }

    public void setAutoAdjustToolbarsColor(boolean auto) {
        putBoolean("key_auto_adjust_toolbars_color", auto);
    }

    public boolean isAutoAdjustToolbarsColor() {
        return getBoolean("key_auto_adjust_toolbars_color", AppConfigHolder.getInstance().getConfig().autoAdjustToolbarsColor);
    }


    public void setBackgroundPlayback(boolean playback) {
        setBackgroundPlaybackValue(playback ? PLAYBACK_ON : PLAYBACK_OFF);
    }

    /**
     * Any value other than OFF counts as enabled, so AUTO (2) reports true, as would any unknown
     * stored value.
     */
    public boolean isBackgroundPlaybackEnabled() {
        return getBackgroundPlaybackValue() != PLAYBACK_OFF;
    }

    public void setBackgroundPlaybackValue(int value) {
        putInt("BackgroundPlaybackValue", value);
    }

    /**
     * -1 means nothing is stored yet. It then falls back to the older boolean key and then to the
     * config default.
     */
    public int getBackgroundPlaybackValue() {
        // Example: with nothing stored here and the older key true, this returns PLAYBACK_ON (1)
        // without writing it back. The older key keeps deciding until a value is set.
        int value = getInt("BackgroundPlaybackValue", -1);
        if (value == -1) {
            if (getBoolean("key_background_audio_playback", AppConfigHolder.getInstance().getConfig().backgroundAudioPlayback)) {
                return PLAYBACK_ON;
            }
            return PLAYBACK_OFF;
        }
        return value;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public Context getContext() {
        return ActivityLifecycleMonitor.getInstance().getApplication();
    }

    public void setDetectReadable(boolean detectReadable) {
        putBoolean("KEY_DETECT_READERABLE", detectReadable);
    }

    public boolean isDetectReadable() {
        return getBoolean("KEY_DETECT_READERABLE", AppConfigHolder.getInstance().getConfig().detectReaderable);
    }

    public void setIgnoreSslError(int error) {
        putInt("KEY_IGNORE_SSL_ERROR", error);
    }

    public int getIgnoreSslError() {
        // Unlike most getters, the default here is a fixed 0, not a config value.
        return getInt("KEY_IGNORE_SSL_ERROR", 0);
    }


    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public int getLoadImageMode() {
        return getInt("prisario_load_image_mode", AppConfigHolder.getInstance().getConfig().loadImageMode);
    }


    public void setPullDownRefresh(boolean pullDownRefresh) {
        putBoolean("PullDownRefresh", pullDownRefresh);
    }

    public boolean isPullDownRefresh() {
        return getBoolean("PullDownRefresh", true);
    }

    public void setRestoreTraceWeb(boolean checked) {
        putBoolean("prisario_restore_trace_web", checked);
    }

    public boolean isRestoreTraceWeb() {
        return getBoolean("prisario_restore_trace_web", AppConfigHolder.getInstance().getConfig().restoreTraceWeb);
    }

    public void setSafeBrowsingEnabled(boolean safeBrowsingEnabled) {
        putBoolean("key_safe_browsing_enabled", safeBrowsingEnabled);
    }

    public boolean isSafeBrowsingEnabled() {
        return getBoolean("key_safe_browsing_enabled", AppConfigHolder.getInstance().getConfig().safeBrowsingEnabled);
    }

    public void setSearchEngine(int searchEngine) {
        putInt("prisario_search_engine", searchEngine);
    }

    public int getSearchEngine() {
        return getInt("prisario_search_engine", AppConfigHolder.getInstance().getConfig().searchEngine);
    }

    public void setSelectedDownloader(String selectedDownloader) {
        putString("key_selected_downloader", selectedDownloader);
    }

    public String getSelectedDownloader() {
        // With nothing stored, the default is the app's own package name, read on each call.
        return getString("key_selected_downloader", ActivityLifecycleMonitor.getInstance().getApplication().getPackageName());
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void setCookiesEnabled(boolean enabled) {
        putBoolean("prisario_cookies_enable", enabled);
    }

    public boolean isCookiesEnabled() {
        return getBoolean("prisario_cookies_enable", AppConfigHolder.getInstance().getConfig().cookiesEnabled);
    }

    public void setForceZoom(boolean forceZoom) {
        putBoolean("prisario_web_force_zoom", forceZoom);
    }

    public boolean isForceZoom() {
        return getBoolean("prisario_web_force_zoom", false);
    }

    public void setTextSize(int size) {
        putInt("prisario_text_size_change", size);
    }

    public int getTextSize() {
        // The result is capped at the config's maxTextSize but has no lower bound. Example: a
        // stored 300 with maxTextSize 200 returns 200, while a stored 50 returns 50.
        int textSize = getInt("prisario_text_size_change", AppConfigHolder.getInstance().getConfig().textSize);
        return Math.min(AppConfigHolder.getInstance().getConfig().maxTextSize, textSize);

    }

    public int getNightModeAlpha() {
        // Night mode defaults to on, with alpha 50, when nothing is stored. Neither default comes
        // from the config.
        return getInt("WebViewNightModeAlpha", 50);
    }

    public void setNightModeAlpha(int alpha) {
        putInt("WebViewNightModeAlpha", alpha);
    }

    public boolean isNightModeEnabled() {
        return getBoolean("WebViewNightModeEnable", true);
    }

    public void setNightModeEnabled(boolean enabled) {
        putBoolean("WebViewNightModeEnable", enabled);
    }

}
