package app.files;

import android.webkit.WebView;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.WebTabController;

import java.util.Iterator;

import app.collection.ListStack;
import app.webview.NoTraceMode;
import app.prefs.WebPrefs;
import tab.BrowserTab;

/**
 * Multi-tab management: stores the tabs as a stack whose top is the current tab.
 */
public class TabManager {
    private final ListStack<BrowserTab> tabStack = new ListStack<>();

    /**
     * Index 1 holds the count of no-trace tabs and index 0 the count of other tabs.
     */
    private final int[] tabCountsByMode = new int[2];

    /**
     * Only the current tab may keep audio playing in the background, and only when the mode is not
     * off; every other tab is switched off. Nothing changes when there is no current tab or it has
     * no WebView.
     */
    public void updateBackgroundAudio(boolean pauseBackgroundWhenInactive) {
        BrowserTab current = getCurrentTab();
        if (current == null) return;
        CustomWebView currentWebView = current.getWebView();
        if (currentWebView == null) return;

        boolean allowBackground = WebPrefs.getInstance().getBackgroundPlaybackValue() != WebPrefs.PLAYBACK_OFF;
        for (BrowserTab tab : this.tabStack) {
            if (tab == null) continue;
            CustomWebView webView = tab.getWebView();
            if (webView == null) continue;
            if (tab == current) {
                webView.setBackgroundAudioPlayback(allowBackground);
            } else {
                webView.setBackgroundAudioPlayback(false);
            }
        }

        // The current WebView is paused only when background audio is off, the caller asked for it
        // and media is playing.
        if (!allowBackground && pauseBackgroundWhenInactive && currentWebView.isMediaPlaying()) {
            currentWebView.onPause();
        }
    }

    public void clearWebViewData() {
        for (BrowserTab tab : this.tabStack) {
            if (tab == null) continue;
            WebView webView = tab.getWebView();
            if (webView == null) continue;
            webView.clearFormData();
            // Passing true also removes the cache files on disk.
            webView.clearCache(true);
        }
    }

    /**
     * traceless true returns the no-trace count and false the count of the other tabs. Counts are
     * recomputed on every call.
     */
    public int countTabs(boolean traceless) {
        countTabsByMode();
        return traceless ? tabCountsByMode[1] : tabCountsByMode[0];
    }

    /**
     * Get the current (top of stack) tab.
     */
    public BrowserTab getCurrentTab() {
        if (tabStack.isEmpty()) return null;
        return tabStack.peek();
    }

    public int getTotalTabCount() {
        return tabStack.totalCount();
    }

    /**
     * Get tab at given index (0-based), or null if index out of range.
     */
    public BrowserTab getTab(int index) {
        return (index < 0 || index >= getTabCount()) ? null : tabStack.get(index);
    }

    /**
     * Get index of the given tab in the stack.
     */
    public int getTabPosition(BrowserTab tab) {
        return tabStack.indexOf(tab);
    }

    /**
     * Check if there are no tabs.
     */
    public boolean isEmpty() {
        return tabStack.isEmpty();
    }

    /**
     * Applies the current no-trace state to the current tab and resumes its WebView.
     */
    public void resumeCurrentTab() {
        BrowserTab current = getCurrentTab();
        if (current == null) return;
        // The no-trace state is applied before the WebView resumes.
        current.setNoTrace(NoTraceMode.getInstance().isEnabled());
        CustomWebView webView = current.getWebView();
        if (webView != null) {
            webView.resumeWebView();
        }
    }

    public void resumeAll() {
        for (BrowserTab tab : this.tabStack) {
            if (tab == null) continue;
            CustomWebView webView = tab.getWebView();
            if (webView != null) {
                webView.resumeBackgroundWebView();
            }
        }
    }

    /**
     * Destroys every tab except the current one that still holds a WebView.
     */
    public void releaseBackgroundTabs() {
        // Tabs are destroyed but never removed from the stack here. With one tab or none, nothing
        // happens.
        BrowserTab current = getCurrentTab();
        int total = getTabCount();
        if (total <= 1) return;
        for (int i = total - 1; i >= 0; i--) {
            BrowserTab tab = this.tabStack.get(i);
            if (tab == null || tab == current) continue;
            if (tab.getWebView() != null) {
                tab.destroy();
            }
        }
    }

    public void stopAll() {
        for (BrowserTab tab : this.tabStack) {
            if (tab == null) continue;
            CustomWebView webView = tab.getWebView();
            if (webView != null) {
                webView.stopWebView();
            }
        }
    }

    public BrowserTab popTab() {
        return tabStack.pop();
    }

    public void pushTab(BrowserTab tab) {
        tabStack.push(tab);
    }

    public int indexOfTab(BrowserTab tab) {
        return tabStack.positionOf(tab);
    }

