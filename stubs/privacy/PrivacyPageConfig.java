// Stands in for the maker's privacy-policy library (the consent page shown on a first start; no
// registry serves it): what the page shows.
package privacy;

/**
 * The policy page of the consent screen: an asset page and an online copy, each with a Chinese
 * variant.
 */
public class PrivacyPageConfig {
    private String page;
    private String pageCn;
    private String url;
    private String urlCn;

    /** File name of the policy page under the app's assets. */
    public PrivacyPageConfig setPage(String page) {
        this.page = page;
        return this;
    }

    /** File name of the Chinese policy page under the app's assets. */
    public PrivacyPageConfig setPageCn(String pageCn) {
        this.pageCn = pageCn;
        return this;
    }

    /** Address of the policy online. */
    public PrivacyPageConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    /** Address of the Chinese policy online. */
    public PrivacyPageConfig setUrlCn(String urlCn) {
        this.urlCn = urlCn;
        return this;
    }

    public String getPage() {
        return page;
    }

    public String getPageCn() {
        return pageCn;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlCn() {
        return urlCn;
    }
}
