package app.webview;

import tab.BrowserTab;

public final class WebViewBinder {

    /**
     * Keeps no reference to listener or tab; the call has no side effects.
     */
    public static void bind(PageLifecycleListener listener, BrowserTab tab) {
    }
}
