/*
 * Relays WebView page events to the activity's presenter: load start and finish, progress, titles,
 * file choosers, new-window requests and touch-icon changes for home page entries. It also picks a
 * toolbar colour for each page. When progress reaches 80, onProgressChanged schedules
 * updateThemeColor after 400 ms. That method returns early for reader mode, the home page or night
 * mode, and reuses colorCache when it holds the page address. Otherwise it runs a script, and
 * ThemeColorCallback turns the result into a colour. colorCache is shared by this listener and
 * every callback it creates, and only clearColorCache empties it.
 */
package app.search;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.entity.HomePageItem;

import app.utils.CollectionUtils;
import app.utils.MainThreadHandler;
import app.utils.StringUtils;
import app.browser.BrowserDatabase;
import app.prefs.WebPrefs;
import app.browser2.FileChooser;
import app.webview.ChromeClient;
import app.webview.PageLifecycleListener;
import app.webview.WebViewBinder;
import theme.ThemeManager;
import callback.ParamCallback;
import executor.BackgroundExecutor;
import task.DelayedTasks;
import tab.BrowserTab;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * 浏览器页面监听器：作为WebView的ChromeClient和PageLifecycleListener统一处理多种事件。
 */
public class BrowserPageListener implements ChromeClient, PageLifecycleListener {
    /**
     * The activity is held strongly for the listener's whole life, and every callback reaches it
     * through its presenter; fileChooser answers onShowFileChooser unchanged.
     */
    private final MainActivity activity;
    private final FileChooser fileChooser;
    // 缓存每个URL的主题颜色，减少重复计算
    private final HashMap<String, Integer> colorCache = new HashMap<>();

    public BrowserPageListener(MainActivity activity, FileChooser fileChooser) {
        this.activity = activity;
        this.fileChooser = fileChooser;
    }

    @Override
    public void onProgress(int progress) {

    }

    /**
     *  向页面注入隐藏广告的JS脚本（仅非首页）。
     */
    private void injectScript(WebView webView) {
        // Both guards return silently: a missing view gets nothing, and a CustomWebView showing
        // its home page is left untouched; any other WebView subclass always gets the script.
        if (webView == null) {
            return;
        }
        if (webView instanceof CustomWebView && ((CustomWebView) webView).isHomePage()) {
            return;
        }
        // This is called from onLoadResource, so the script runs again for each resource the page
        // loads, not once per page; the result callback is null because nothing is read back.
        webView.evaluateJavascript(CustomWebView.hideAdScript, null);
    }

    /**
     * 延迟执行主题颜色提取任务，避免页面刚加载时色彩尚未渲染。
     */
    private void scheduleThemeColor(WebView webView, boolean allowCache) {
        // Each call queues one more run under the same tag; the 400 ms delay gives the page time
        // to paint before its colour is read. The anonymous ParamCallback carries the view and
        // flag into call, which forwards them to updateThemeColor.
        DelayedTasks.schedule(
                "StatusNavigationColorTag",
                new ParamCallback<WebView, Boolean>(webView, allowCache) {
                    @Override
                    public void call(WebView v, Boolean flag) {
                        super.call(v, flag);
                        updateThemeColor(v, flag);
                    }
                },
                400L);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Presenter state is reset before the panel is hidden, so the toolbar and home icons show
        // a loading page from the first callback.
        activity.getPresenter().onPageLoadStarted();
        activity.getPresenter().updateToolbarState();
        activity.getPresenter().getHomeController().setIconState(false, false);
        activity.hideBrowserPanel();
    }

