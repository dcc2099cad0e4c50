/*
 * Static access to a single DefaultDownloadEngine that is created on first need; every call
 * forwards to it.
 */
package app.download;

import app.download.impl.DefaultDownloadEngine;

public class DownloadManager {

    /**
     * Volatile so the double-checked locking in getEngine publishes a fully built engine to other
     * threads.
     */
    private static volatile DownloadEngine engine;

    public static void addListener(DownloadListener2 listener) {
        getEngine().addListener(listener);
    }

    public static void cancelAll() {
        // cancelAll and pauseAll skip the call when no engine exists, so stopping never creates an
        // engine.
        if (engine != null) {
            getEngine().cancelAll();
        }
    }

    public static DownloadEngine getEngine(){
        if (engine == null) {
            synchronized (DownloadManager.class) {
                if (engine == null) {
                    engine = new DefaultDownloadEngine();
                }
            }
        }
        return engine;
    }

    public static int enqueue(String url, UrlMapper mapper) {
        // The URL serves as both the download id and the address.
        return getEngine().enqueue(url, url, mapper);
    }

    public static void start(DownloadRequest request) {
        getEngine().start(request);
    }

    public static void pauseAll() {
        if (engine != null) {
            getEngine().pauseAll();
        }
    }

    public static void removeListener(DownloadListener2 listener) {
        getEngine().removeListener(listener);
    }
}
