/*
 * Formats a byte rate by dividing by 1024 until it is below 1024 or the unit is GB/s. Bytes are
 * shown whole and larger units with one decimal, for example 1536 gives 1.5 KB/s.
 */
package app.format;

import java.util.Locale;

/**
 * The speed text of a running download, such as "850 B/s", "12.4 KB/s" or "3.1 MB/s".
 */
public final class DownloadStatusText {

    private static final String[] UNITS = {"B/s", "KB/s", "MB/s", "GB/s"};

    private DownloadStatusText() {
    }

    /** Bytes per second as text, in steps of 1024. */
    public static String format(long bytesPerSecond) {
        // Negative rates show as 0 B/s.
        double value = Math.max(0, bytesPerSecond);
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        if (unit == 0) {
            return (long) value + " " + UNITS[0];
        }
        // Locale.US keeps the decimal point a dot on every device.
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }
}
