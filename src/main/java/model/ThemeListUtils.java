/*
 * Static, null-safe emptiness check for any list; the private constructor stops instances.
 */
package model;

import java.util.List;

/**
 * Checks on theme lists.
 */
public final class ThemeListUtils {

    private ThemeListUtils() {
    }

    /** A null or empty list. */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
