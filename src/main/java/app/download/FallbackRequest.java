package app.download;

/**
 * A request the engine starts in place of one that failed after all its retries
 * ({@link DownloadRequest#getFallback()}).
 */
public abstract class FallbackRequest extends DownloadRequest {
}
