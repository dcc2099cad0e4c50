package org.easyweb.browser.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.prisario.browser.activity.HistoryActivity;
import com.prisario.browser.activity.MainActivity;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.R;
import org.easyweb.browser.browse.ShadowWebSettingsCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.search.WebViewManager;

/** J10: the history screen lists visited pages; its row menu opens a page in a new tab of the browser. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebSettingsCompat.class, instrumentedPackages = "androidx.webkit")
public class HistoryJobTest {

    /** The list row around the view. */
    static View row(View view) {
        View row = view;
        while (row.getParent() instanceof View && row.findViewById(R.id.item_menu_more) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void historyRowOpensInNewTab() throws Exception {
        String url = "http://127.0.0.1:1/j10-" + System.nanoTime();
        String title = "J10 page " + System.nanoTime();
        MainActivity main = BookmarkJobTest.showPage(url, title).get();
        BookmarkJobTest.settle();
        main.findViewById(R.id.navigation_menu).performClick();
        AppStart.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.history).performClick();
        AppStart.idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), next.getComponent().getClassName());
        Activity history = AppStart.open(HistoryActivity.class, next).get();

        View text = AppStart.findText(history, title);
        assertNotNull("history row", text);
        row(text).findViewById(R.id.item_menu_more).performClick();
        AppStart.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        int tabs = WebViewManager.getInstance().getTabCount();
        WebView before = WebViewManager.getInstance().getCurrentWebView();
        ((View) AppStart.findText(popup.getContentView(), "Open in new tab").getParent()).performClick();
        AppStart.idle();

        assertTrue("history screen closed", history.isFinishing());
        assertEquals(tabs + 1, WebViewManager.getInstance().getTabCount());
        WebView web = WebViewManager.getInstance().getCurrentWebView();
        assertNotSame(before, web);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        AppStart.idle();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
