package app.download.impl;

/**
 * Where a request may keep what its download produced. A request carries none by default
 * ({@link app.download.DownloadRequest#getResultCache()} returns null) and the engine does not
 * read one.
 */
public interface ResultCache {
}
