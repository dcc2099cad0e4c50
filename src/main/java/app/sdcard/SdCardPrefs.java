/*
 * Stores an SD-card storage switch and an external SD card URI in the app's private shared
 * preferences, through a lazily created singleton. Reads default to false and an empty string, and
 * writes use apply(), so they are saved asynchronously.
 */
package app.sdcard;

import android.content.Context;
import android.content.SharedPreferences;

import app.utils.ActivityLifecycleMonitor;

public class SdCardPrefs {

    private static SdCardPrefs instance;
    private final SharedPreferences prefs;

    private SdCardPrefs() {
        prefs = ActivityLifecycleMonitor.getInstance().getApplication()
                .getSharedPreferences("ijs_sp_data", Context.MODE_PRIVATE);
    }

    /**
     * Created on first call from the Application held by ActivityLifecycleMonitor.
     */
    public static SdCardPrefs getInstance() {
        if (instance == null) {
            synchronized (SdCardPrefs.class) {
                if (instance == null) {
                    instance = new SdCardPrefs();
                }
            }
        }
        return instance;
    }

    public boolean isSdStorageEnabled() {
        return prefs.getBoolean("sd_storage_enable", false);
    }

    public void setSdStorageEnabled(boolean enabled) {
        prefs.edit().putBoolean("sd_storage_enable", enabled).apply();
    }

    public String getExternalSdcardUri() {
        return prefs.getString("external_sdcard_uri", "");
    }

    public void setExternalSdcardUri(String uri) {
        prefs.edit().putString("external_sdcard_uri", uri).apply();
    }
}
