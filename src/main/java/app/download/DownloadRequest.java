/*
 * Base description of one download: its URL, retries, timeouts, priority, executor, URL mapper,
 * result cache, listener and resume flag. Subclasses supply the key and the listener, and may
 * offer a fallback request.
 */
package app.download;

import java.util.concurrent.Executor;

import app.download.impl.ResultCache;

import executor.BackgroundExecutor;

public abstract class DownloadRequest {
    protected int retryCount;
    protected String url;
    protected int connectTimeout = 30000;
    protected int readTimeout = 15000;
    protected ResultCache resultCache;
    protected int priority = 1;
    protected Executor executor;
    protected UrlMapper urlMapper;
    protected String key;
    protected long timestamp;
    protected int sourceType;
    protected DownloadListener2 listener;
    protected boolean resumable = true;

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public ResultCache getResultCache() {
        return resultCache;
    }

    public Executor getExecutor() {
        // With no executor set, the first call stores BackgroundExecutor's executor and later
        // calls return that same one.
        if (executor == null) {
            executor = BackgroundExecutor.getExecutor();
        }
        return executor;
    }

    public UrlMapper getUrlMapper() {
        return urlMapper;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getPriority() {
        return priority;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public abstract String getKey();

    /**
     * Null means the request has no fallback; subclasses may override this.
     */
    public FallbackRequest getFallback() {
        return null;
    }

    public String getUrl() {
        return url;
    }

    public boolean isResumable() {
        return resumable;
    }

    public abstract DownloadListener2 getListener();
}
