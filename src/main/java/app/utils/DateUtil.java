/*
 * Formats and parses date text with SimpleDateFormat, building a new formatter on every call
 * rather than sharing one. It also keeps a single process-wide stopwatch start time: startTiming
 * sets it, and endTiming logs the elapsed milliseconds against it.
 */
package app.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts and a simple stopwatch for debug timing.
 */
public final class DateUtil {
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";
    /**
     * Shared by all callers, so a second startTiming overwrites the first.
     */
    private static long timingStart;

    private DateUtil() {
    }

    /** The time formatted with the pattern, or "yyyy-MM-dd HH:mm" when the pattern is null. */
    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern, Locale.getDefault())
                .format(new Date(time));
    }

    /** The current time as "yyyyMMdd_HHmmss", usable in a file name. */
    public static String currentTimeText() {
        // The pattern has no separators that file systems reject, so the text can go straight into
        // a file name.
        return formatDate(System.currentTimeMillis(), "yyyyMMdd_HHmmss");
    }

    /**
     * The short weekday name ("Mon") of a "yyyy-MM-dd" date; the text itself when it cannot be
     * read.
     */
    public static String weekDay(String date) {
        if (date == null) {
            return "";
        }
        try {
            // Parsing uses Locale.US so the digits are read the same way whatever the device
            // language. DateFormat.parse reads from the start of the text, so trailing characters
            // after the date are ignored.
            Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            // The weekday name is formatted in the device locale, so it is "Mon" only in English
            // locales.
            return new SimpleDateFormat("EEE", Locale.getDefault()).format(day);
        } catch (ParseException e) {
            return date;
        }
    }

    /** Starts the stopwatch read by {@link #endTiming}. */
    public static void startTiming() {
        timingStart = System.currentTimeMillis();
    }

    /** Logs the time since {@link #startTiming} under the label. */
    public static void endTiming(String label) {
        // endTiming can be called several times against one start, each time logging the total
        // elapsed since that start.
        Log.d("DateUtil", label + ": " + (System.currentTimeMillis() - timingStart) + " ms");
    }
}
