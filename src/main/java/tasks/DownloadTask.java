/*
 * A Runnable for a background thread. run tries a HEAD request, falls back to GET when HEAD gives
 * no positive length, and posts the final value to the listener through MainThreadHandler.
 * readLength opens and disconnects a new connection each time, so the two requests share nothing.
 */
package tasks;

import java.net.HttpURLConnection;
import java.net.URL;

import app.utils.MainThreadHandler;

/**
 * Asks the server for the size of a file (a HEAD request, then a GET that reads only the headers
 * if HEAD gives none) and hands the size, or -1, to the listener on the main thread.
 */
public class DownloadTask implements Runnable {
    private final String url;
    private final ProgressListener listener;

    public DownloadTask(String url, ProgressListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        long size = readLength("HEAD");
        // Zero is retried as well as -1; if GET also gives no length, the listener receives
        // whatever GET returned (-1 or 0).
        if (size <= 0) {
            size = readLength("GET");
        }
        final long result = size;
        if (listener != null) {
            MainThreadHandler.getInstance().post(() -> listener.onFileSize(result));
        }
    }

    private long readLength(String method) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setInstanceFollowRedirects(true);
            connection.connect();
            // Any status outside 200–299 counts as unknown. Redirects are followed before this
            // check.
            if (connection.getResponseCode() / 100 != 2) {
                return -1L;
            }
            // -1 when the server sends no Content-Length. For GET, the connection is closed in
            // finally without reading the body.
            return connection.getContentLengthLong();
        } catch (Exception e) {
            return -1L;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Receives the size in bytes (-1 when unknown). Implement either method.
     */
    public interface ProgressListener {
        /**
         * By default this forwards to onProgress, so an implementer can override either one; if
         * neither is overridden, the size is dropped.
         */
        default void onFileSize(long bytes) {
            onProgress(bytes);
        }

        default void onProgress(long size) {
        }
    }
}
