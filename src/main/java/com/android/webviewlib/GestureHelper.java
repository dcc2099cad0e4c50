/*
 * Wraps a CustomWebView's history navigation behind the start, stop and pause calls.
 */
package com.android.webviewlib;

/**
 * The back and forward gestures of a {@link CustomWebView}: start goes one page back, stop one
 * page forward, each only when the history allows it. Nothing keeps running between calls, so
 * pause has nothing to halt.
 */
class GestureHelper {
    private final CustomWebView webView;

    GestureHelper(CustomWebView webView) {
        this.webView = webView;
    }

    void start() {
        // Each move checks the history first, so at either end of the history the call does
        // nothing.
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    void stop() {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    void pause() {
    }
}
