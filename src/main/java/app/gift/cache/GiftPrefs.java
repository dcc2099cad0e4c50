/*
 * Persists gift wall settings in a PreferenceStore named appwall_gift, created lazily on first
 * use. Per-widget start index, show count and show limit are stored under keys made of a prefix
 * plus the widget id, and saveGiftList writes them together with the list version and sign in one
 * putAll. saveConfig records the two refresh intervals with the current time as lastTime; the
 * getters return fixed defaults when nothing was saved.
 */
package app.gift.cache;

import app.ads.AdPrefs;

import app.gift.model.AdConfigResponse;

import app.gift.model.GiftConfigItem;

import app.preference.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

public class GiftPrefs {
    public static PreferenceStore prefs;

    /**
     * Overwrites each config in place with stored values, keeping the config's current value when
     * a key is missing; widget id home reads start_index_home, show_count_home and
     * show_limit_home.
     */
    public static void loadShowCounters(Map<String, GiftConfigItem> showCounters) {
        for (Map.Entry<String, GiftConfigItem> entry : showCounters.entrySet()) {
            GiftConfigItem config = entry.getValue();
            config.setStartIndex(getPrefs().getInt("start_index_" + entry.getKey(), config.getStartIndex()));
            config.setShowCount(getPrefs().getInt("show_count_" + entry.getKey(), config.getShowCount()));
            config.setShowLimit(getPrefs().getInt("show_limit_" + entry.getKey(), config.getShowLimit()));
        }
    }

    public static int getGiftListSign() {
        return getPrefs().getInt("gift_list_sign", 0);
    }

    public static long getInterval() {
        // Default 518,400,000, which is six days if counted in milliseconds like lastTime.
        return getPrefs().getLong("interval", 518_400_000L);
    }

    public static long getLastTime() {
        return getPrefs().getLong("lastTime", 0L);
    }

    public static boolean isMigrated() {
        // Defaults to true when the key was never written.
        return getPrefs().getBoolean("migration", true);
    }

    public static PreferenceStore getPrefs() {
        // Double-checked creation under a lock, so concurrent first callers share one store.
        if (prefs == null) {
            synchronized (AdPrefs.class) {
                if (prefs == null)
                    prefs = new PreferenceStore("appwall_gift");
            }
        }
        return prefs;
    }

    public static int getShowCount(String widgetId) {
        // A missing key falls back to GiftConfigItem's per-widget default rather than a fixed
        // number.
        return getPrefs().getInt("show_count_" + widgetId, GiftConfigItem.defaultShowCount(widgetId));
    }

    public static int getShowLimit(String widgetId) {
        return getPrefs().getInt("show_limit_" + widgetId, GiftConfigItem.defaultShowLimit(widgetId));
    }

    public static int getStartIndex(String widgetId) {
        return getPrefs().getInt("start_index_" + widgetId, GiftConfigItem.defaultStartIndex(widgetId));
    }

    public static long getSubInterval() {
        // Default 36,000,000, which is ten hours if counted in milliseconds.
        return getPrefs().getLong("subInterval", 36_000_000L);
    }

    public static String getVersion() {
        return getPrefs().getString("version", "0");
    }

    public static void saveGiftList(String version, Map<String, GiftConfigItem> widgetConfigs, int giftListSign) {
        Map<String, Object> outMap = new HashMap<>();
        for (Map.Entry<String, GiftConfigItem> entry : widgetConfigs.entrySet()) {
            GiftConfigItem widgetConfig = entry.getValue();
            outMap.put("start_index_" + entry.getKey(), widgetConfig.getStartIndex());
            outMap.put("show_count_" + entry.getKey(), widgetConfig.getShowCount());
            outMap.put("show_limit_" + entry.getKey(), widgetConfig.getShowLimit());
        }
        outMap.put("version", version);
        outMap.put("gift_list_sign", giftListSign);
        getPrefs().putAll(outMap);
    }

    public static void saveConfig(AdConfigResponse config) {
        Map<String, Object> outMap = new HashMap<>();
        outMap.put("interval", config.getInterval());
        outMap.put("subInterval", config.getSubInterval());
        // lastTime is the moment of saving, not a value from the response.
        outMap.put("lastTime", System.currentTimeMillis());
        getPrefs().putAll(outMap);
    }
}
