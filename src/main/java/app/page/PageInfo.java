/*
 * Holds the title, address and icon address of the page a tab shows, with a favicon fallback built
 * from a page address.
 */
package app.page;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Title, address and icon of the page a tab shows.
 */
public class PageInfo {
    private final String title;
    private final String url;
    private final String iconUrl;

    public PageInfo(String title, String url, String iconUrl) {
        this.title = title;
        this.url = url;
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The page's own icon when known, else the site's /favicon.ico; null when the address has no
     * host.
     */
    public String getFavicon(String pageUrl) {
        // A known icon always wins, whatever address is passed in.
        if (!TextUtils.isEmpty(iconUrl)) {
            return iconUrl;
        }
        // The host comes from the pageUrl argument, not the stored url.
        Uri uri = pageUrl == null ? null : Uri.parse(pageUrl);
        if (uri == null || TextUtils.isEmpty(uri.getHost())) {
            return null;
        }
        String scheme = TextUtils.isEmpty(uri.getScheme()) ? "http" : uri.getScheme();
        return scheme + "://" + uri.getHost() + "/favicon.ico";
    }
}
