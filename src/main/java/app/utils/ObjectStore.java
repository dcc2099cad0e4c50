/*
 * Keeps a process-wide map from key to object. put and get are synchronized on the class, so
 * screens on different threads see one consistent map. The store lives only as long as the
 * process. The PendingIntent helpers only compute flag values and share no state with the map.
 */
package app.utils;

import android.app.PendingIntent;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects from one screen to the next inside the process, by key, where an Intent extra
 * would need them to be parcelable. Also holds the flags for the app's PendingIntents.
 */
public final class ObjectStore {
    /**
     * A HashMap, so a null key is a valid key of its own.
     */
    private static final Map<String, Object> STORE = new HashMap<>();

    private ObjectStore() {
    }

    /** Stores the value under the key, replacing what was there (a null value removes it). */
    public static synchronized void put(String key, Object value) {
        // A null value is never stored, so get returning null always means the key is absent.
        if (value == null) {
            STORE.remove(key);
        } else {
            STORE.put(key, value);
        }
    }

    /**
     * The value stored under the key, or null.
     *
     * @param removeAfterGet whether the value leaves the store as it is read
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(String key, boolean removeAfterGet) {
        // With removeAfterGet true, a value can be read only once. The cast is unchecked, so a
        // wrong T fails with ClassCastException where the caller assigns the result.
        return (T) (removeAfterGet ? STORE.remove(key) : STORE.get(key));
    }

    /** {@link PendingIntent#FLAG_UPDATE_CURRENT} with the mutability flag the system asks for. */
    public static int getPendingIntentFlags() {
        return getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The flags with {@link PendingIntent#FLAG_MUTABLE} added from API 31 on, where a PendingIntent
     * must state its mutability (mutable, so fill-in intents of list widgets still apply).
     */
    public static int getPendingIntentFlags(int flags) {
        // Below API 31 the flags are returned unchanged, since FLAG_MUTABLE is not known there.
        return Build.VERSION.SDK_INT >= 31 ? flags | PendingIntent.FLAG_MUTABLE : flags;
    }
}
