/*
 * Shadows WebView so tests can check find-in-page calls and answer scripts. The find methods
 * record into package fields. The evaluateJavascript method keeps each script and its callback at
 * matching indexes of two lists, and answer feeds each waiting callback the reply a page function
 * gives for its script.
 */
package org.easyweb.browser.tools;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Host stand-in: Robolectric's WebView has no page engine. This records the find calls the page
 * gets, and keeps the scripts run on it so a test can answer them as a page would.
 */
@Implements(WebView.class)
public class PageShadowWebView extends ShadowWebView {
    String lastFind;
    /**
     * Counts only forward findNext calls; backward ones leave it unchanged.
     */
    int findNextForward;
    boolean cleared;
    WebView.FindListener findListener;
    public final List<String> scripts = new ArrayList<>();
    private final List<ValueCallback<String>> callbacks = new ArrayList<>();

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
        // A null listener is ignored, so a listener set earlier stays available for the test to
        // call.
        if (listener != null) findListener = listener;
    }

    @Override
    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        scripts.add(script);
        callbacks.add(callback);
    }

    /** Answers every script still waiting, and those the answers start, with the page's results. */
    void answer(Function<String, String> page) {
        // The size is read on every pass, so scripts that callbacks start during this loop are
        // answered too; each slot is nulled before its call so no callback runs twice.
        for (int i = 0; i < callbacks.size(); i++) {
            ValueCallback<String> callback = callbacks.get(i);
            callbacks.set(i, null);
            if (callback != null) callback.onReceiveValue(page.apply(scripts.get(i)));
        }
    }
}
