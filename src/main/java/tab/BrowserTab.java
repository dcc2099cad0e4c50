/*
 * One tab whose address and title live in fields while it has no web view, and which defers to the
 * web view once one is attached. canCreateWebView says when a view is worth making, and setWebView
 * attaches it. loadUrl and getUrl go through the view when there is one. destroy copies the view's
 * address and title back into the fields before releasing it, so the tab can be rebuilt later. The
 * home-page tests treat an empty address as the home page, and isSpecialPage, isSearchable and
 * getPageInfo build on them.
 */
package tab;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.webviewlib.CustomWebView;

import app.page.PageInfo;

/**
 * One browser tab: its web view (created only when a page has to be shown) and the address and
 * title it shows, which it keeps while it has no web view (a new tab on the home page, a tab
 * restored from a saved session, a background tab whose view was released).
 */
public class BrowserTab {
    private static final String HOME_PAGE = "file:///android_asset/home/home_page.html";
    /**
     * What the WebView reports as the address while it shows its own load-error page.
     */
    private static final String ERROR_PAGE = "data:text/html,chromewebdata";

    private CustomWebView webView;
    /**
     * A new tab starts on the home page, so it needs no web view until it navigates.
     */
    private String url = HOME_PAGE;
    private String title;
    private Bundle savedState;
    /**
     * True for an incognito (no-trace) tab.
     */
    private boolean traceless;
    private boolean notHomepage;
    /**
     * What was last long-pressed on the page (a WebView.HitTestResult type).
     */
    private int hitType;

    public static BrowserTab create() {
        return new BrowserTab();
    }

    public CustomWebView getWebView() {
        return webView;
    }

    public void setWebView(CustomWebView webView) {
        this.webView = webView;
    }

    /**
     * A web view is needed only for a page other than the home page, or to bring back saved page
     * state.
     */
    public boolean canCreateWebView() {
        // For example, a new tab with url HOME_PAGE and no saved state gives false, while a
        // restored home-page tab with history in savedState gives true.
        return savedState != null || !isHome(url);
    }

    /**
     * The address shown: the web view's when it has one, else the one kept by the tab.
     */
    public String getUrl() {
        if (webView != null) {
            String current = webView.getUrl();
            // Before the view's first load its address is empty, so the address kept by the tab is
            // used.
            if (!TextUtils.isEmpty(current)) {
                return current;
            }
        }
        return url;
    }

    /**
     * Address of the page shown, null on the home page.
     */
    public String getPageUrl() {
        String current = getUrl();
        return isHome(current) ? null : current;
    }

    /**
     * The address to load once the tab gets a web view.
     */
    public void setPendingUrl(String url) {
        this.url = url;
    }

    public void loadUrl(String url) {
        // The address is stored even without a web view, so it is loaded once a view exists. An
        // empty address is stored but not loaded.
        this.url = url;
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public String getTitle() {
        // A title that was set or restored wins; the web view's title is used only while the tab
        // has none of its own.
        if (TextUtils.isEmpty(title) && webView != null) {
            return webView.getTitle();
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the title saved with a restored tab, shown until its page loads.
     */
    public void restoreTitle(String title) {
        this.title = title;
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void resume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void stopLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    /**
     * Releases the web view. The tab keeps its address and title, so it can make a new view and
     * load the page again when it is selected.
     */
    public void destroy() {
        if (webView != null) {
            // Keeps the last address the view reached, so a tab that navigated away is rebuilt on
            // that page rather than the one it first opened.
            String current = webView.getUrl();
            if (!TextUtils.isEmpty(current)) {
                url = current;
            }
            // Takes the view's title only when the tab has none, so a set title is kept.
            if (TextUtils.isEmpty(title)) {
                title = webView.getTitle();
            }
            webView.destroyView();
            webView = null;
        }
    }

    public Bundle getSavedState() {
        return savedState;
    }

    /**
     * Page state (history) that the tab's next web view starts from.
     */
    public void setSavedState(Bundle savedState) {
        this.savedState = savedState;
    }

    public boolean isTraceless() {
        return traceless;
    }

    public void setTraceless(boolean traceless) {
        this.traceless = traceless;
    }

    /**
     * isTraceless, isNoTrace and isIncognito all read the same field, and setTraceless and
     * setNoTrace both write it.
     */
    public boolean isNoTrace() {
        return traceless;
    }

    public void setNoTrace(boolean noTrace) {
        this.traceless = noTrace;
    }

    public boolean isIncognito() {
        return traceless;
    }

    public boolean isNotHomepage() {
        return notHomepage;
    }

    public void setNotHomepage(boolean notHomepage) {
        this.notHomepage = notHomepage;
    }

    public void setHitType(int hitType) {
        this.hitType = hitType;
    }

    public boolean isHomePage() {
        return isHome(getUrl());
    }

    public boolean isErrorPage() {
        String current = getUrl();
        // Matched with startsWith, so anything appended after the prefix still counts as the error
        // page.
        return current != null && current.startsWith(ERROR_PAGE);
    }

    /**
     * The home page or a blank page: tabs that show no site.
     */
    public boolean isSpecialPage() {
        // about:blank is matched exactly.
        return isHomePage() || "about:blank".equals(getUrl());
    }

    /**
     * True on the home page, where the tab shows the search box.
     */
    public boolean isSearchable() {
        return isHomePage();
    }

    /**
     * The page shown, or null on the home page.
     */
    public PageInfo getPageInfo() {
        String pageUrl = getPageUrl();
        if (pageUrl == null) {
            return null;
        }
        // The title can be null when neither the tab nor its view has one.
        return new PageInfo(getTitle(), pageUrl, null);
    }

    private static boolean isHome(String url) {
        // Both null and "" count as the home page, so a tab with no address is treated as being on
        // the home page.
        return TextUtils.isEmpty(url) || HOME_PAGE.equals(url);
    }
}
