/*
 * Static helpers for comparison, blank checks, digit counting and parsing that accept null instead
 * of throwing. Each method stands alone and keeps no state.
 */
package app.utils;

import android.text.TextUtils;

/**
 * Null-safe string and object comparisons and number parsing.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** True when both are null or equal. */
    public static boolean isEqual(Object a, Object b) {
        // equals is called only on a non-null a, so a.equals receives b even when b is null.
        return a == null ? b == null : a.equals(b);
    }

    /** True when both are null or equal. */
    public static boolean equals(String a, String b) {
        return isEqual(a, b);
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String s) {
        // trim strips only characters up to U+0020. Tabs and newlines count as blank, but a
        // non-breaking space does not.
        return s == null || s.trim().isEmpty();
    }

    /** The number of decimal digits in the text (0 for null). */
    public static int countDigits(String s) {
        if (s == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            // Character.isDigit also accepts non-ASCII decimal digits; "a1b22" gives 3.
            if (Character.isDigit(s.charAt(i))) {
                count++;
            }
        }
        return count;
    }

    /** The text as an int, or {@code defaultValue} when it is missing or not a number. */
    public static int parseInt(String s, int defaultValue) {
        if (TextUtils.isEmpty(s)) {
            return defaultValue;
        }
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42. "4.2" and values beyond the int
            // range such as "99999999999" throw here and give defaultValue.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Orders version codes: numbers compare by value, anything else by text; null comes first.
     */
    public static int compare(String a, String b) {
        if (a == null || b == null) {
            // One null: the null side sorts first; both null compare equal.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        try {
            // Numeric order applies only when both sides parse as long: "10" against "9" is
            // positive, while text order would put "10" first.
            return Long.compare(Long.parseLong(a.trim()), Long.parseLong(b.trim()));
        } catch (NumberFormatException e) {
            // Falls back to plain text order on the untrimmed strings: "10" against "9a" compares
            // '1' with '9' and is negative.
            return a.compareTo(b);
        }
    }
}