    public BrowserTab removeTabAt(int index) {
        return tabStack.remove(index);
    }

    public void closeAllTabs() {
        Iterator<BrowserTab> it = tabStack.iterator();
        while (it.hasNext()) {
            // Each tab is destroyed before it is removed. Removal goes through the iterator so the
            // walk can continue.
            it.next().destroy();
            it.remove();
        }
    }

    public void closeTabsByMode(boolean isNoTrace, WebTabController tabController) {
        Iterator<BrowserTab> it = tabStack.iterator();
        while (it.hasNext()) {
            BrowserTab tab = it.next();
            // Closes exactly the tabs whose no-trace flag equals isNoTrace.
            if ((isNoTrace && tab.isNoTrace()) || (!isNoTrace && !tab.isNoTrace())) {
                tab.destroy();
                it.remove();
                // Reset the controller's references to the closed tab
                if (tabController.getCurrentTab() == tab) {
                    tabController.setCurrentTab(null);
                }
                if (tabController.getPreviousTab() == tab) {
                    tabController.setPreviousTab(null);
                }
            }
        }
    }

    public void setCurrentTabIndex(int index) {
        tabStack.setCurrentIndex(index);
    }

    /**
     * Get total number of tabs.
     */
    public int getTabCount() {
        return tabStack.size();
    }

    /**
     * Internal helper: counts no-trace tabs (index 1) and the other tabs (index 0).
     */
    public void countTabsByMode() {
        tabCountsByMode[0] = 0;
        tabCountsByMode[1] = 0;
        for (BrowserTab tab : this.tabStack) {
            if (tab.isNoTrace()) {
                tabCountsByMode[1]++;
            } else {
                tabCountsByMode[0]++;
            }
        }
    }

    /**
     * Adds the tab at the end without selecting it (the first tab of an empty list becomes
     * current), and returns its index.
     */
    public int addInBackground(BrowserTab tab) {
        return tabStack.add(tab);
    }

    /**
     * The index of the current tab, or -1 when there is none.
     */
    public int getCurrentIndex() {
        return tabStack.currentIndex();
    }

    /**
     * Leaves the current tab for the tab last used in the current no-trace mode (after the mode
     * was switched). The current tab stays when that mode has no tab.
     */
    public void closeCurrent() {
        selectLastOfMode(NoTraceMode.getInstance().isEnabled());
    }

    /**
     * Makes the tab last used in the given mode (incognito or not) current, when there is one.
     */
    public void setIncognito(boolean enabled) {
        selectLastOfMode(enabled);
    }

    private void selectLastOfMode(final boolean noTrace) {
        BrowserTab tab = tabStack.lastSelected(item -> item != null && item.isTraceless() == noTrace);
        if (tab == null) {
            // A tab of that mode that was never selected (opened behind) still counts.
            for (int i = tabStack.size() - 1; i >= 0; i--) {
                BrowserTab candidate = tabStack.get(i);
                if (candidate != null && candidate.isTraceless() == noTrace) {
                    tab = candidate;
                    break;
                }
            }
        }
        if (tab != null && tab != getCurrentTab()) {
            tabStack.setCurrentIndex(tabStack.positionOf(tab));
        }
    }

    /**
     * Applies the current settings again to every tab's WebView (after a settings change).
     */
    public void resetCurrent() {
        for (BrowserTab tab : this.tabStack) {
            if (tab == null) continue;
            CustomWebView webView = tab.getWebView();
            if (webView != null) {
                webView.applySettings();
            }
        }
    }

    /**
     * Frees memory: the WebViews of the background tabs are released (each tab keeps its address
     * to load again).
     */
    public void flush() {
        releaseBackgroundTabs();
    }

    /**
     * Clears the back and forward history of every tab's WebView.
     */
    public void clearHistory() {
        for (BrowserTab tab : this.tabStack) {
            if (tab == null) continue;
            WebView webView = tab.getWebView();
            if (webView != null) {
                webView.clearHistory();
            }
        }
    }

    /** The tabs open when {@link #beginReset()} ran; {@link #finishReset()} closes them. */
    private final java.util.ArrayList<BrowserTab> resetTabs = new java.util.ArrayList<>();

    /**
     * Starts a reset: remembers the open tabs, so that the tabs opened before
     * {@link #finishReset()} are the only ones kept.
     */
    public void beginReset() {
        resetTabs.clear();
        for (BrowserTab tab : this.tabStack) {
            resetTabs.add(tab);
        }
    }

    /**
     * Ends a reset: destroys and removes every tab remembered by {@link #beginReset()}.
     */
    public void finishReset() {
        for (BrowserTab tab : resetTabs) {
            int index = tabStack.positionOf(tab);
            if (index != -1) {
                tabStack.remove(index);
                if (tab != null) {
                    tab.destroy();
                }
            }
        }
        resetTabs.clear();
    }
}
