/*
 * Drives the history screen on a Robolectric host: a visit saved straight into BookmarkManager and
 * a page shown in the browser both appear as rows under local-day headers. The screen is reached
 * from the main menu. A row is then bookmarked through a long press and the bottom bar, and opened
 * in a new tab through its row menu, with WebViewManager's tab count and current WebView checked.
 * The test changes the process-wide default time zone, and an @After method restores it.
 */
package org.easyweb.browser.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.prisario.browser.activity.HistoryActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.entity.UserHistoryItem;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.R;
import org.easyweb.browser.browse.ShadowWebSettingsCompat;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import app.prefs.BookmarkManager;
import app.search.WebViewManager;

/** The history screen lists visited pages; its row menu opens a page in a new tab of the browser. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebSettingsCompat.class, instrumentedPackages = "androidx.webkit")
public class HistoryJobTest {

    /**
     * Captured when the instance is built, before the test changes the default, so restoreZone can
     * put the JVM-wide setting back for later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void historyRowOpensInNewTab() throws Exception {
        // east of UTC: a visit at 00:30 local time, before the page below
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // Asia/Shanghai is UTC+8 with no daylight saving, so 00:30 local time is 16:30 UTC of the
        // previous day; the header checks below pass only if rows are grouped by the local day.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 30);
        UserHistoryItem early = UserHistoryItem.create("Early visit", "http://127.0.0.1:1/early-" + System.nanoTime());
        early.setVisitTime(today.getTimeInMillis());
        BookmarkManager.getInstance().saveHistory(early);
        // The nanoTime suffixes keep the URL and title unique, so rows left in the store by other
        // tests never match.
        String url = "http://127.0.0.1:1/history-" + System.nanoTime();
        String title = "Visited page " + System.nanoTime();
        MainActivity main = BookmarkJobTest.showPage(url, title).get();
        AppStart.settle();
        AppStart.menu(main, R.id.history);
        Activity history = AppStart.next(main, HistoryActivity.class);

        assertNotNull("history row", AppStart.findText(history, title));
        // the early visit is listed under today's date header; no header for yesterday
        assertNotNull("early row", AppStart.findText(history, "Early visit"));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        assertNotNull("today's header", AppStart.findText(history, day.format(today.getTime())));
        today.add(Calendar.DAY_OF_MONTH, -1);
        assertNull("yesterday's header", AppStart.findText(history, day.format(today.getTime())));

        // a long press selects the row; the bottom bar's favourite button bookmarks it
        assertNull(BookmarkManager.getInstance().findByUrl(url));
        AppStart.clickable(AppStart.findText(history, title)).performLongClick();
        AppStart.idle();
        history.findViewById(R.id.favorite_layout).performClick();
        AppStart.settle();
        assertNotNull("bookmarked", BookmarkManager.getInstance().findByUrl(url));

        int tabs = WebViewManager.getInstance().getTabCount();
        WebView before = WebViewManager.getInstance().getCurrentWebView();
        AppStart.rowMenu(history, title, "Open in new tab");

        assertTrue("history screen closed", history.isFinishing());
        assertEquals(tabs + 1, WebViewManager.getInstance().getTabCount());
        WebView web = WebViewManager.getInstance().getCurrentWebView();
        assertNotSame(before, web);
        // The new tab's first load is finished by hand so that the tab goes on to the history
        // entry's url, which is then the last one asked of its WebView.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        AppStart.idle();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
