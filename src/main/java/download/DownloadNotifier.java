/*
 * Keeps one shared listener list, guarded by its own lock, and turns each progress, completion or
 * end report into a task on the main looper. The report methods may be called from any thread.
 * Each posted task copies the list when it runs and calls every listener in registration order, so
 * listeners only ever run on the main thread.
 */
package download;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.download.DownloadListener2;

/**
 * Tells the registered listeners, on the main thread, how the theme downloads go. Listeners are
 * named by the URL of the download.
 */
public final class DownloadNotifier {

    private static final List<DownloadListener2> LISTENERS = new ArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private DownloadNotifier() {
    }

    public static void addListener(DownloadListener2 listener) {
        synchronized (LISTENERS) {
            // Null and an already registered listener (by equals) are ignored, so no listener
            // hears a report twice.
            if (listener != null && !LISTENERS.contains(listener)) {
                LISTENERS.add(listener);
            }
        }
    }

    public static void removeListener(DownloadListener2 listener) {
        synchronized (LISTENERS) {
            LISTENERS.remove(listener);
        }
    }

    /** Whether the listener is registered (and so already hears every download). */
    public static boolean contains(DownloadListener2 listener) {
        synchronized (LISTENERS) {
            return LISTENERS.contains(listener);
        }
    }

    public static void notifyProgress(String url, long current, long total) {
        // Posted even when called on the main thread, so delivery always comes later and never
        // inside the caller's own call.
        MAIN.post(() -> {
            for (DownloadListener2 listener : snapshot()) {
                listener.onProgress(url, current, total);
            }
        });
    }

    public static void notifyComplete(String url) {
        MAIN.post(() -> {
            for (DownloadListener2 listener : snapshot()) {
                listener.onComplete(url);
            }
        });
    }

    /** The end of a download: code 0 succeeded, 1 failed. */
    public static void notifyError(String url, int code) {
        MAIN.post(() -> {
            for (DownloadListener2 listener : snapshot()) {
                listener.onError(url, code);
            }
        });
    }

    /**
     * Copied under the lock when the task runs. A listener may then add or remove listeners from
     * its callback without breaking the loop, and one registered after a report was posted but
     * before it ran still receives it.
     */
    private static List<DownloadListener2> snapshot() {
        synchronized (LISTENERS) {
            return new ArrayList<>(LISTENERS);
        }
    }
}
