/*
 * Fluent request setup where each setter returns this for chaining; the key defaults to the source
 * URL.
 */
package app.download;

import java.util.concurrent.Executor;

public class DownloadRequestBuilder extends DownloadRequest {
    private String sourceUrl;

    public DownloadListener2 getListener() {
        return listener;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public DownloadRequestBuilder setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }

    public DownloadRequestBuilder setListener(DownloadListener2 listener) {
        this.listener = listener;
        return this;
    }

    public DownloadRequestBuilder setUrlMapper(UrlMapper mapper) {
        this.urlMapper = mapper;
        return this;
    }

    public DownloadRequestBuilder setSourceType(int type) {
        this.sourceType = type;
        return this;
    }

    @Override
    public String getKey() {
        // An explicit key wins; otherwise the source URL is the key.
        if (key != null) {
            return key;
        }
        return sourceUrl;
    }

    public DownloadRequestBuilder setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
        // Only the first source URL becomes the key: setSourceUrl("a") then setSourceUrl("b")
        // leaves the key as "a".
        if (key == null) {
            key = sourceUrl;
        }
        return this;
    }

    /**
     * Sets the url used by getUrl, which is separate from sourceUrl and from the key.
     */
    public DownloadRequestBuilder configureRetry(int retryCount, String url) {
        this.retryCount = retryCount;
        this.url = url;
        return this;
    }
}
