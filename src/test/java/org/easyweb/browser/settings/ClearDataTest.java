/*
 * Seeds every store the clear-data screen can wipe: a downloaded file and its row, browsing and
 * search history, a cookie, a stored location answer and a geolocation grant. It then checks two
 * more rows, confirms the clear, and asserts that each store is empty and that the page's WebView
 * cache was cleared. ShadowGeolocation keeps the grants in a static map that the test both seeds
 * and reads.
 */
package org.easyweb.browser.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.CookieManager;
import android.webkit.WebView;


import com.prisario.browser.activity.ClearDataActivity;
import com.prisario.browser.entity.UserHistoryItem;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.R;
import org.easyweb.browser.browse.ShadowWebSettingsCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.browser.BrowserDatabase;
import app.cache.DownloadDatabase;
import app.queue.DownloadQueue;
import app.search.WebViewManager;
import model.DownloadInfo;
import app.browser2.AppPreferences;
import app.prefs.BookmarkManager;

/** Clearing browsing data now, from the clear-data screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGeolocation.class, ShadowWebSettingsCompat.class}, instrumentedPackages = "androidx.webkit")
public class ClearDataTest {

    @Test
    public void confirmClearsTheCheckedStores() throws Exception {
        // Loads a page so that a current WebView exists; its shadow later shows whether the clear
        // reached the WebView cache.
        AppStart.view("http://127.0.0.1:1/clear-now");
        WebView page = WebViewManager.getInstance().getCurrentWebView();
        File file = File.createTempFile("clear-now", ".bin");
        DownloadInfo download = new DownloadInfo();
        // The nanoTime suffix makes the tag unique, so the final query by tag can match only this
        // row.
        download.tag = "clear-now-" + System.nanoTime();
        download.url = "http://127.0.0.1:1/clear-now.bin";
        download.filePath = file.getPath();
        DownloadDatabase.getInstance().insert(download);
        DownloadQueue.restore(download);
        String url = "https://clear-now.test/page";
        BookmarkManager.getInstance().saveHistory(UserHistoryItem.create("Clear me", url));
        ContentValues row = new ContentValues();
        row.put("title", "clear-now query");
        row.put("url", "https://clear-now.test/search");
        row.put("time", 1L);
        BrowserDatabase.getInstance().openDatabase().insert("search_history", null, row);
        CookieManager.getInstance().setCookie(url, "clearnow=1");
        // Mode 1 is the value PagePromptsTest finds stored after a location Allow; once cleared,
        // the origin must read 0 again.
        BookmarkManager.getInstance().setMode("https://clear-now.test/", 1);
        ShadowGeolocation.GRANTS.put("https://clear-now.test/", true);

        ClearDataActivity screen = AppStart.open(ClearDataActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClearDataActivity.class)).get();
        // Location access and downloads are clicked to check them. History, search history,
        // cookies and cache are left as the screen opens them, and the assertions below need those
        // to be checked already.
        screen.findViewById(R.id.location_access_layout).performClick();
        screen.findViewById(R.id.downloads_layout).performClick();
        assertTrue(AppPreferences.getInstance().getBoolean("clear_location_access", false));
        screen.findViewById(R.id.clear_data_btn).performClick();
        // The first idle lets the confirm dialog show so getLatestDialog finds it; the second lets
        // the work queued by the positive button run before the checks.
        AppStart.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        AppStart.idle();

        for (UserHistoryItem item : BookmarkManager.getInstance().getHistory()) {
            assertFalse("history kept", url.equals(item.getUrl()));
        }
        assertFalse(BrowserDatabase.getInstance().getSearchHistoryUrls().contains("https://clear-now.test/search"));
        assertNull(CookieManager.getInstance().getCookie(url));
        assertEquals(0, BookmarkManager.getInstance().getMode("https://clear-now.test/"));
        assertTrue(ShadowGeolocation.GRANTS.isEmpty());
        assertTrue("cache kept", shadowOf(page).wasClearCacheCalled());
        // An empty result for the unique tag means the row is gone from the download database.
        assertTrue(DownloadDatabase.getInstance().query(null, "tag = ?", new String[]{download.tag}, null, null, null, null).isEmpty());
        assertFalse("downloaded file kept", file.exists());
    }
}
