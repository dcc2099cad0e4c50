/*
 * Wraps android.util.Log behind one mutable switch. Debug and info calls check enabled on each
 * call, so flipping it takes effect at once. The error overloads write regardless, using
 * DEFAULT_TAG when no tag is given.
 */
package app.utils;

import android.util.Log;

/**
 * The app's log switch and log calls. Debug-level output ({@link #log}, {@link #d},
 * {@link #info}) goes to logcat only while {@link #enabled} is on; errors are always written.
 * The application turns {@link #enabled} off at start.
 */
public final class Logger {
    private static final String DEFAULT_TAG = "Logger";

    /** Runtime switch for debug output; the application sets it at start. */
    public static boolean enabled = false;
    /** Build-time debug flag read by callers to skip debug-only work. */
    public static final boolean DEBUG = false;

    private Logger() {
    }

    public static void log(String tag, String message) {
        if (enabled) {
            // String.valueOf turns a null message into "null" before it reaches Log.
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void d(String tag, Throwable e) {
        if (enabled) {
            // The throwable's text is the message, and its stack trace is attached.
            Log.d(tag, String.valueOf(e), e);
        }
    }

    public static void info(String tag, String message) {
        if (enabled) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void error(String tag, String message) {
        // Not gated by enabled, so errors still appear when debug output is off.
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void error(String message) {
        Log.e(DEFAULT_TAG, String.valueOf(message));
    }
}
