/*
 * Holds one record's values in a string-keyed map. Putting an existing key again replaces its
 * value, and close empties the record.
 */
package app.weather.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One weather record read from prisario_weather.db (the current weather or one forecast day):
 * its values as strings, by the keys WeatherDatabase writes ("tempC", "weatherCode", "date" ...).
 */
public class WeatherData {
    /**
     * A HashMap also accepts a null key or value, so a null from get can mean either that no value
     * was stored or that null itself was stored.
     */
    private final Map<String, String> values = new HashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    /** The value of the key, or null when the record has none. */
    public String get(String key) {
        return values.get(key);
    }

    /** Drops the values once the record is no longer shown. */
    public void close() {
        // After close, get returns null for every key until new values are put.
        values.clear();
    }
}