    @Override
    public void onPageFinished(WebView webView, String url, Bitmap favicon) {
        activity.getPresenter().getHomeController().refreshIcon();

        // Reader mode has its own background, so the toolbar takes that colour here;
        // updateThemeColor returns early for such views, so the two never compete.
        if (webView instanceof CustomWebView) {
            CustomWebView customWebView = (CustomWebView) webView;
            if (customWebView.getReaderModeManager().isReaderModeActive()) {
                activity.getPresenter().getHomeController().applyToolbarColor(customWebView.getReaderModeManager().getBackgroundColor());
            }
        }

        activity.hideBrowserPanel();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onResourceRequest(BrowserTab browserTab) {
        WebViewBinder.bind(this, browserTab);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.getPresenter().updateLoadProgress(view, newProgress);
        // Below 80 percent only the progress bar moves; from 80 onward every progress step
        // schedules another colour update, and each of those may store into colorCache.
        if (newProgress >= 80) {
            scheduleThemeColor(view, true);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {

    }

    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        return fileChooser.onShowFileChooser(filePathCallback, fileChooserParams);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // The home icon is refreshed on every loaded resource, alongside the script injection.
        injectScript(view);
        activity.getPresenter().getHomeController().refreshIcon();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // The title is stored on whichever tab the manager reports as current; with no current
        // tab, only the presenter is told.
        BrowserTab browserTab = WebViewManager.getInstance().getCurrentTab();
        if (browserTab != null) {
            browserTab.setTitle(title);
        }
        activity.getPresenter().updateTitle(view.getUrl(), title);
    }

    @Override
    public WebView onCreateWindow(WebView view) {
        // Returns the new tab's web view, or null when the manager has no tab controller yet.
        return WebViewManager.getInstance().createWebViewTab();
    }

    /**
     * 解析页面主题颜色的回调。
     */
    private static class ThemeColorCallback implements ValueCallback<String> {
        /**
         * Weak references let a pending script result arrive after the page or activity is gone
         * without keeping either alive.
         */
        private final WeakReference<CustomWebView> thumbnailView;
        private final WeakReference<MainActivity> thumbnailActivity;
        private final String pageUrl;
        private final boolean useCache;
        private final HashMap<String, Integer> cacheMap;

        /**
         * pageUrl is the address the script ran against; cacheMap is the listener's own
         * colorCache, so results land in the shared map.
         */
        public ThemeColorCallback(CustomWebView webView, MainActivity activity, String url, boolean useCache, HashMap<String, Integer> cacheMap) {
            thumbnailView = new WeakReference<>(webView);
            thumbnailActivity = new WeakReference<>(activity);
            this.pageUrl = url;
            this.useCache = useCache;
            this.cacheMap = cacheMap;
        }

        @Override
        public void onReceiveValue(String value) {
            CustomWebView webView = thumbnailView.get();
            MainActivity context = thumbnailActivity.get();
            // A result is dropped when the view was collected, when it has since navigated
            // elsewhere (its address no longer equals pageUrl), or when the activity is gone or
            // destroyed.
            if (webView != null
                    && StringUtils.equals(pageUrl, webView.getUrl())
                    && context != null
                    && !context.isDestroyed()) {
                boolean parsed = false;
                int color = 0;
                // evaluateJavascript delivers its result as JSON, so a script that returns nothing
                // arrives as the text null, and a string arrives wrapped in quotes; for example
                // "\"#336699\"" becomes #336699 before parseColor.
                if (value != null && !value.equals("null")) {
                    try {
                        // parseColor throws on text it does not recognise, which leaves parsed
                        // false and falls through to the thumbnail.
                        color = Color.parseColor(value.replace("\"", ""));
                        parsed = true;
                    } catch (Exception e) {
                        // ignore, fallback to screenshot
                    }
                }

                if (!parsed) {
                    Bitmap bitmap = webView.getThumbnail();
                    if (bitmap != null) {
                        // The fallback colour is the thumbnail's top-left pixel, and the bitmap is
                        // recycled right after because only that one value is kept; with no
                        // thumbnail the colour stays 0, which is fully transparent.
                        color = bitmap.getPixel(0, 0);
                        bitmap.recycle();
                    }
                }

                // Only cache-enabled requests store the colour, keyed by the view's current
                // address, which the check above made equal to pageUrl; the bar is updated either
                // way.
                if (useCache) {
                    if (cacheMap != null) {
                        cacheMap.put(webView.getUrl(), color);
                    }
                    webView.setLastThumbnailColor(color);
                }

                context.getPresenter().updateBarColor(false, color);
            }
        }
    }

    @Override
    public void onPageUrlChanged(WebView webView, String url) {
        // The url argument is handled as a touch-icon address: it is compared with, and written
        // to, the home page item whose address matches the page now shown.
        List<HomePageItem> homePageItems = activity.getPresenter().getHomePageItems();
        boolean preparedSearch = false;
        boolean preparedIcon = false;

        if (!CollectionUtils.isEmpty(homePageItems)) {
            for (HomePageItem item : homePageItems) {
                if (StringUtils.equals(webView.getUrl(), item.getUrl())) {
                    // preparedSearch is true when the matching item has no image; preparedIcon is
                    // true when the new icon address differs from the stored one. Only the first
                    // matching item is considered.
                    preparedSearch = item.getImageUrl() == null;
                    preparedIcon = url != null && !url.equals(item.getTouchIconUrl());
                    if (preparedSearch) {
                        item.setTouchIconUrl(url);
                    }
                    break;
                }
            }
        }

        // The page address and both flags are copied into locals before the background task,
        // because the anonymous class needs effectively final values; the address is read here
        // rather than on the background thread.
        String currentUrl = webView.getUrl();
        boolean finalPreparedSearch = preparedSearch;
        boolean finalPreparedIcon = preparedIcon;

        BackgroundExecutor.execute(new Runnable() {

            private void refreshPresenter() {
                activity.getPresenter().refreshHomePage();
            }

            @Override
            public void run() {
                int updateCount = 0;
                // The database row is written only when the icon address changed; otherwise
                // updateCount stays 0.
                if (finalPreparedIcon) {
                    updateCount = BrowserDatabase.getInstance().updateHomePageIconUrl(currentUrl, url);
                }

                // The home page is refreshed on the UI thread only when the item had no image and
                // at least one row was updated; an item that already had an image is saved but not
                // redrawn.
                if (finalPreparedSearch && updateCount > 0) {
                    activity.runOnUiThread(this::refreshPresenter);
                }
            }
        });
    }

    /**
     * 延迟刷新当前页面的主题颜色。
     */
    public void refreshThemeColor() {
        // The colour is taken one second later from whichever web view is current then, not the
        // one current at posting time. Because useCache is false, this result reads colorCache but
        // never writes it.
        MainThreadHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateThemeColor(WebViewManager.getInstance().getCurrentWebViewView(), false);
            }
        }, 1000L);
    }

    /**
     * 清空颜色缓存。
     */
    public void clearColorCache() {
        // After clearing, the next update for each address runs the colour script again.
        colorCache.clear();
    }

    /**
     * 根据当前页面内容更新主题颜色。
     */
    public void updateThemeColor(WebView webView, boolean useCache) {
        // Nothing happens at all when automatic toolbar colouring is off, not even the home-page
        // reset below.
        if (!WebPrefs.getInstance().isAutoAdjustToolbarsColor()) {
            return;
        }
        if (!(webView instanceof CustomWebView)) {
            return;
        }

        CustomWebView customWebView = (CustomWebView) webView;
        // 阅读模式下不计算颜色
        if (customWebView.getReaderModeManager().isReaderModeActive()) {
            return;
        }
        // 首页固定透明
        if (customWebView.isHomePage()) {
            // Home pages record a transparent colour but leave the bar unchanged.
            customWebView.setLastThumbnailColor(Color.TRANSPARENT);
            return;
        }
        // 夜间模式使用黑色
        if (ThemeManager.getInstance().loadNightMode()) {
            // Night mode forces a black bar without touching the cache or the view's last colour.
            activity.getPresenter().updateBarColor(false, Color.BLACK);
            return;
        }

        // The cache is read whatever useCache says; that flag only controls whether a newly
        // computed colour is stored. A hit sets both the view's last colour and the bar at once,
        // with no script.
        Integer cachedColor = colorCache.get(customWebView.getUrl());
         if (cachedColor != null) {
             customWebView.setLastThumbnailColor(cachedColor);
             activity.getPresenter().updateBarColor(false, cachedColor);
        } else {
            // On a miss, the script result reaches ThemeColorCallback asynchronously with the
            // address as it is now, so a later navigation makes it discard the result.
            customWebView.evaluateJavascript(CustomWebView.findTextScript, new ThemeColorCallback(customWebView, activity, customWebView.getUrl(), useCache, colorCache));
        }
    }

}
