/*
 * Turns a JSON stream into an OnlineConfig for the stream-based loader it extends. It reads the
 * whole stream into a string and takes the code and interval with defaults. It keeps only limit
 * entries whose strategy is one of the two keep strategies that the cache policy maps to a number.
 */
package app.config;

import android.text.TextUtils;

import app.loader.StreamParser;
import app.utils.ActivityLifecycleMonitor;
import app.utils.Logger;
import app.utils.StreamUtils;
import app.utils.StringUtils;
import app.utils.ToastUtil;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OnlineConfigParser extends StreamParser<OnlineConfig> {
    private boolean isKeepStrategy(String strategy) {
        return "keep-assets".equals(strategy) || "keep-sdcard".equals(strategy);
    }

    @Override
    protected OnlineConfig parse(InputStream inputStream) throws JSONException {
        String str = StreamUtils.read(inputStream);
        // An empty stream yields null rather than an empty config. Malformed JSON, or a limits
        // element that is not an object, throws JSONException to the caller.
        if (TextUtils.isEmpty(str)) return null;

        JSONObject json = new JSONObject(str);
        OnlineConfig info = new OnlineConfig();
        // A missing code defaults to "100". In debug builds, a code not ending in "00" shows a
        // toast, because codes are expected to rise in steps of 100.
        info.setCode(json.optString("code", "100"));
        if (Logger.DEBUG && !info.getCode().endsWith("00")) {
            ToastUtil.show(ActivityLifecycleMonitor.getInstance().getApplication(), "配置表版本号不规范，请按100递增");
        }
        // The interval is read as a string and parsed, with 48 hours as the default.
        info.setInterval(StringUtils.parseInt(json.optString("interval"), 48));

        JSONArray limitArr = json.optJSONArray("limits");
        if (limitArr != null) {
            for (int i = 0; i < limitArr.length(); i++) {
                JSONObject limitObj = limitArr.getJSONObject(i);
                String strategy = limitObj.optString("strategy");
                if (isKeepStrategy(strategy)) {
                    // A single appVersion becomes a range of just that version and takes
                    // precedence over min and max. A range needs maxAppVersion to be present; a
                    // missing minAppVersion then defaults to 0, covering every version up to the
                    // max. Entries with neither key are dropped.
                    if (limitObj.has("appVersion")) {
                        int version = limitObj.optInt("appVersion", 0);
                        info.getLimits().add(new OnlineConfig.Limit(version, version, strategy));
                    } else if (limitObj.has("maxAppVersion")) {
                        int minVersion = limitObj.optInt("minAppVersion", 0);
                        int maxVersion = limitObj.optInt("maxAppVersion", 0);
                        info.getLimits().add(new OnlineConfig.Limit(minVersion, maxVersion, strategy));
                    }
                }
            }
        }
        return info;
    }
}
