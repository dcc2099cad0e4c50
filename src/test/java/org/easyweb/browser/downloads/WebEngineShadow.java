/*
 * Emulates enough of WebView for page loads and saves on the JVM. loadUrl records the URL and
 * posts finishLoad to the main looper. finishLoad fetches the page over HTTP, passes each src=
 * resource to the client's shouldInterceptRequest, reports the title, and fires onPageStarted and
 * onPageFinished. The fetched HTML stays in the html field so that saveWebArchive can write it
 * later. Measuring and layout go through WebView's PrivateAccess helper so the view keeps real
 * sizes, and getContentHeight derives from those sizes.
 */
package org.easyweb.browser.downloads;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Host stand-in for the WebView engine, which Robolectric leaves out: a page load fetches the page
 * (from the test's local server), asks the client about each src= resource, reports the title and
 * finishes; saveWebArchive writes an archive of the page; the content height is the view's; a long
 * press's link request is answered with the hit test's link.
 */
@Implements(WebView.class)
public class WebEngineShadow extends ShadowWebView {
    /**
     * Non-greedy, so the first </title> ends the match. Without DOTALL, a title that spans lines
     * is not found.
     */
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>");
    /**
     * Matches only double-quoted src values.
     */
    private static final Pattern SRC = Pattern.compile("src=\"([^\"]+)\"");

    @RealObject
    private WebView realView;
    /**
     * Holds the HTML of the last finished load. It is empty before any load, and also when the URL
     * was not http(s) or the fetch failed.
     */
    private String html = "";

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        // Posting rather than finishing inline lets the caller's code after loadUrl run first, as
        // with an asynchronous engine. Tests run the main looper to complete the load.
        new Handler(Looper.getMainLooper()).post(() -> finishLoad(url));
    }

    private void finishLoad(String url) {
        // Drops a stale load: if another loadUrl came after this one, or no client is set, nothing
        // is reported.
        if (!url.equals(getLastLoadedUrl()) || getWebViewClient() == null) return;
        // Only URLs starting with http are fetched; anything else, such as about:blank, loads as
        // an empty page.
        html = url.startsWith("http") ? fetch(url) : "";
        getWebViewClient().onPageStarted(realView, url, null);
        Matcher src = SRC.matcher(html);
        while (src.find()) {
            getWebViewClient().shouldInterceptRequest(realView, request(Uri.parse(url).buildUpon()
                    .path(src.group(1)).build()));
        }
        Matcher title = TITLE.matcher(html);
        if (title.find() && getWebChromeClient() != null) {
            getWebChromeClient().onReceivedTitle(realView, title.group(1));
        }
        getWebViewClient().onPageFinished(realView, url);
    }

    /**
     * Any I/O error gives an empty page instead of failing the load.
     */
    private static String fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Builds a GET request for a sub-resource with no headers and no gesture, not for the main
     * frame and not a redirect.
     */
    private static WebResourceRequest request(Uri uri) {
        return new WebResourceRequest() {
            public Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Implementation
    protected void saveWebArchive(String filename) {
        // The header uses CRLF line ends and a blank line before the body, as MIME requires. The
        // body is the raw HTML of the last finished load.
        String mht = "From: <Saved by Blink>\r\nSnapshot-Content-Location: " + realView.getUrl()
                + "\r\nMIME-Version: 1.0\r\n\r\n" + html + "\r\n";
        try (FileOutputStream out = new FileOutputStream(filename)) {
            out.write(mht.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Write failures are rethrown unchecked, because the overridden method declares no
            // checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    /** The engine's view takes the size its parent offers, and keeps the frame it is laid out in. */
    @Implementation
    protected void onMeasure(int widthSpec, int heightSpec) {
        // getDefaultSize with a minimum of 0 takes the spec's size for EXACTLY and AT_MOST, and 0
        // for UNSPECIFIED.
        ReflectionHelpers.callInstanceMethod(access(), "setMeasuredDimension",
                ClassParameter.from(int.class, View.getDefaultSize(0, widthSpec)),
                ClassParameter.from(int.class, View.getDefaultSize(0, heightSpec)));
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // super_setFrame reaches View's own setFrame, so the real view records its bounds, which
        // getHeight and getContentHeight later read.
        return ReflectionHelpers.callInstanceMethod(access(), "super_setFrame",
                ClassParameter.from(int.class, left), ClassParameter.from(int.class, top),
                ClassParameter.from(int.class, right), ClassParameter.from(int.class, bottom));
    }

    /**
     * A new PrivateAccess wrapper around the real view is created on every call.
     */
    private Object access() {
        return ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(WebView.class.getClassLoader(),
                "android.webkit.WebView$PrivateAccess"), ClassParameter.from(WebView.class, realView));
    }

    @Implementation
    protected void requestFocusNodeHref(Message hrefMsg) {
        // Answers with the current hit-test link, as the engine does for a long press.
        // sendToTarget then delivers the message to its handler.
        hrefMsg.getData().putString("url", getHitTestResult().getExtra());
        hrefMsg.sendToTarget();
    }

    @Implementation
    protected int getContentHeight() {
        // Converts the view height to dp. For example, a 1600 px view at density 2.0 gives 800, so
        // the content always exactly fills the view.
        return (int) (realView.getHeight() / realView.getResources().getDisplayMetrics().density);
    }
}
