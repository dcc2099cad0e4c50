/*
 * Holds the process-wide download settings in one singleton. The Application sets them once
 * through chained setters, and each get call reads the current client timeouts and retry count
 * into a new request. Later changes affect only requests made afterwards.
 */
package app.http;

import android.content.Context;

import app.request.DownloadRequest;
import http.HttpClientConfig;

/**
 * Makes the downloader's requests with the HTTP settings and retry count the Application sets at
 * start.
 */
public class DownloadRequestFactory {
    private static final DownloadRequestFactory INSTANCE = new DownloadRequestFactory();

    private Context context;
    /**
     * Built from default builder settings, so requests work before setHttpClient is called.
     */
    private HttpClientConfig httpClient = new HttpClientConfig.Builder().build();
    /**
     * Zero until setMaxRetry is called.
     */
    private int maxRetry;

    private DownloadRequestFactory() {
    }

    public static DownloadRequestFactory getInstance() {
        return INSTANCE;
    }

    /**
     * A GET request of the URL with the current settings.
     */
    public static DownloadRequest get(String url) {
        DownloadRequestFactory factory = getInstance();
        HttpClientConfig client = factory.httpClient;
        // Settings are read at call time, not stored in the factory per request.
        return new DownloadRequest(url, client.getConnectTimeoutMillis(), client.getReadTimeoutMillis(), factory.maxRetry);
    }

    /**
     * Keeps the application context, unless one was set already.
     */
    public void init(Context context) {
        // The first context wins; later init calls are ignored, while setContext always replaces
        // it.
        if (this.context == null) {
            setContext(context);
        }
    }

    public DownloadRequestFactory setContext(Context context) {
        // The application context is kept, so the factory does not hold an activity alive.
        this.context = context.getApplicationContext();
        return this;
    }

    public Context getContext() {
        return context;
    }

    public DownloadRequestFactory setHttpClient(HttpClientConfig httpClient) {
        this.httpClient = httpClient;
        return this;
    }

    public DownloadRequestFactory setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
        return this;
    }
}
