/*
 * Wraps the private SharedPreferences file "weather_sp" in a lazily created singleton that reads
 * ints and strings and writes ints.
 */
package app.weather;

import android.content.Context;
import android.content.SharedPreferences;

import app.utils.ActivityLifecycleMonitor;

public class WeatherPrefs {
    /**
     * Resolved when the singleton is built, so ActivityLifecycleMonitor must already hold the
     * Application by then.
     */
    private SharedPreferences prefs = ActivityLifecycleMonitor.getInstance().getApplication().getSharedPreferences("weather_sp", Context.MODE_PRIVATE);

    private WeatherPrefs() {

    }

    private static volatile WeatherPrefs instance = null;

    /**
     * Double-checked locking on the volatile field yields one shared instance.
     */
    public static WeatherPrefs getInstance() {
        if (instance == null) {
            synchronized (WeatherPrefs.class) {
                if (instance == null) {
                    instance = new WeatherPrefs();
                }
            }
        }
        return instance;
    }


    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply() writes to disk asynchronously, but getInt sees the new value at once.
        prefs.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

}
