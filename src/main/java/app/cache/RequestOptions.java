/*
 * Bundles the keys and flags of one request as public, mutable fields. The shorter two-key
 * constructors chain into the five-argument one and pass false for any flag they leave out.
 */
package app.cache;

public class RequestOptions {
    public String primaryKey;

    public String secondaryKey;

    public boolean skipCache;

    public boolean forceRefresh;

    public boolean persistent;

    public String[] extraKeys;

    /**
     * This constructor fills only extraKeys, leaving both named keys null and every flag false. A
     * call with exactly two strings picks the two-key constructor instead.
     */
    public RequestOptions(String... keys) {
        extraKeys = keys;
    }

    public RequestOptions(String primaryKey, String secondaryKey) {
        this(primaryKey, secondaryKey, false, false, false);
    }

    public RequestOptions(String primaryKey, String secondaryKey, boolean skipCache, boolean forceRefresh) {
        this(primaryKey, secondaryKey, skipCache, forceRefresh, false);
    }

    public RequestOptions(String primaryKey, String secondaryKey, boolean skipCache, boolean forceRefresh, boolean persistent) {
        this.primaryKey = primaryKey;
        this.secondaryKey =secondaryKey;
        this.skipCache = skipCache;
        this.forceRefresh = forceRefresh;
        this.persistent = persistent;
    }

}
