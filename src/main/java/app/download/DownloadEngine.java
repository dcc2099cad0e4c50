/*
 * Contract for the download engine: queueing and starting requests, per-id cancel, removal and
 * priority, bulk pause and cancel, and sending progress, completion and errors to registered
 * listeners.
 */
package app.download;

public interface DownloadEngine {
    void reportProgress(String id, long downloaded, long total);

    void addListener(DownloadListener2 listener);

    void notifyComplete(String id);

    void notifyError(String id, int retryCount);

    void cancel(String id);

    void removeListener(DownloadListener2 listener);

    void cancelAll();

    void updateProgress(String id, long downloaded, long total);

    void start(DownloadRequest request);

    void setPriority(String id, int pri);

    int enqueue(String id, String url, UrlMapper mapper);

    void remove(String id);

    void pauseAll();
}
