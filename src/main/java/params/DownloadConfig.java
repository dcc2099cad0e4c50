/*
 * Constant holder with no instances; the two values are passed together to the retry setup of the
 * download request.
 */
package params;

/**
 * Retry settings of the Wi-Fi speed test download (WifiScanActivity), handed to
 * {@link app.download.DownloadRequestBuilder#configureRetry(int, String)}.
 */
public final class DownloadConfig {
    /** Retries after a failed transfer. */
    public static final int RETRY_COUNT = 2;
    /** Second argument of configureRetry: the request's url, kept apart from its source URL. */
    public static final String RETRY_DELAY = "";

    private DownloadConfig() {
    }
}
