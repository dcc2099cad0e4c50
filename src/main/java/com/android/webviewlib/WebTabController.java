/*
 * Manages a list of browser tabs and shows the current tab's CustomWebView inside a weakly held
 * container. Tabs are created into the TabManager by createTab, their web views are built lazily
 * by createWebView, placed in the container by attachTab, and taken out by detachTab, which also
 * unhooks the view's callbacks. Page events from the attached view pass through pageCallbacks,
 * which update container visibility and the URL listener before forwarding to the optional page
 * client. refreshState pushes the shown URL and back/forward availability to the listeners, and
 * SessionStore supplies saved tabs for restoreSession. setUrlListener must be called before any
 * page event or state refresh, because updateUrl calls that listener without a null check.
 */
package com.android.webviewlib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebStorage;
import android.webkit.WebView;

import app.files.SessionStore;
import app.files.TabManager;
import app.files.UrlUtils;

import app.prefs.WebPrefs;

import app.utils.CollectionUtils;
import app.utils.Logger;
import app.utils.MainThreadHandler;
import app.utils.ToastUtil;

import app.webview.ChromeClient;
import app.webview.MessageKeys;
import app.webview.NoTraceMode;
import app.webview.PageLifecycleListener;
import app.webview.TabUrlListener;
import app.webview.WebViewSettings;

import tab.BrowserTab;
import app.tabs.SavedTabState;

import java.lang.ref.WeakReference;

/**
 * Registered as each attached web view's long-click listener in attachTab, and as its left/right
 * slide listener in createWebView.
 */
