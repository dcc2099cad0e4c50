package common;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps objects in memory for the life of the process, by key. Screens park their loaded lists
 * and selections here in onSaveInstanceState and take them back when they are created again, so
 * large lists need not go through a Bundle.
 */
public final class SessionStore {
    private static final Map<String, Object> values = new HashMap<>();

    private SessionStore() {
    }

    public static void put(String key, Object value) {
        synchronized (values) {
            values.put(key, value);
        }
    }

    /**
     * Returns the object kept under key, or null. With remove set the entry is dropped, so a
     * second get returns null.
     */
    public static Object get(String key, boolean remove) {
        synchronized (values) {
            return remove ? values.remove(key) : values.get(key);
        }
    }
}
