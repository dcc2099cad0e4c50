/*
 * Checks two page requests answered by the browser's WebChromeClient. A file chooser must start
 * the system document picker and return the picked URI to the page's callback. A geolocation
 * prompt asks once through a confirm dialog, and later prompts for the same origin are answered
 * from the mode BookmarkManager stores: 1 after Allow, -1 after Deny.
 */
package org.easyweb.browser.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.prisario.browser.activity.MainActivity;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.R;
import org.easyweb.browser.browse.ShadowWebSettingsCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.prefs.BookmarkManager;
import app.search.WebViewManager;

/** What a page asks of the browser: a file to upload and the location. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebSettingsCompat.class, instrumentedPackages = "androidx.webkit")
public class PagePromptsTest {

    /**
     * Loads the page first so that the current WebView exists and carries the program's chrome
     * client.
     */
    private static WebChromeClient chromeClient(String url) {
        AppStart.view(url);
        WebView view = WebViewManager.getInstance().getCurrentWebView();
        assertNotNull("web view", view);
        return shadowOf(view).getWebChromeClient();
    }

    /** A page's file input opens the system picker, and the picked file goes back to the page. */
    @Test
    public void pickedFileReachesThePage() {
        WebChromeClient client = chromeClient("http://127.0.0.1:1/upload");
        MainActivity main = (MainActivity) WebViewManager.getInstance().getCurrentWebView().getContext();
        List<Uri[]> answers = new ArrayList<>();
        // These parameters return null from createIntent, so the picker intent asserted below is
        // built by the program from the accept types.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/png"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
        assertTrue(client.onShowFileChooser(WebViewManager.getInstance().getCurrentWebView(), answers::add, params));
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("no picker started", picker);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        Uri picked = Uri.parse("content://org.easyweb.test/upload.png");
        // The OK result carrying the picked URI must reach the callback exactly once, as a
        // one-element array.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, answers.size());
        assertEquals(picked, answers.get(0)[0]);
    }

    /** The location: the first request asks; the answer is kept in request_location and answers the next requests. */
    @Test
    public void locationAnswerIsAskedOnceAndRemembered() {
        WebChromeClient client = chromeClient("http://127.0.0.1:1/where");
        // The nanoTime suffix gives an origin with no stored answer, so the first prompt must ask.
        String origin = "http://location-" + System.nanoTime() + ".test/";
        List<Boolean> answers = new ArrayList<>();
        client.onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> answers.add(allow));
        AppStart.idle();
        // Nothing is answered until the dialog is tapped; the idle only lets the dialog show.
        assertTrue("no question asked", answers.isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        assertEquals(List.of(true), answers);
        assertEquals(1, BookmarkManager.getInstance().getMode(origin));

        // The second prompt for the same origin is answered at once from the stored mode, with no
        // dialog and no idle.
        client.onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> answers.add(allow));
        assertEquals(List.of(true, true), answers);

        String denied = "http://location-denied-" + System.nanoTime() + ".test/";
        client.onGeolocationPermissionsShowPrompt(denied, (o, allow, retain) -> answers.add(allow));
        AppStart.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_negative).performClick();
        assertEquals(-1, BookmarkManager.getInstance().getMode(denied));
        client.onGeolocationPermissionsShowPrompt(denied, (o, allow, retain) -> answers.add(allow));
        // The third entry is the Deny tap; the fourth is the stored -1 answering the next prompt
        // without a dialog.
        assertEquals(List.of(true, true, false, false), answers);
    }
}
