package org.easyweb.browser.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.prisario.browser.activity.HistoryActivity;
import com.prisario.browser.activity.MainActivity;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.R;
import org.easyweb.browser.browse.ShadowWebSettingsCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.search.WebViewManager;

/** The history screen lists visited pages; its row menu opens a page in a new tab of the browser. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebSettingsCompat.class, instrumentedPackages = "androidx.webkit")
public class HistoryJobTest {

    @Test
    public void historyRowOpensInNewTab() throws Exception {
        String url = "http://127.0.0.1:1/history-" + System.nanoTime();
        String title = "Visited page " + System.nanoTime();
        MainActivity main = BookmarkJobTest.showPage(url, title).get();
        AppStart.settle();
        AppStart.menu(main, R.id.history);
        Activity history = AppStart.next(main, HistoryActivity.class);

        assertNotNull("history row", AppStart.findText(history, title));
        int tabs = WebViewManager.getInstance().getTabCount();
        WebView before = WebViewManager.getInstance().getCurrentWebView();
        AppStart.rowMenu(history, title, "Open in new tab");

        assertTrue("history screen closed", history.isFinishing());
        assertEquals(tabs + 1, WebViewManager.getInstance().getTabCount());
        WebView web = WebViewManager.getInstance().getCurrentWebView();
        assertNotSame(before, web);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        AppStart.idle();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
