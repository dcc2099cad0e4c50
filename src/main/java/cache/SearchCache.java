/*
 * Keeps fetched suggestions in a small least-recently-used map shared by the whole process. A
 * caller reads the generation counter before a request and compares it afterwards, which drops
 * answers that arrive after a flush. All methods synchronize on the class.
 */
package cache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The search suggestions already fetched, by engine and text, for the time the search screen is
 * open. {@link #flush()} empties it and makes the answers still on their way be dropped.
 */
public final class SearchCache {
    private static final int MAX_ENTRIES = 50;

    /**
     * Access order (true) moves an entry to the end on every get, so removeEldestEntry drops the
     * least recently used key once a put makes the size 51.
     */
    private static final Map<String, List<String>> ENTRIES = new LinkedHashMap<String, List<String>>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, List<String>> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    private static int generation;

    private SearchCache() {
    }

    /** The suggestions kept for the key, or null. */
    public static synchronized List<String> get(String key) {
        List<String> words = ENTRIES.get(key);
        // Returns a copy, so callers cannot change the cached list.
        return words == null ? null : new ArrayList<>(words);
    }

    public static synchronized void put(String key, List<String> words) {
        // Stores a copy, so later changes to the caller's list do not reach the cache; a null list
        // throws.
        ENTRIES.put(key, new ArrayList<>(words));
    }

    /** Changes on every {@link #flush()}; an answer asked for under an older value is dropped. */
    public static synchronized int generation() {
        return generation;
    }

    /** Forgets every kept suggestion and the answers still on their way. */
    public static synchronized void flush() {
        ENTRIES.clear();
        // Raising the counter makes any generation value read before this flush stale.
        generation++;
    }
}
