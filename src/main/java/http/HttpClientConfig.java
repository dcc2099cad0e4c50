/*
 * Holds two timeouts in milliseconds, fixed when build copies them out of the builder; a builder
 * may be changed and built again without touching configs built before.
 */
package http;

import java.util.concurrent.TimeUnit;

/**
 * The settings of the program's HTTP connections (connect and read timeouts), built once at start
 * and handed to the download request factory.
 */
public final class HttpClientConfig {
    private final long connectTimeoutMillis;
    private final long readTimeoutMillis;

    private HttpClientConfig(Builder builder) {
        this.connectTimeoutMillis = builder.connectTimeoutMillis;
        this.readTimeoutMillis = builder.readTimeoutMillis;
    }

    public long getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    public long getReadTimeoutMillis() {
        return readTimeoutMillis;
    }

    /**
     * Defaults: 10 seconds each, as a plain HTTP client has them.
     */
    public static final class Builder {
        private long connectTimeoutMillis = 10_000L;
        private long readTimeoutMillis = 10_000L;

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            // Converted to milliseconds at once, so connectTimeout(5, TimeUnit.SECONDS) stores
            // 5000; a second call replaces the first.
            this.connectTimeoutMillis = unit.toMillis(timeout);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            this.readTimeoutMillis = unit.toMillis(timeout);
            return this;
        }

        public HttpClientConfig build() {
            return new HttpClientConfig(this);
        }
    }
}
