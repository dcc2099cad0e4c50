/*
 * Reads an InputStream to its end and returns its bytes as one UTF-8 string. The stream is closed
 * on every path, and a read failure is logged and becomes null, so callers have only a null result
 * to check.
 */
package app.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads streams into text.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * The stream's whole content as UTF-8 text; null when it cannot be read. The stream is closed.
     */
    public static String read(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        // The try-with-resources closes the caller's stream whether the loop ends normally, read
        // throws or close itself throws.
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The bytes are decoded once, after the loop. A multi-byte UTF-8 character split
            // across two reads of up to 8192 bytes therefore stays whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error("StreamUtils", e);
            return null;
        }
    }
}
