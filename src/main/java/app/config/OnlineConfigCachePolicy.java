/*
 * Decides, for each target name, when an online config is stale and which keep strategy applies to
 * the running app version. Its state is kept in the "online_config_preference" store. Every stored
 * key ends with the app version, so values written under one version are not read after the
 * version changes. setLastTime records the time that isExpired later reads. getVersionLimit can
 * save the strategy it picks, and later calls then return it without looking at the config.
 */
package app.config;

import app.loader.CachePolicy;
import app.preference.PreferenceStore;
import app.utils.StringUtils;

public class OnlineConfigCachePolicy implements CachePolicy<OnlineConfig> {
    private final PreferenceStore preferences;
    private final int appVersion;

    public OnlineConfigCachePolicy(int appVersion) {
        this.appVersion = appVersion;
        preferences = new PreferenceStore("online_config_preference");
    }

    @Override
    public final void setLastTime(String target, long time) {
        putLong(buildKey(target, "last_time"), time);
    }

    @Override
    public int compare(OnlineConfig left, OnlineConfig right) {
        return StringUtils.compare(left.getCode(), right.getCode());
    }

    protected final String buildKey(String target, String key) {
        // For target "main" and app version 42, the last-time key is "main_last_time_42".
        return target + "_" + key + "_" + appVersion;
    }

    protected long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    @Override
    public int getVersionLimit(String target, OnlineConfig info, boolean save) {
        String limitKey = buildKey(target, "version_limit");
        // A stored nonzero limit wins over the config passed in. Once saved, the choice holds for
        // this app version even if a later config drops the range.
        int limit = getInt(limitKey, 0);
        if (limit != 0) return limit;

        // Ranges are checked in list order, and the first range that contains the version and has
        // a known strategy decides. "keep-assets" gives 1 and "keep-sdcard" gives 2. With no match
        // the result stays 0 and nothing is saved.
        for (OnlineConfig.Limit l : info.getLimits()) {
            if (appVersion >= l.minAppVersion && appVersion <= l.maxAppVersion) {
                if ("keep-assets".equals(l.strategy)) {
                    limit = 1;
                    break;
                } else if ("keep-sdcard".equals(l.strategy)) {
                    limit = 2;
                    break;
                }
            }
        }
        if (save && limit != 0) {
            putInt(buildKey(target, "version_limit"), limit);
        }
        return limit;
    }

    protected int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    @Override
    public boolean isExpired(String target, OnlineConfig info) {
        long time = getLong(buildKey(target, "last_time"), 0L);
        // With no recorded time the stored value defaults to 0, so the config counts as expired.
        // The interval is in hours: 48 gives 48*3600*1000 = 172800000 ms. The product becomes long
        // only at the final 1000L factor.
        return System.currentTimeMillis() - time > info.getInterval() * 3600 * 1000L;
    }

    protected void putLong(String key, long value) {
        preferences.putLong(key, value);
    }

    protected void putInt(String key, int value) {
        preferences.putInt(key, value);
    }
}
