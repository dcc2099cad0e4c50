/*
 * Maps one URL string to another; requests and enqueue calls carry one.
 */
package app.download;

public interface UrlMapper {
    String mapUrl(String url);
}
