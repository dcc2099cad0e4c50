/*
 * Static access to one lazily created PreferenceStore named "preference_advertisement", which
 * holds ad settings. These are a rate flag, app open counts, per-placement banner ids, interval
 * counts and interstitial flags, a gift dialog interval and a maximum click count. applyConfig
 * writes an AdConfigResponse into the store in a single putAll. It uses the same key patterns the
 * getters read: "interval_"+position+key, "interstitial_"+position+"flags" and "banner_"+position.
 * The maximum click count is memoised in a static field, which applyConfig clears so the next read
 * sees the new value.
 */
package app.ads;

import app.utils.BitFlags;
import app.utils.StringUtils;

import app.adconfig.AdPlacementConfig;

import app.gift.model.AdConfigResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.preference.PreferenceStore;

public class AdPrefs {

    private static PreferenceStore prefs;
    /**
     * -1 means "not loaded yet". getMaxClickCount fills it and applyConfig resets it.
     */
    private static int cachedMaxClickCount = -1;

    public static boolean isAdvRateEnabled() {
        return getPrefs().getBoolean(PREFERENCE_KEY_ADV_RATE, true);
    }

    public static int getAppOpenCount() {
        return getPrefs().getInt("app_open_count", 0);
    }


    /**
     * A missing key returns defaultEnabled. A present value is split on runs of non-digits and
     * matched against appId. For example, "3,7;12" with appId 7 returns true. A null value or no
     * match returns false.
     */
    public static boolean isBannerEnabled(String position, int appId, boolean defaultEnabled) {
        String adKey = "banner_" + position;
        PreferenceStore preferenceStore = getPrefs();
        if (!preferenceStore.contains(adKey)) {
            return defaultEnabled;
        }
        String ids = preferenceStore.getString(adKey, null);
        if (ids != null) {
            for (String mId : ids.split("\\D+")) {
                if (appId == StringUtils.parseInt(mId, -1)) {
                    return true;
                }
            }
        }
        return false;
    }


    public static int getGiftDialogIntervalCount() {
        return getPrefs().getInt("gift_dialog_interval_count", 0);
    }

    /**
     * position and key are joined with no separator. applyConfig writes the keys "main" and
     * "extra", so those suffixes find its values.
     */
    public static int getIntervalCount(String position, String key, int defaultCount) {
        return getPrefs().getInt("interval_" + position + key, defaultCount);
    }

    /**
     * Returns -1 when the value is unset or not positive. Otherwise it returns 1 when flag 1 is
     * reported set and 0 when it is not.
     */
    public static int getInterstitialFlags(String position) {
        int flags = getPrefs().getInt("interstitial_" + position + "flags", -1);
        if (flags <= 0) {
            return -1;
        }
        return BitFlags.hasFlag(flags, 1) ? 1 : 0;
    }

    public static int getMaxClickCount() {
        // -1 doubles as the sentinel, so a stored value of -1 is read from the store again on
        // every call.
        if (cachedMaxClickCount == -1) {
            cachedMaxClickCount = getPrefs().getInt("max_click_count", 3);
        }
        return cachedMaxClickCount;
    }

    private static PreferenceStore getPrefs() {
        // Checked again inside the class lock, so only one store is created and its three rate
        // keys are registered once.
        if (prefs == null) {
            synchronized (AdPrefs.class) {
                if (prefs == null) {
                    prefs = new PreferenceStore("preference_advertisement");
                    prefs.registerKeys(RATE_AGAIN_ALLOW_FLAG, PREFERENCE_KEY_RATE_DIALOG_COUNT, RATE_RESET_COUNT);
                }
            }
        }
        return prefs;
    }

    public static void setAppOpenCount(int count) {
        getPrefs().putInt("app_open_count", count);
    }

    public static void setAdvRateEnabled(boolean enabled) {
        getPrefs().putBoolean(PREFERENCE_KEY_ADV_RATE, enabled);
    }

    private static final String RATE_AGAIN_ALLOW_FLAG = "preference_key_adv_rate_again";
    private static final String PREFERENCE_KEY_RATE_DIALOG_COUNT = "preference_key_rate_dialog_count";
    private static final String RATE_RESET_COUNT = "rate_reset_count";
    private static final String PREFERENCE_KEY_ADV_RATE = "preference_key_adv_rate";
    private static final String KEY_GIFT_DIALOG_INTERVAL_COUNT = "gift_dialog_interval_count";
    private static final String KEY_MAX_CLICK_COUNT = "max_click_count";
    private static final String KEY_SAVE_APP_OPEN_COUNT = "save_app_open_count";

    public static boolean isSaveAppOpenCountEnabled() {
        return getPrefs().getBoolean(KEY_SAVE_APP_OPEN_COUNT, false);
    }


    /**
     * Each placement writes four keys. The gift interval is written only when it is 0 or more, so
     * a negative value keeps the stored one. The maximum click count is always written, and its
     * cache is cleared after putAll so the next getMaxClickCount reads the new value.
     */
    public static void applyConfig(AdConfigResponse config) {
        List<AdPlacementConfig> adPlacementConfigs = config.getPlacements();
        Map<String, Object> configMap = new HashMap<>();
        for (AdPlacementConfig adPlacementConfig : adPlacementConfigs) {
            configMap.put("interval_" + adPlacementConfig.getPosition() + "main", adPlacementConfig.getMainInterval());
            configMap.put("interval_" + adPlacementConfig.getPosition() + "extra", adPlacementConfig.getExtraInterval());
            configMap.put("interstitial_" + adPlacementConfig.getPosition() + "flags", adPlacementConfig.getInterstitialFlags());
            configMap.put("banner_" + adPlacementConfig.getPosition(), adPlacementConfig.getBannerIds());
        }
        if (config.getGiftDialogIntervalCount() >= 0) {
            configMap.put(KEY_GIFT_DIALOG_INTERVAL_COUNT, config.getGiftDialogIntervalCount());
        }
        configMap.put(KEY_MAX_CLICK_COUNT, config.getMaxClickCount());
        getPrefs().putAll(configMap);
        cachedMaxClickCount = -1;
    }
}
