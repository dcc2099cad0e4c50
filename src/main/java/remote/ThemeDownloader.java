/*
 * Each download runs on its own thread, writes to a ".tmp" file beside the target and then renames
 * it into place, so getState reports STATE_DOWNLOADED only once the file has been moved. A shared
 * set of running URLs, locked on itself, stops a second download of the same URL and lets getState
 * report STATE_DOWNLOADING. DownloadNotifier is called from the worker thread. A listener not
 * registered there gets the same events posted to the main thread. The order is progress,
 * complete, then end.
 */
package remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import app.download.DownloadListener2;
import app.utils.ActivityLifecycleMonitor;
import download.DownloadNotifier;

/**
 * Downloads the picture of an online theme into the app's files ({@link #getFile}). Progress goes
 * to the listeners of {@link DownloadNotifier}: onProgress while loading, onComplete once the
 * bytes are in, then onError with 0 (stored) or 1 (failed) as the end.
 */
public final class ThemeDownloader {

    /** Not on the device. */
    public static final int STATE_NONE = 0;
    /** Being downloaded. */
    public static final int STATE_DOWNLOADING = 2;
    /** Downloaded: the file is on the device. */
    public static final int STATE_DOWNLOADED = 3;

    /**
     * URLs with a download in flight; every access is synchronized on the set itself.
     */
    private static final Set<String> RUNNING = new HashSet<>();
    /**
     * Main-thread handler that delivers callbacks to the extra listener.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThemeDownloader() {
    }

    /** Where the picture of the theme at this URL is kept. */
    public static File getFile(String url) {
        Context context = ActivityLifecycleMonitor.getInstance().getApplication();
        File dir = new File(context.getFilesDir(), "skin/online");
        // The file name joins the URL's hash in hex and its length; a hash of 255 and a
        // 40-character URL give "ff_40". Two URLs share a file only if both values match.
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    public static int getState(String url) {
        if (url == null) {
            return STATE_NONE;
        }
        // A download in flight reports STATE_DOWNLOADING even when a file from an earlier download
        // exists; the file check runs outside the lock.
        synchronized (RUNNING) {
            if (RUNNING.contains(url)) {
                return STATE_DOWNLOADING;
            }
        }
        return getFile(url).exists() ? STATE_DOWNLOADED : STATE_NONE;
    }

    /**
     * Starts the download unless it runs already. The listener hears it too when it is not
     * registered with DownloadNotifier.
     */
    public static void download(String url, DownloadListener2 listener) {
        if (url == null) {
            return;
        }
        synchronized (RUNNING) {
            // add returns false when the URL is already in the set, so a second caller returns at
            // once and its listener hears nothing from this call.
            if (!RUNNING.add(url)) {
                return;
            }
        }
        // A listener already registered with DownloadNotifier is left out here, so it does not get
        // every event twice.
        DownloadListener2 extra = DownloadNotifier.contains(listener) ? null : listener;
        new Thread(() -> {
            boolean ok = false;
            File target = getFile(url);
            File temp = new File(target.getPath() + ".tmp");
            HttpURLConnection connection = null;
            try {
                File dir = target.getParentFile();
                // Creates the skin/online folder under the files directory on first use; if that
                // fails, the download ends with code 1.
                if (dir != null && !dir.exists() && !dir.mkdirs()) {
                    throw new IOException("Cannot create " + dir);
                }
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                // Any response code other than 200 ends the download as a failure.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                // Length from the response header, or -1 when unknown; then no progress events are
                // sent.
                long total = connection.getContentLengthLong();
                long current = 0;
                long lastNotified = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[16384];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        current += read;
                        // Reports about every 1% of the total. Example: a total of 1,000,000 bytes
                        // gives a step of 10,000, so a full 16,384-byte read notifies. Totals
                        // under 100 give a step of 0, so every read notifies.
                        if (total > 0 && current - lastNotified >= total / 100) {
                            lastNotified = current;
                            progress(extra, url, current, total);
                        }
                    }
                }
                // complete is sent once all the bytes are written and before the rename, so the
                // end code, not complete, tells whether the file is in place.
                complete(extra, url);
                // The rename moves the finished temp file into place; if it fails, ok stays false
                // and the temp file is deleted.
                ok = temp.renameTo(target);
            } catch (Exception e) {
                ok = false;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                // On any failure the partial temp file is removed, so the next attempt starts from
                // an empty file.
                if (!ok) {
                    temp.delete();
                }
                // The URL leaves the running set before end is sent, so getState no longer reports
                // STATE_DOWNLOADING when end is delivered.
                synchronized (RUNNING) {
                    RUNNING.remove(url);
                }
                // The end code is 0 when the file is stored and 1 on any failure, as the class
                // comment says.
                end(extra, url, ok ? 0 : 1);
            }
        }, "ThemeDownloader").start();
    }

    private static void progress(DownloadListener2 extra, String url, long current, long total) {
        DownloadNotifier.notifyProgress(url, current, total);
        if (extra != null) {
            MAIN.post(() -> extra.onProgress(url, current, total));
        }
    }

    private static void complete(DownloadListener2 extra, String url) {
        DownloadNotifier.notifyComplete(url);
        if (extra != null) {
            MAIN.post(() -> extra.onComplete(url));
        }
    }

    private static void end(DownloadListener2 extra, String url, int code) {
        DownloadNotifier.notifyError(url, code);
        if (extra != null) {
            MAIN.post(() -> extra.onError(url, code));
        }
    }
}
