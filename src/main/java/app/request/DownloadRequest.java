/*
 * The URL, timeouts and retry count are fixed at construction. Only the header map changes
 * afterwards, filled through chained addHeader calls.
 */
package app.request;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One file download's HTTP request: the URL, the headers to send, and the connection settings and
 * retry count taken from {@link app.http.DownloadRequestFactory}.
 */
public class DownloadRequest {
    private final String url;
    /**
     * Headers keep the order in which each name was first added.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final long connectTimeoutMillis;
    private final long readTimeoutMillis;
    private final int maxRetry;

    public DownloadRequest(String url, long connectTimeoutMillis, long readTimeoutMillis, int maxRetry) {
        // Values are stored as given; timeouts are in milliseconds.
        this.url = url;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.maxRetry = maxRetry;
    }

    /**
     * A header added again under the same name replaces the earlier value.
     */
    public DownloadRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        // The view is read-only but live, so headers added later still show through an earlier
        // returned map.
        return Collections.unmodifiableMap(headers);
    }

    public long getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    public long getReadTimeoutMillis() {
        return readTimeoutMillis;
    }

    /**
     * How many times a failed transfer is tried again.
     */
    public int getMaxRetry() {
        return maxRetry;
    }
}
