/*
 * Declares the page events a listener receives: load start and finish with an icon, errors,
 * resource loads, resource requests for a tab, and progress.
 */
package app.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

import tab.BrowserTab;

public interface PageLifecycleListener {
    void onPageStarted(WebView view, String url, Bitmap icon);

    void onPageFinished(WebView view, String url, Bitmap icon);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onResourceRequest(final BrowserTab tab);

    void onLoadResource(WebView view, String url);

    void onProgress(int progress);
}