public class WebTabController implements View.OnLongClickListener,
        CustomWebView.OnLeftRightSlideListener {

    public Activity activity;
    /**
     * Held weakly so the controller does not keep the container alive; every container operation
     * below is skipped once the reference is cleared.
     */
    private final WeakReference<ViewGroup> containerRef;
    private final TabManager tabList;
    /**
     * Index returned by the last background add in createTab; it stays -1 until openTab has run,
     * and loadUrl with backAfterLoad loads into the tab at this index.
     */
    private int lastAddedTabIndex = -1;

    private final WebViewMenuHandler handler;
    /**
     * Cleared by the first createWebView call, so the cookie preference is applied once per
     * controller rather than once per web view.
     */
    private boolean webViewInitPending = true;

    /**
     * Optional receiver of page events; pageCallbacks checks it for null before each forward.
     */
    private PageLifecycleListener pageClient;
    private ChromeClient chromeClient;

    private final SessionStore sessionStore;
    private TabUrlListener urlListener;

    private TabStateListener tabStateListener;
    private CustomWebView.OnCustomScrollListener scrollListener;

    /**
     * Last tab attached in each browsing mode, recorded by attachTab and by the close, reset and
     * restore paths; getPreviousTab and setCurrentTab choose between them by the current mode.
     */
    private BrowserTab pendingNormalTab;
    private BrowserTab pendingTracelessTab;

    /**
     * The menu handler and the session store both receive this controller, so they can call back
     * into it.
     */
    public WebTabController(Activity activity, ViewGroup parent) {
        this.activity = activity;
        tabList = new TabManager();
        containerRef = new WeakReference<>(parent);
        handler = new WebViewMenuHandler(this);
        sessionStore = new SessionStore(this);
    }

    /**
     * Installed on a web view only while that view is attached. Start, finish and error events
     * first update the URL and navigation state, then forward to pageClient, so the container's
     * visibility is already set when the client sees the event.
     */
    private final PageLifecycleListener pageCallbacks = new PageLifecycleListener() {

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            updateUrl(url);
            refreshState();
            if (pageClient != null) {
                pageClient.onPageStarted(webView, url, bitmap);
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url, Bitmap bitmap) {
            updateUrl(url);
            refreshState();
            if (pageClient != null) {
                pageClient.onPageFinished(webView, url, bitmap);
            }

        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            refreshState();
            if (pageClient != null) {
                pageClient.onReceivedError(webView, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onProgress(int progress) {
            if (pageClient != null) {
                pageClient.onProgress(progress);
            }

        }

        @Override
        public void onResourceRequest(BrowserTab tab) {
            if (pageClient != null) {
                pageClient.onResourceRequest(tab);
            }
        }

        @Override
        public void onLoadResource(WebView webView, String url) {
            refreshState();
            if (pageClient != null) {
                pageClient.onLoadResource(webView, url);
            }
        }
    };

    /**
     * A null or empty URL counts as the home page, so a tab that has not yet received an address
     * hides the container.
     */
    private boolean isHomePage(String url) {
        return TextUtils.isEmpty(url) || "file:///android_asset/home/home_page.html".equals(url);
    }

    /**
     * A null tab is ignored. Otherwise the tab loads the URL, and listeners are refreshed
     * immediately and again after the delay.
     */
    private void setTabUrl(BrowserTab tab, String url) {
        if (tab == null) {
            return;
        }
        tab.loadUrl(url);
        refreshState();
    }

    /**
     * Called after tabs are added or removed, so the listener receives the count after the change.
     */
    private void notifyTabCountChanged() {
        if (tabStateListener != null) {
            tabStateListener.onTabCountChanged(tabList.getTabCount());
        }
    }

    /**
     * Runs the refresh now and schedules one more 300 ms later, replacing any refresh still
     * pending. For example, three calls within 100 ms give three immediate runs and one delayed
     * run, 300 ms after the last call, which catches URL or history changes the web view applies
     * after the event.
     */
    private void refreshState() {
        refreshTask.run();
        MainThreadHandler.getInstance().removeCallbacks(refreshTask);
        MainThreadHandler.getInstance().postDelayed(refreshTask, 300L);
    }

    /**
     * With no current tab it reports the home page URL, which hides the container and gives the
     * navigation listener the values of canGoBack and canGoForward for an empty list, both false.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            BrowserTab tab = getCurrentTab();
            String url = (tab != null) ? tab.getUrl() : "file:///android_asset/home/home_page.html";
            updateUrl(url);
            if (tabStateListener != null) {
                tabStateListener.onNavigationStateChanged(canGoBack(), canGoForward());
            }
        }
    };

    /**
     * Hides the container for the home page and shows it for any other URL, so the host can draw
     * its own home screen behind it.
     */
    private void updateUrl(String url) {
        ViewGroup parent = containerRef.get();
        if (parent != null) {
            if (isHomePage(url)) {
                parent.setVisibility(View.INVISIBLE);
            } else {
                parent.setVisibility(View.VISIBLE);
            }
        }
        urlListener.onUrlChanged(url);
    }

    /**
     * Warns only when the count equals the limit exactly: 12 tabs when the maximum heap is under
     * 400,000,000 bytes, otherwise 20. The toast therefore appears when a new tab reaches the
     * limit, not on each later add.
     */
    private void warnIfTooManyTabs() {
        long maxMemory = Runtime.getRuntime().maxMemory();
        if (maxMemory < 400_000_000L) {
            if (tabList.getTabCount() == 12) {
                ToastUtil.show(activity, MessageKeys.TAB_LIMIT_WARNING);
            }
        } else {
            if (tabList.getTabCount() == 20) {
                ToastUtil.show(activity, MessageKeys.TAB_LIMIT_WARNING);
            }
        }
    }

    /**
     * Does nothing unless the tab has a web view that currently has a parent. When pause is true
     * the view is paused as it leaves the screen.
     */
    private void detachTab(BrowserTab tab, boolean pause) {
        if (tab == null) {
            return;
        }
        CustomWebView tabCustomWebView = tab.getWebView();
        if (tabCustomWebView == null) {
            return;
        }
        ViewGroup parent = containerRef.get();
        if (parent == null) {
            return;
        }
        // The container holds only the current tab's view, so removing all of its children removes
        // this view. Clearing the three callbacks stops a background view from sending events to
        // this controller.
        if (tabCustomWebView.getParent() != null) {
            parent.removeAllViews();
            if (pause) {
                tabCustomWebView.onPause();
            }
            tabCustomWebView.setWebChromeClientInterface(null);
            tabCustomWebView.setWebViewClientInterface(null);
            tabCustomWebView.setOnLongClickListener(null);
        }
    }

    /**
     * Creates a web view only for a tab that has none and is allowed one. With pause true the view
     * is created but left off screen; otherwise it is attached and becomes the displayed view.
     */
    private void ensureWebView(BrowserTab tab, boolean pause) {
        if (tab.getWebView() != null || !tab.canCreateWebView()) {
            return;
        }
        if (pause) {
            tab.setWebView(createWebView(tab));
            noOp();
        } else {
            tab.setWebView(createWebView(tab));
            noOp();
            attachTab(tab);
        }
    }

    /**
     * Shows the tab's web view in the container and records the tab as the remembered tab of its
     * own mode. The mode is taken from the tab, not from the global traceless setting.
     */
    private void attachTab(BrowserTab tab) {
        if (tab == null) {
            return;
        }
        ViewGroup parent = containerRef.get();
        if (parent != null) {
            CustomWebView tabCustomWebView = tab.getWebView();
            if (tabCustomWebView != null) {
                // A view that already has a parent is not re-added, which keeps it from being
                // resumed twice or having its callbacks set twice.
                if (tabCustomWebView.getParent() == null) {
                    tabCustomWebView.onResume();
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    parent.removeAllViews();
                    parent.addView(tabCustomWebView, params);
                    tabCustomWebView.setWebChromeClientInterface(chromeClient);
                    tabCustomWebView.setWebViewClientInterface(pageCallbacks);
                    tabCustomWebView.setOnLongClickListener(this);
                }
                // Runs on every attach, including for a view that was already on screen.
                tabCustomWebView.notifyPageCommit();
            } else {
                // With no web view, the page client is told that the tab needs its resource
                // loaded.
                pageClient.onResourceRequest(tab);
            }
        }
        if (tab.isTraceless()) {
            setPendingTracelessTab(tab);
        } else {
            setPendingNormalTab(tab);
        }
    }

// 创建新的BrowserTab对象并设置traceless标志
    private BrowserTab createTab(boolean traceless, boolean addToEnd) {
        BrowserTab tab = BrowserTab.create();
        tab.setTraceless(traceless);
        // A tab added in the background is not selected. Its index is remembered so loadUrl with
        // backAfterLoad can load into it.
        if (addToEnd) {
            lastAddedTabIndex = tabList.addInBackground(tab);
        } else {
            tabList.pushTab(tab);
        }
        warnIfTooManyTabs();
        return tab;
    }

// 创建CustomWebView对象并进行设置
    private CustomWebView createWebView(BrowserTab tab) {
        // First web view of this controller: the cookie preference is applied before any page can
        // load.
        if (webViewInitPending){
            webViewInitPending = false;
            WebViewSettings.setAcceptCookies(activity, WebPrefs.getInstance().isCookiesEnabled());
        }
        CustomWebView tabCustomWebView = new CustomWebView(activity);
        tabCustomWebView.setTracelessMode(tab.isTraceless());
        tabCustomWebView.setNotHomepage(tab.isNotHomepage());
        // A saved bundle, for example the one restoreSession places on the session's current tab,
        // restores that tab's back/forward history into the new view.
        Bundle state = tab.getSavedState();
        if (state != null) {
            tabCustomWebView.restoreState(state);
        }
        tabCustomWebView.setOnScrollChangeListenerExtra(scrollListener);
        tabCustomWebView.setOnLeftRightSlideListener(this);
        return tabCustomWebView;
    }

    public BrowserTab getCurrentTab() {
        return tabList.getCurrentTab();
    }

    public BrowserTab getPendingTracelessTab() {
        return pendingTracelessTab;
    }

    public BrowserTab getPendingNormalTab() {
        return pendingNormalTab;
    }

    public CustomWebView getCurrentWebView() {
        BrowserTab tab = getCurrentTab();
        return tab != null ? tab.getWebView() : null;
    }

    public int getTabCount() {
        return tabList.getTabCount();
    }

    public int getCurrentTabIndex() {
        return tabList.getCurrentIndex();
    }

    public BrowserTab getTabAt(int index) {
        return tabList.getTab(index);
    }

    public int getTabCountFor(boolean traceless) {
        return tabList.countTabs(traceless);
    }

    /**
     * Goes back within the page history. For a view made by createWebViewTab, going back from the
     * start of its history closes the tab instead.
     */
    public void goBack() {
        BrowserTab tab = getCurrentTab();
        if (tab == null) {
            return;
        }
        CustomWebView tabCustomWebView = tab.getWebView();
        if (tabCustomWebView == null) {
            return;
        }
        if (tabCustomWebView.canGoBack()) {
            WebBackForwardList history = tabCustomWebView.copyBackForwardList();
            if (tabCustomWebView.isCreatedByWebSet()) {
                // At history index 0 or 1, switchToTab is called with the current index; it
                // removes and destroys that tab and then shows the next current tab.
                if (history.getCurrentIndex() == 0 || history.getCurrentIndex() == 1) {
                    switchToTab(getCurrentTabIndex());
                } else {
                    tabCustomWebView.goBack();
                }
            } else {
                tabCustomWebView.goBack();
            }
        } else if (tabCustomWebView.isCreatedByWebSet()) {
            // No history left, so the tab list pops a tab; that tab is detached and destroyed, and
            // the new current tab is shown.
            BrowserTab prev = tabList.popTab();
            detachTab(prev, true);
            attachTab(getCurrentTab());
            prev.destroy();
            notifyTabCountChanged();
        }
        refreshState();
    }

    public void goForward() {
        BrowserTab tab = getCurrentTab();
        if (tab == null) {
            return;
        }
        CustomWebView tabCustomWebView = tab.getWebView();
        if (tabCustomWebView == null) {
            return;
        }
        tabCustomWebView.goForward();
        refreshState();
    }

    public boolean isOnHomePage() {
        BrowserTab tab = getCurrentTab();
        return tab == null || isHomePage(tab.getUrl());
    }

    public void setTabTitle(String title) {
        BrowserTab tab = getCurrentTab();
        if (tab == null) {
            return;
        }
        tab.setTitle(title);
    }

    /**
     * The old tab is detached before the new one is pushed, so only the new tab's view ends up in
     * the container. The mode of the new tab follows the global traceless setting.
     */
    public void openNewTab(boolean disableIdAdd, boolean pause) {
        detachTab(getCurrentTab(), pause);
        BrowserTab newTab = createTab(NoTraceMode.getInstance().isEnabled(), false);
        newTab.setNotHomepage(disableIdAdd);
        attachTab(newTab);
        notifyTabCountChanged();
    }

    /**
     * Adds a tab in the background: nothing is detached or attached, and the tab's index is kept
     * in lastAddedTabIndex for a later loadUrl with backAfterLoad.
     */
    public void openTab(boolean disableIdAdd) {
        BrowserTab newTab = createTab(NoTraceMode.getInstance().isEnabled(), true);
        newTab.setNotHomepage(disableIdAdd);
        notifyTabCountChanged();
    }

    /**
     * Lets the tab list close the current tab, then records whatever tab it makes current as the
     * remembered tab of the active mode.
     */
    public void closeCurrentTab() {
        BrowserTab shown = getCurrentTab();
        tabList.closeCurrent();
        BrowserTab tab= getCurrentTab();
        if (tab != null) {
            if (NoTraceMode.getInstance().isEnabled()) {
                setPendingTracelessTab(tab);
            } else {
                setPendingNormalTab(tab);
            }
        }
        // The tab of the mode takes the place of the one left on screen, with its page and title.
        if (tab != shown) {
            detachTab(shown, true);
            selectExistingTab(tab);
        }
        notifyTabCountChanged();
    }

    /**
     * Records the tab that the list makes current after the reset under the mode now active; a
     * null current tab clears that slot.
     */
    public void resetTabs() {
        tabList.resetCurrent();
        BrowserTab tab = getCurrentTab();
        if (NoTraceMode.getInstance().isEnabled()) {
            setPendingTracelessTab(tab);
        } else {
            setPendingNormalTab(tab);
        }
    }

    /**
     * Pops and destroys every tab. It does not detach views from the container, clear the
     * remembered tabs or notify the count listener.
     */
    public void closeAllTabs() {
        while (!tabList.isEmpty()) {
            BrowserTab tab = tabList.popTab();
            if (tab != null) {
                tab.destroy();
            }
        }
    }


    public void flushTabs() {
        tabList.flush();
    }

    public void enableIncognito() {
        setIncognito(true);
        refreshState();
    }

    /**
     * Parses the bundle into the session store and restores its tabs at once.
     */
    public void restoreState(Bundle bundle) {
        sessionStore.setBundle(bundle);
        sessionStore.parse();
        restoreSession();
    }

// 先尝试恢复会话；没有标签页时新建主页标签页
    public void onBackPressed() {
        if (restoreSession()) {
            return;
        }
        if (tabList.isEmpty()) {
            openNewTab(false, true);
            loadHomePage();
            return;
        }
            // There are tabs and nothing was restored: the current tab resumes and the listeners
            // are refreshed.
            BrowserTab tab = getCurrentTab();
            if (tab != null) {
                tab.resume();
            }
            refreshState();
    }

    public void saveState(Bundle bundle) {
        sessionStore.save(bundle);
    }

    public void clearSessionState() {
        sessionStore.clearSaved();
    }

    public void clearTabHistory() {
        tabList.clearHistory();
    }

    /**
     * Loads a normalized URL into a new tab, the current tab, or the tab added last in the
     * background. A null traceless argument keeps the tab's existing mode.
     */
    public void loadUrl(String url, boolean disableIdAdd, boolean pause, boolean fromLastAdded, boolean backAfterLoad, Boolean traceless) {
        String normalized = UrlUtils.normalizeUrl (url);
        // Opens a new tab when one is requested or when the list is empty, so there is always a
        // tab to receive the URL.
        if (disableIdAdd || tabList.isEmpty()) {
            openNewTab(pause, fromLastAdded);
            BrowserTab tab = getCurrentTab();
            if (traceless != null) {
            tab.setTraceless(traceless);
            }
            tab.setPendingUrl(normalized);
            // With backAfterLoad true the view is created without being attached, so the page
            // loads off screen and the shown tab stays in place.
            ensureWebView(tab, backAfterLoad);
            setTabUrl(tab, normalized);
        } else {
            // A background load targets the index from openTab; when that index is -1 or out of
            // range, the tab list decides what getTab returns, and a null tab skips the load.
            BrowserTab tab = backAfterLoad ? getTabAt(lastAddedTabIndex) : getCurrentTab();
            if (tab != null) {
                if (traceless != null) {
                tab.setTraceless(traceless);
                }
                tab.setPendingUrl(normalized);
                ensureWebView(tab, backAfterLoad);
                setTabUrl(tab, normalized);
            }
        }
    }

    /**
     * Reloading is skipped on the home page, so the local home document is not reloaded.
     */
    public void reloadCurrentTab() {
        if (isOnHomePage()) {
            return;
        }
        BrowserTab tab = getCurrentTab();
        if (tab != null) {
            tab.reload();
        }
        refreshState();
    }

    /**
     * Passes the mode that is currently on, so the tabs of that mode are handled and, when the
     * list is not empty, a fresh home tab is opened in it.
     */
    public void switchToDefaultMode() {
        boolean traceless = NoTraceMode.getInstance().isEnabled();
        setTracelessMode(traceless, true);
    }

    /**
     * The tab list closes the tabs of the given mode, passing this controller so it can update the
     * remembered tabs. A new home tab and a toast follow only when one is requested and the given
     * mode matches the active one.
     */
    public void setTracelessMode(boolean traceless, boolean createTab) {
        if (tabList.isEmpty()) {
            return;
        }
        tabList.closeTabsByMode(traceless, this);
        if (createTab && NoTraceMode.getInstance().isEnabled() == traceless) {
            openNewTab(false, true);
            loadHomePage();
            ToastUtil.show(activity, MessageKeys.TRACELESS_MODE_CHANGED);
        } else {
            refreshState();
        }
        notifyTabCountChanged();
    }

    /**
     * Removes the tab at index and destroys it; out-of-range indexes are ignored. If it was the
     * shown tab, the tab the list makes current is shown next, being selected fully when it has no
     * web view yet.
     */
    public void switchToTab(int index) {
        if (tabList.isEmpty() || index < 0 || index >= tabList.getTabCount()) {
            return;
        }
        boolean isCurrent = (index == getCurrentTabIndex());
        BrowserTab removed = tabList.removeTabAt(index);
        if (isCurrent) {
            detachTab(removed, true);
        }
        removed.destroy();
        // Removing the last tab leaves the list empty, so a home tab is opened in place of the
        // removed one.
        if (tabList.isEmpty()) {
            openNewTab(false, true);
            loadHomePage();
        } else {
            if (isCurrent) {
                BrowserTab newTab = getCurrentTab();
                if (newTab.getWebView() != null) {
                    attachTab(newTab);
                } else {
                    selectExistingTab(newTab);
                }
            }
            refreshState();
        }
        notifyTabCountChanged();
    }

    /**
     * Closes the given tab whether or not the list contains it, then either opens a home tab or,
     * if the closed tab was shown, shows the new current tab.
     */
    public void closeTab(BrowserTab tab, boolean loadHome) {
        if (tabList.isEmpty() || tab == null) {
            return;
        }
        int index = tabList.getTabPosition(tab);
        boolean isCurrent;
        // A tab that is not in the list is still destroyed, but it is treated as not current, so
        // nothing is detached or re-attached.
        if (index != -1) {
            isCurrent = (index == getCurrentTabIndex());
            tabList.removeTabAt(index);
        } else {
            isCurrent = false;
        }
        if (isCurrent) {
            detachTab(tab, true);
        }
        tab.destroy();
        if (loadHome) {
            // The home tab is added as the current tab and attached with only a pending URL, so no
            // load is started here.
            BrowserTab newTab = createTab(NoTraceMode.getInstance().isEnabled(), false);
            newTab.setPendingUrl("file:///android_asset/home/home_page.html");
            newTab.setNotHomepage(false);
            attachTab(newTab);
        } else if (isCurrent) {
            attachTab(getCurrentTab());
        }
        notifyTabCountChanged();
        refreshState();
    }

/**
 * Appends each saved tab with its title and pending URL but no web view, then schedules which tab
 * to show. It returns false when nothing was saved, and on success it empties the store so the
 * same session is not restored twice.
 */
public boolean restoreSession() {
        if (CollectionUtils.size(sessionStore.getSavedTabs()) == 0) {
            return false;
        }
        // Saved tabs go after the existing ones, so the saved current index is offset by this
        // count. For example, with 2 tabs open and a saved index of 1, the target tab is at index
        // 3.
        int tabCount = tabList.getTabCount();
        BrowserTab currentTab = getCurrentTab();
        // Read before the saved tabs are added; when no usable tab was on screen, the session's
        // own current tab is selected instead of the previous one.
        boolean lastTabEmpty = (currentTab == null || !currentTab.canCreateWebView() );
        for (SavedTabState savedState : sessionStore.getSavedTabs()) {
            BrowserTab newTab = createTab(savedState.isTraceless(), false);
            newTab.restoreTitle(savedState.getTitle());
            newTab.setPendingUrl(savedState.getUrl());
        }
        Bundle savedState = sessionStore.getCurrentTabState();
        if (savedState != null) {
            BrowserTab targetTab = getTabAt(sessionStore.getCurrentIndex() + tabCount);
                if (targetTab != null) {
                    targetTab.setSavedState(savedState);
                }
        }
        // Incognito is on but no incognito tab exists after restoring, so a fresh incognito home
        // tab is opened.
        if (NoTraceMode.getInstance().isEnabled() && getTabCountFor(true) <= 0) {
            openNewTab(false, false);
            loadHomePage();
        } else if (lastTabEmpty) {
            int finalSessionIndex = sessionStore.getCurrentIndex() + tabCount;
            // Posted to the handler, so selection runs after this method returns and after
            // sessionStore.reset below.
            handler.post(()-> selectTab(finalSessionIndex));
        } else {
            handler.post(()-> selectExistingTab(currentTab));
        }
        sessionStore.reset();
        return true;
    }

    /**
     * Parses the bundle without restoring; a later restoreSession call, for example from
     * onBackPressed, adds the tabs.
     */
    public void prepareSessionSave(Bundle bundle) {
        sessionStore.setBundle(bundle);
        sessionStore.parse();
    }

    public void setUrlListener(TabUrlListener urlListener) {
        this.urlListener = urlListener;
    }

    /**
     * An index outside the list selects the last tab; for example, with 5 tabs an index of 7 or -1
     * selects index 4. A tab without a view gets one and loads its normalized URL before it is
     * attached.
     */
    public void selectTab(int index) {
        if (tabList.isEmpty()) {
            return;
        }
        if (index < 0 || index >= tabList.getTabCount()) {
            index = tabList.getTabCount() - 1;
        }
        detachTab(getCurrentTab(), true);
        tabList.setCurrentTabIndex(index);
        BrowserTab tab = getCurrentTab();
        if (tab.getWebView() == null && tab.canCreateWebView() ) {
            tab.setWebView(createWebView(tab));
            noOp();
            setTabUrl(tab, UrlUtils.normalizeUrl(tab.getUrl()));
        } else {
            refreshState();
        }
        attachTab(tab);
    }
    
    public void setPendingNormalTab(BrowserTab tab) {
        pendingNormalTab = tab;
    }

    /**
     * Shows the given tab. If the list does not contain it, pushTab adds it. A web view is created
     * and loaded only when the tab lacks one and may have one.
     */
    public void selectExistingTab(BrowserTab tab) {
        if (tabList.isEmpty() || tab == null) {
            return;
        }
        BrowserTab currentTab = getCurrentTab();
        if (currentTab != tab) {
            detachTab(currentTab, true);
        }
        int index = tabList.getTabPosition(tab);
        if (index != -1) {
            tabList.setCurrentTabIndex(index);
        }else{
            tabList.pushTab(tab);
        }
        if (tab.getWebView() == null && tab.canCreateWebView()) {
            tab.setWebView(createWebView(tab));
            noOp();
            setTabUrl(tab, UrlUtils.normalizeUrl(tab.getUrl()));
        } else {
            refreshState();
        }
        attachTab(tab);
    }

    /**
     * The remembered tab of the other browsing mode (normal when incognito is on, else
     * incognito); with setCurrentTab, what the tab list clears when it closes that tab.
     */
    public BrowserTab getPreviousTab() {
        return NoTraceMode.getInstance().isEnabled() ? pendingNormalTab : pendingTracelessTab;
    }

    /**
     * Stores the tab in the slot of the mode that is not active, the same slot getPreviousTab
     * reads.
     */
    public void setPreviousTab(BrowserTab tab) {
        if (NoTraceMode.getInstance().isEnabled()) {
            setPendingNormalTab(tab);
        } else {
            setPendingTracelessTab(tab);
        }
    }

    /** Sets the remembered tab of the current browsing mode. */
    public void setCurrentTab(BrowserTab tab) {
        if (NoTraceMode.getInstance().isEnabled()) {
            setPendingTracelessTab(tab);
        } else {
            setPendingNormalTab(tab);
        }
    }

    public void setPendingTracelessTab(BrowserTab tab) {
        pendingTracelessTab = tab;
    }

    /**
     * Back is offered off the home page, when the view has history, or when the view came from
     * createWebViewTab, where goBack closes the tab.
     */
    public boolean canGoBack() {
        BrowserTab tab = getCurrentTab();
        if (tab == null) {
            return false;
        }
        CustomWebView tabCustomWebView = tab.getWebView();
        if (tabCustomWebView == null) {
            return false;
        }
        return !isOnHomePage() || tabCustomWebView.canGoBack() || tabCustomWebView.isCreatedByWebSet();
    }

    public void setScrollListener(CustomWebView.OnCustomScrollListener listener) {
        scrollListener = listener;
    }

    public boolean canGoForward() {
        BrowserTab tab = getCurrentTab();
        if (tab == null) {
            return false;
        }
        WebView webView = tab.getWebView();
        if (webView == null) {
            return false;
        }
        return webView.canGoForward();
    }

    public void setTabStateListener(TabStateListener listener) {
        tabStateListener = listener;
    }

    /**
     * Passes the flag to the tab list only; callers such as enableIncognito refresh the listeners
     * themselves.
     */
    public void setIncognito(boolean enabled) {
        tabList.setIncognito(enabled);
    }

    public void setHitTestListener(WebViewMenuHandler.ContextMenuListener listener) {
        handler.setMenuListener(listener);
    }

    public void setChromeClient(ChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    public void setPageClient(PageLifecycleListener pageClient) {
        this.pageClient = pageClient;
    }

    /**
     * Frees what the tabs in the background hold: their web views (each keeps its address to load
     * again), and the current page's media unless background playback is allowed.
     */
    public void releaseResources() {
        tabList.releaseBackgroundTabs();
        tabList.updateBackgroundAudio(true);
    }

    /**
     * Clears the tabs' web view data, then deletes all Web Storage data, which is shared by every
     * WebView in the app.
     */
    public void clearAllData() {
        tabList.clearWebViewData();
        WebStorage.getInstance().deleteAllData();
    }

    /**
     * Long presses with no hit-test extra, such as on plain text, return false so the view's
     * default handling runs.
     */
    @Override
    public boolean onLongClick(View view) {
        WebView customWebView = (CustomWebView) view;
        WebView.HitTestResult result = customWebView.getHitTestResult();
        if (result.getExtra() == null) {
            return false;
        }
        if(Logger.enabled) {
            Logger.log("DevLog", "WebView.HitTestResult.getType = " + result.getType());
            Logger.log("DevLog", "WebView.HitTestResult.getExtra = " + result.getExtra());
        }
        // The hit-test type goes in what and the full result in obj, so the menu handler can
        // choose a menu for the pressed element.
        Message message = handler.obtainMessage();
        message.what = result.getType();
        message.obj = result;
        message.setTarget(handler);
        // The WebView fills the message's data with the link URL, title and image source of the
        // pressed element and sends it to its target handler.
        customWebView.requestFocusNodeHref(message);
        return true;
    }

    /**
     * Clears both remembered tabs and opens a home tab between beginReset and finishReset, so the
     * tab list can replace its tabs around the new one. With an empty list it does nothing.
     */
    public void resetAll() {
        if (tabList.isEmpty()) {
            return;
        }
        setPendingNormalTab(null);
        setPendingTracelessTab(null);
        tabList.beginReset();
        openNewTab(false, true);
        loadHomePage();
        tabList.finishReset();
        notifyTabCountChanged();
    }

    /**
     * Builds a tab whose view is returned to the caller. The view is attached, and the created-by
     * flag lets goBack close the tab instead of leaving it empty.
     */
    public CustomWebView createWebViewTab() {
        detachTab(getCurrentTab(), true);
        BrowserTab newTab = createTab(NoTraceMode.getInstance().isEnabled(), false);
        CustomWebView tabCustomWebView = createWebView(newTab);
        // This flag is what goBack checks to close this tab when going back from the start of its
        // history.
        tabCustomWebView.setCreateByWebSet(true);
        newTab.setWebView(tabCustomWebView);
        noOp();
        attachTab(newTab);
        notifyTabCountChanged();
        refreshState();
        return tabCustomWebView;
    }

    /**
     * Loads the local home page into the current tab; setTabUrl ignores a null current tab.
     */
    public void loadHomePage() {
        setTabUrl(getCurrentTab(), "file:///android_asset/home/home_page.html");
    }

    /**
     * Nothing is stopped on the home page; otherwise the current tab stops loading and the
     * listeners are refreshed.
     */
    public void stopLoading() {
        if (isOnHomePage()) {
            return;
        }
        BrowserTab tab = getCurrentTab();
        if (tab != null) {
            tab.stopLoading();
        }
        refreshState();
    }

    /**
     * Returns false on the home page or without a web view; otherwise it starts the view's gesture
     * and returns true.
     */
    public boolean tryGoBack() {
        if (isOnHomePage()) {
            return false;
        }
        BrowserTab tab = getCurrentTab();
        if (tab == null) {
            return false;
        }
        CustomWebView tabCustomWebView = tab.getWebView();
        if (tabCustomWebView == null) {
            return false;
        }
        tabCustomWebView.startGesture();
        return true;
    }

    /**
     * Same checks as tryGoBack, but it stops the view's gesture.
     */
    public boolean tryGoForward() {
        if (isOnHomePage()) {
            return false;
        }
        BrowserTab tab = getCurrentTab();
        if (tab == null) {
            return false;
        }
        CustomWebView tabCustomWebView = tab.getWebView();
        if (tabCustomWebView == null) {
            return false;
        }
        tabCustomWebView.stopGesture();
        return true;
    }

    /**
     * Receives the tab count after tabs are added or removed, and the back/forward availability
     * from each state refresh.
     */
    public interface TabStateListener {
        void onTabCountChanged(int count);

        void onNavigationStateChanged(boolean canBack, boolean canForward);
    }

    private void noOp() {
    }
}
