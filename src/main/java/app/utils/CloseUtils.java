/*
 * Closes any number of Closeables in one call, skipping nulls and swallowing each close failure.
 * One bad item therefore never stops the later ones from being released.
 */
package app.utils;

import java.io.Closeable;

/**
 * Closing of cursors, databases and streams.
 */
public class CloseUtils {

    /**
     * Closes each non-null item in order; a failure to close one is ignored and the rest are still
     * closed.
     */
    public static void closeQuietly(Closeable... items) {
        // A null array, as from an explicit null argument, is accepted and does nothing.
        if (items == null) {
            return;
        }
        for (Closeable item : items) {
            if (item == null) {
                continue;
            }
            try {
                item.close();
            } catch (Exception ignored) {
                // nothing to do: the item is released either way
            }
        }
    }
}
