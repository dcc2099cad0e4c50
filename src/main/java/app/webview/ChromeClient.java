/*
 * Declares the callbacks a WebView host implements to receive load progress, title, icon and URL
 * changes, and to supply a new window or handle a file chooser request.
 */
package app.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView 状态回调
 */

public interface ChromeClient {

    void onProgressChanged(WebView view, int newProgress);

    void onReceivedTitle(WebView view, String title);

    void onReceivedIcon(WebView view, Bitmap icon);

    void onPageUrlChanged(WebView webView, String newUrl);

    WebView onCreateWindow(WebView webView);

    boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
}
