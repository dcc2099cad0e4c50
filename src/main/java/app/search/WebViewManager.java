/*
 * Acts as the single process-wide entry point to the browser's tab controller. Callers get the
 * instance through getInstance, hand it a WebTabController with setDelegate, and then call
 * wrappers that forward to that controller or to its current web view. Until setDelegate runs, or
 * after it is given null, every wrapper does nothing or returns a fixed default. The manager also
 * keeps a weakly held listener, a cached text-size setting, and a flag that decides whether
 * openInNewTab opens tabs behind the current one.
 */
package app.search;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.WebTabController;
import com.android.webviewlib.WebViewMenuHandler;
import app.prefs.WebPrefs;
import tab.BrowserTab;

import java.lang.ref.WeakReference;

public class WebViewManager {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads without locking on every read.
     */
    private volatile static WebViewManager instance;
    private WebTabController delegate;
    /**
     * Held weakly, so registering a listener does not keep it alive.
     */
    private WeakReference<WebViewListener> listener;
    /**
     * Zero means not yet loaded; see getCachedSetting.
     */
    private int cachedSetting = 0;
    /**
     * Read only by openInNewTab; false until setBackgroundMode changes it.
     */
    private boolean backgroundMode;

    public static WebViewManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (WebViewManager.class) {
                if (instance == null) {
                    instance = new WebViewManager();
                }
            }
        }
        return instance;
    }

    // 加载URL到当前WebView。
    public void loadUrl(String url) {
        // Loads straight into the current web view, bypassing the controller's loadUrl overloads;
        // with no view the call is ignored.
        CustomWebView currentWebView = getCurrentWebViewView();
        if (currentWebView != null) {
            currentWebView.loadUrl(url);
        }
    }

    // 设置WebView的活动状态。
    public void setActive(boolean isActive) {
        // As in the wrappers that follow, the controller is read once into a local, and the call
        // is skipped when none is set.
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            if (isActive) {
                // true reopens through openTab(false); false opens a new tab and then loads the
                // home page into it.
                delegate.openTab(false);
            } else {
                // 否则，开启一个新的标签页并加载主页
                delegate.openNewTab(false, true);
                delegate.loadHomePage();
            }
        }
    }

    /**
     * Forwards to the controller's closeCurrentTab.
     */
    public void pauseWebView() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // 关闭当前标签页
            delegate.closeCurrentTab();
        }
    }

    public void resumeWebView() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // 重置所有标签的状态
            delegate.resetTabs();
        }
    }

    // 销毁WebView，关闭所有标签页
    public void destroyWebView() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // 关闭所有标签页
            delegate.closeAllTabs();
        }
    }

    public void freeWebView() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // 刷新所有标签的状态
            delegate.flushTabs();
        }
    }

    public void clearWebView() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // 删除所有资源
            delegate.releaseResources();
        }
    }

    // 恢复WebView的状态
    public void restoreState(Bundle state) {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // 恢复会话状态
            delegate.restoreState(state);
        }
    }

    /**
     * This wrapper takes no Bundle and forwards to the controller's back-press handling;
     * saveState(Bundle) below writes the tab state.
     */
    public void saveState() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            delegate.onBackPressed();
        }
    }

    /**
     * Writes tab state into the given Bundle through the controller's saveState, the same call
     * that saveState(Bundle) makes.
     */
    public void restoreSession(Bundle session) {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // 保存会话状态
            delegate.saveState(session);
        }
    }

    /**
     * Forwards to clearSessionState; onStop is the wrapper that reaches the controller's
     * stopLoading.
     */
    public void stopLoading() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // 清除会话状态
            delegate.clearSessionState();
        }
    }

    public void goBack() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // 清空所有标签页的历史记录
            delegate.clearTabHistory();
        }
    }

    // 加载指定URL到当前WebView，并设置是否加载到选项卡。
    public void loadUrlInTab(String url, boolean openInTab) {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // The three loadUrl wrappers differ only in the argument positions they fill. Here
            // openInTab goes to both the second and third, and the last is null.
            delegate.loadUrl(url, openInTab, openInTab, true, false, null);
        }
    }

    // 加载指定URL到当前WebView，并设置是否后台加载和加载到选项卡。
    public void loadUrlWithFlags(String url, boolean openInBackground, boolean openInTab) {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // Unlike the other loadUrl wrappers, the last argument here is openInTab boxed to a
            // Boolean, so it is never null; for example loadUrlWithFlags(u, true, false) passes
            // true, false, true, false, FALSE.
            delegate.loadUrl(url, openInBackground, false, true, false, openInTab);
        }
    }

    // 加载指定URL到当前WebView，并设置是否在新窗口中打开。
    public void loadUrlInNewTab(String url, boolean openInNewTab) {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // The same as loadUrlInTab except that the fifth argument is true; for
            // loadUrlInNewTab(u, true) the controller gets true, true, true, true, null.
            delegate.loadUrl(url, openInNewTab, openInNewTab, true, true, null);
        }
    }

    public void reloadCurrentTab() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // 重新加载当前标签页
            delegate.reloadCurrentTab();
        }
    }

    public void reload() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // 切换到默认模式
            delegate.switchToDefaultMode();
        }
    }

    // 滚动当前WebView到指定位置。
    public void scrollTo(int x, int y) {
        View currentWebView = getCurrentWebViewView();
        if (currentWebView != null) {
            currentWebView.scrollTo(x, y);
        }
    }

    // 设置页面监听器
    public void setListener(WebViewListener listener) {
        // Each call replaces the previous reference; passing null stores a reference to null,
        // which getListener reports as null.
        this.listener = new WeakReference<>(listener);
    }

    // 设置页面监听器
    public void setOnPageListener(WebTabController.TabStateListener listener) {
        // Both listener setters are dropped when no controller is set, so setDelegate has to come
        // first.
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            delegate.setTabStateListener(listener);
        }
    }

    // 设置下载监听器
    public void setOnDownloadListener(WebViewMenuHandler.ContextMenuListener listener) {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            delegate.setHitTestListener(listener);
        }
    }

    // 设置页面加载委托。
    public void setDelegate(WebTabController delegate) {
        // Replaces the controller for every later call; listeners set earlier through
        // setOnPageListener or setOnDownloadListener were given to the old controller only.
        this.delegate = delegate;
    }

    // 在WebView开始时加载主页
    public void onStart() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // 加载主页
            delegate.loadHomePage();
        }
    }

    // 在WebView停止时停止加载
    public void onStop() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // 停止当前标签页的加载
            delegate.stopLoading();
        }
    }

    // 检查是否可以在WebView中后退，需要委托检查。
    public boolean canGoBack() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // Without a controller, both canGoBack and canGoForward answer false.
            return delegate.canGoBack();
        }
        return false;
    }

    // 检查是否可以在WebView中前进，需要委托检查。
    public boolean canGoForward() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            return delegate.canGoForward();
        }
        return false;
    }

    public void stopPageLoad() {
        CustomWebView currentWebView = getCurrentWebViewView();
        if (currentWebView != null) {
            currentWebView.dismissActionMode();
        }
    }

    // 设置是否使用私有浏览模式。
    public void setOverlay(boolean overlay) {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // 设置隐私模式
            delegate.setIncognito(overlay);
        }
    }

    public void clearCache() {

        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // 清除所有数据
            delegate.clearAllData();
        }
    }

    public void clearHistory() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            delegate.resetAll();
        }
    }

    /**
     * Gives the same result as getCurrentWebViewView; both ask the controller for its current web
     * view.
     */
    public CustomWebView getCurrentWebView() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            return delegate.getCurrentWebView();
        }
        return null;
    }

    /**
     * Opens a new tab with its own web view for a page that asked for a new window, and returns
     * that view.
     */
    public CustomWebView createWebViewTab() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // 创建新的Web视图标签页
            return delegate.createWebViewTab();
        }
        return null;
    }

    // 在当前WebView中查找下一个匹配项。
    public void findNext(boolean findNext) {
        WebView currentWebView = getCurrentWebViewView();
        if (currentWebView != null) {
            // 查找下一个
            currentWebView.findNext(findNext);
        }
    }

    /**
     * Returns the controller's tryGoBack result, or false with no controller.
     */
    public boolean isLoading() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // 尝试返回上一步
            return delegate.tryGoBack();
        }
        return false;
    }

    /**
     * Returns the controller's tryGoForward result, or false with no controller.
     */
    public boolean isPrivate() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // 尝试前进
            return delegate.tryGoForward();
        }
        return false;
    }

    // 获取当前WebView的BrowserTab实例
    public BrowserTab getCurrentTab() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // 获取当前标签页
            return delegate.getCurrentTab();
        }
        return null;
    }

    // 获取缓存的设置值，如果未缓存则从WebPrefs中获取。
    public int getCachedSetting() {
        // A value of 0 counts as not loaded, so a preference that is itself 0 is re-read on every
        // call. Any other value is kept for the manager's life, since nothing here resets the
        // field; for example, a text size of 100 is read once and then returned directly.
        if (this.cachedSetting == 0) {
            this.cachedSetting = WebPrefs.getInstance().getTextSize();
        }
        return this.cachedSetting;
    }

    // 获取当前WebView的WebView实例
    public CustomWebView getCurrentWebViewView() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // 获取当前标签页的CustomWebView实例
            return delegate.getCurrentWebView();
        }
        return null;
    }

    // 获取当前监听器
    public WebViewListener getListener() {
        // Null when no listener was ever set or when the listener has been garbage-collected.
        WeakReference<WebViewListener> weakReference = this.listener;
        if (weakReference == null) {
            return null;
        }
        return weakReference.get();
    }

    // 根据索引获取指定位置的BrowserTab实例
    public BrowserTab getTab(int i) {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // 获取指定索引的标签页
            return delegate.getTabAt(i);
        }
        return null;
    }

    // 获取当前WebView的Y轴滚动位置
    public int getScrollY() {
        View currentWebView = getCurrentWebViewView();
        if (currentWebView != null) {
            return currentWebView.getScrollY();
        }
        return 0;
    }

    // 获取当前WebView的缩略图
    public Bitmap getThumbnail() {
        CustomWebView currentWebView = getCurrentWebViewView();
        if (currentWebView != null) {
            return currentWebView.getThumbnail();
        }
        return null;
    }

    // 获取当前WebView的标题
    public String getTitle() {
        CustomWebView currentWebView = getCurrentWebViewView();
        if (currentWebView != null) {
            return currentWebView.getTitle();
        }
        // Returns empty text rather than null when no page is open; getUrl does the same.
        return "";
    }

    // 获取当前WebView的URL
    public String getUrl() {
        CustomWebView currentWebView = getCurrentWebViewView();
        if (currentWebView != null) {
            return currentWebView.getUrl();
        }
        return "";
    }

    // 获取当前WebView的标签页数量
    public int getTabCount() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            return delegate.getTabCount();
        }
        return 0;
    }

    /**
     * Counts only the tabs that match the traceless flag, via getTabCountFor; 0 with no
     * controller.
     */
    public int getTabCount(boolean traceless) {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            return delegate.getTabCountFor(traceless);
        }
        return 0;
    }

    // 获取当前委托
    public WebTabController getDelegate() {
        return this.delegate;
    }


    // 暂停WebView，执行后退操作
    public void onPause() {
        // Forwards to the controller's goBack, the same call that navigateBack makes.
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            delegate.goBack();
        }
    }

    // 恢复WebView，执行前进操作
    public void onResume() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // 前进
            delegate.goForward();
        }
    }

    public boolean isFullscreen() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // 判断是否在主页
            return delegate.isOnHomePage();
        }
        // Reports whether the controller is on its home page; with no controller it answers true.
        return true;
    }

    /**
     * Opens the next new tabs of openInNewTab behind the current one (true) or in front (false).
     */
    public void setBackgroundMode(boolean background) {
        this.backgroundMode = background;
    }

    /**
     * Loads the url in the current tab, or with newTab in a new one.
     */
    public void loadUrl(String url, boolean newTab) {
        // New tabs opened here are never forced incognito, because openInNewTab gets traceless
        // false. The current-tab branch ends as loadUrl(url, false, false, true, false, null).
        if (newTab) {
            openInNewTab(url, false);
        } else {
            loadUrlInTab(url, false);
        }
    }

    /**
     * Opens the url in a new tab, in front or behind as setBackgroundMode chose. The tab is
     * incognito when traceless is set, else it follows the current no-trace mode.
     */
    public void openInNewTab(String url, boolean traceless) {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // Null leaves incognito to the controller's current mode; only traceless forces TRUE.
            Boolean incognito = traceless ? Boolean.TRUE : null;
            if (backgroundMode) {
                // The tab is added behind the current one, then loaded without being shown.
                delegate.openTab(false);
                // Background order: the tab is opened without showing it, then loaded with the
                // first argument false and the fifth true.
                delegate.loadUrl(url, false, false, true, true, incognito);
            } else {
                // The foreground path differs in the first argument true, the fifth false, and no
                // prior openTab call.
                delegate.loadUrl(url, true, false, true, false, incognito);
            }
        }
    }

    /**
     * Routes to openInNewTab when newTab is set, which also honours backgroundMode. Otherwise it
     * loads in the current tab with the same incognito rule; for example openUrl(u, false, true)
     * gives loadUrl(u, false, false, true, false, TRUE).
     */
    public void openUrl(String url, boolean newTab, boolean traceless) {
        if (newTab) {
            openInNewTab(url, traceless);
            return;
        }
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            delegate.loadUrl(url, false, false, true, false, traceless ? Boolean.TRUE : null);
        }
    }

    /**
     * Goes one page back in the current tab, or closes a tab that an opener page created.
     */
    public void navigateBack() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            delegate.goBack();
        }
    }

    /**
     * Scrolls the current page up by half a screen; false when there is no page or it is at the
     * top.
     */
    public boolean pageUp() {
        CustomWebView currentWebView = getCurrentWebViewView();
        // Short-circuits to false when there is no current view; otherwise it returns the view's
        // own pageUp(false) result. pageDown below mirrors it.
        return currentWebView != null && currentWebView.pageUp(false);
    }

    public boolean pageDown() {
        CustomWebView currentWebView = getCurrentWebViewView();
        return currentWebView != null && currentWebView.pageDown(false);
    }

    /**
     * Makes open pages take up changed web settings: every tab's page with allTabs, else the
     * current one.
     */
    public void refreshSettings(boolean allTabs) {
        // Only the current view is refreshed here; with no view the call does nothing.
        if (!allTabs) {
            CustomWebView currentWebView = getCurrentWebViewView();
            if (currentWebView != null) {
                currentWebView.refreshPreferences();
            }
            return;
        }
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // getTabCount is asked again on every pass, and slots holding no tab, or a tab without
            // a web view, are skipped.
            for (int i = 0; i < delegate.getTabCount(); i++) {
                BrowserTab tab = delegate.getTabAt(i);
                if (tab != null && tab.getWebView() != null) {
                    tab.getWebView().refreshPreferences();
                }
            }
        }
    }

    /**
     * Redraws open pages in the current day or night colours.
     */
    public void applyNightMode() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            for (int i = 0; i < delegate.getTabCount(); i++) {
                BrowserTab tab = delegate.getTabAt(i);
                if (tab != null && tab.getWebView() != null) {
                    // The background is reapplied first, and invalidate then forces a redraw with
                    // it.
                    tab.getWebView().applyBackground();
                    tab.getWebView().invalidate();
                }
            }
        }
    }

    /**
     * Closes every tab and starts again with one home tab.
     */
    public void refreshTabs() {
        // Makes the same controller call as clearHistory.
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            delegate.resetAll();
        }
    }

    /**
     * Closes every tab and frees its web view, when the browser exits.
     */
    public void releaseAll() {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            // Makes the same controller call as destroyWebView.
            delegate.closeAllTabs();
        }
    }

    /**
     * Saves the open tabs into the activity's state Bundle.
     */
    public void saveState(Bundle outState) {
        WebTabController delegate = getDelegate();
        if (delegate != null) {
            delegate.saveState(outState);
        }
    }

    /**
     * The home page listener, told when the home page items change.
     */
    public TabStateListener getTabStateListener() {
        // Returns the weakly held listener from setListener, so it may be null.
        return getListener();
    }

}
