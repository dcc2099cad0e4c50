/*
 * Receives progress, completion and error events, each for one download key.
 */
package app.download;

public interface DownloadListener2 {
    void onComplete(String key);

    void onError(String key, int retryCount);

    void onProgress(String key, long downloaded, long total);
}
