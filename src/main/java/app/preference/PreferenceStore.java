/*
 * Wraps one private SharedPreferences file, opened on first use through the application held by
 * ActivityLifecycleMonitor. Each typed put makes its own edit and applies it asynchronously.
 * getInstance shares a single store named preference_store, while each constructor call with a
 * name gives an independent store. registerKeys and putAll both go through putValue, which picks
 * the typed put from the runtime class of the value.
 */
package app.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.Set;

import app.utils.ActivityLifecycleMonitor;

/**
 * Typed access to one SharedPreferences file. {@link #getInstance()} is the app's own store, which
 * holds the theme and night mode keys; the other stores are opened by name.
 */
public class PreferenceStore {

    /** Night mode on or off (boolean). */
    public static final String KEY_NIGHT_MODE = "KEY_NIGHT_MODE";
    /** Name of the chosen skin or wallpaper (String). */
    public static final String KEY_STYLE_NAME = "KEY_STYLE_NAME";
    /** Index of the chosen colour, 999 for a custom skin (int). */
    public static final String KEY_COLOR_INDEX = "KEY_COLOR_INDEX";
    /** Address of the online theme list (String); empty means no online themes. */
    public static final String KEY_THEME_SERVER_URL = "KEY_THEME_SERVER_URL";
    /** Prefix of the per-theme "dark icons" flag of the online theme screens (boolean). */
    public static final String KEY_DARK_ICONS_PREFIX = "KEY_DARK_ICONS_";

    private static final String DEFAULT_NAME = "preference_store";
    /**
     * Double-checked locking. volatile makes a fully built store visible to threads that never
     * take the lock.
     */
    private static volatile PreferenceStore instance;

    private final String name;
    private SharedPreferences prefs;

    public PreferenceStore(String name) {
        this.name = name;
    }

    public static PreferenceStore getInstance() {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore(DEFAULT_NAME);
                }
            }
        }
        return instance;
    }

    /**
     * Opened on first use, so a store may be created before the application is known.
     */
    private SharedPreferences prefs() {
        // The application must be available at the first read or write, not at construction.
        if (prefs == null) {
            prefs = ActivityLifecycleMonitor.getInstance().getApplication()
                    .getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Keys this store took over from the default preferences: a value still found there and not
     * yet here is moved into this store once.
     */
    public void registerKeys(String... keys) {
        // The source is the app's default preferences file. One editor per file gathers every
        // move, so each file is written at most once.
        SharedPreferences old = PreferenceManager.getDefaultSharedPreferences(ActivityLifecycleMonitor.getInstance().getApplication());
        SharedPreferences.Editor from = old.edit();
        SharedPreferences.Editor to = prefs().edit();
        boolean moved = false;
        for (String key : keys) {
            // A key that already exists here keeps its value and is also left in the old file, so
            // a move never overwrites newer data. For example, KEY_NIGHT_MODE true in the old file
            // and absent here is copied over and then removed there.
            if (old.contains(key) && !prefs().contains(key)) {
                // The boxed value from getAll decides the typed put, so an Integer stays an int.
                putValue(to, key, old.getAll().get(key));
                from.remove(key);
                moved = true;
            }
        }
        // When nothing moved, nothing is applied, so repeat calls write nothing. The copy is
        // applied before the removal.
        if (moved) {
            to.apply();
            from.apply();
        }
    }

    public boolean contains(String key) {
        return prefs().contains(key);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Writes every entry in one edit. Boolean, Integer, Long, Float, String and String set values
     * are stored as such, any other value as its string form, and a null value removes the key.
     */
    public void putAll(Map<String, ?> values) {
        // One editor and one apply for the whole map, so all entries are committed together.
        SharedPreferences.Editor editor = prefs().edit();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            putValue(editor, entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    private static void putValue(SharedPreferences.Editor editor, String key, Object value) {
        // A null value deletes the key. A Set is cast unchecked and is assumed to hold Strings.
        // Anything unmatched falls through to toString, so a Double 1.5 becomes the String "1.5"
        // and must be read back with getString.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, value.toString());
        }
    }
}
