package org.easyweb.browser.tools;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Host stand-in: Robolectric's WebView has no find engine; this records the find calls the page gets. */
@Implements(WebView.class)
public class FindShadowWebView extends ShadowWebView {
    String lastFind;
    int findNextForward;
    boolean cleared;
    WebView.FindListener findListener;

    @Implementation
    protected void findAllAsync(String text) {
        lastFind = text;
    }

    @Implementation
    protected void findNext(boolean forward) {
        if (forward) findNextForward++;
    }

    @Implementation
    protected void clearMatches() {
        cleared = true;
    }

    @Implementation
    protected void setFindListener(WebView.FindListener listener) {
        if (listener != null) findListener = listener;
    }
}
