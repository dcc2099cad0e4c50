/*
 * Base class for stream parsers, turning any parse failure into a logged null result.
 */
package app.loader;

import java.io.InputStream;

import app.utils.Logger;

/**
 * Reads one resource (such as the online config) from a stream.
 *
 * @param <T> the resource
 */
public abstract class StreamParser<T> {

    /**
     * Reads the resource; null when the stream is empty or cannot be read, in which case the
     * caller keeps its defaults.
     */
    public final T read(InputStream inputStream) {
        try {
            // Any exception thrown by parse is caught here, so callers see null rather than an
            // exception.
            return parse(inputStream);
        } catch (Exception e) {
            Logger.error("StreamParser", e);
            return null;
        }
    }

    protected abstract T parse(InputStream inputStream) throws Exception;
}
