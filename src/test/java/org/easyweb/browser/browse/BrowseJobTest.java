package org.easyweb.browser.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.TextView;

import app.search.WebViewManager;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.SearchActivity;
import com.prisario.browser.activity.SearchEngineActivity;
import com.prisario.browser.activity.SettingActivity;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Browsing jobs: open a link, search, engine choice, tabs, incognito, navigation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebSettingsCompat.class, instrumentedPackages = "androidx.webkit")
public class BrowseJobTest {
    private static final String HOME = "file:///android_asset/home/home_page.html";
    private static final String WEB_DB = "web_view_lib.db";
    private static final String BROWSER_DB = "browser.db";
    /** The engines' search addresses, by the stored index (Google first). */
    private static final String[] SEARCH = {"https://www.google.com/search?q=%s", "https://www.bing.com/search?q=%s"};

    /** J1: a link from another app loads in a tab, its title shows in the title bar and its visit lands in user_history. */
    @Test
    public void j1_linkFromAnotherAppLoadsAndIsRecorded() throws Exception {
        String url = "http://127.0.0.1:1/j1-" + System.nanoTime();
        ActivityController<MainActivity> main = AppStart.view(url);
        WebView web = WebViewManager.getInstance().getCurrentWebView();
        assertNotNull("web view", web);
        finishPage(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        String title = "Page J1 " + System.nanoTime();
        showPage(web, url, title);
        TextView bar = main.get().findViewById(R.id.main_title_content);
        assertEquals(title, bar.getText().toString());
        assertTrue("history row", waitFor(() -> count(WEB_DB, "select count(*) from user_history where url = ? and title = '" + title + "'", url) == 1));
    }


    /** J2: text typed in the address bar's search screen loads as the engine's search and is kept in search_history. */
    @Test
    public void j2_searchFromTheAddressBar() throws Exception {
        MainActivity main = AppStart.launch().get();
        String text = "browse j2 " + System.nanoTime();
        search(main, text);
        assertEquals(SEARCH[engineStored()].replace("%s", Uri.encode(text)), loadedUrl());
        assertTrue("search_history row", waitFor(() -> count(BROWSER_DB, "select count(*) from search_history where url = ?", text) == 1));
    }

    /**
     * J3: the engine picked in Settings (request 400) is stored under prisario_search_engine, shown in Settings and used by
     * the next search; the long press on the home search box picks one too.
     */
    @Test
    public void j3_chooseTheSearchEngine() throws Exception {
        MainActivity main = AppStart.launch().get();
        SettingActivity setting = AppStart.open(SettingActivity.class, new Intent(main, SettingActivity.class)).get();
        setting.findViewById(R.id.setting_search_engine).performClick();
        ShadowActivity.IntentForResult started = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(400, started.requestCode);
        SearchEngineActivity engines = AppStart.open(SearchEngineActivity.class, started.intent).get();
        engines.findViewById(R.id.setting_search_bing).performClick();
        assertEquals(1, engineStored());
        engines.onBackPressed();
        shadowOf(setting).receiveResult(started.intent, shadowOf(engines).getResultCode(), null);
        assertEquals("Bing", ((TextView) setting.findViewById(R.id.setting_search_engine_txt)).getText().toString());

        String text = "browse j3 " + System.nanoTime();
        search(main, text);
        assertEquals("https://www.bing.com/search?q=" + Uri.encode(text), loadedUrl());

        main.findViewById(R.id.home_search_layout).performLongClick();
        AppStart.idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_yandex).performClick();
        assertEquals(6, engineStored());
    }

    /** The title bar opens the search screen; the text is typed and Go tapped. */
    static void search(MainActivity main, String text) {
        main.findViewById(R.id.main_title_content).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        SearchActivity screen = AppStart.open(SearchActivity.class, next).get();
        ((TextView) screen.findViewById(R.id.search)).setText(text);
        screen.findViewById(R.id.search_go).performClick();
        AppStart.idle();
    }

    /** The URL the current tab's WebView was last asked to load, once the first (home) page has finished. */
    static String loadedUrl() {
        WebView web = WebViewManager.getInstance().getCurrentWebView();
        finishPage(web, HOME);
        return shadowOf(web).getLastLoadedUrl();
    }

    static int engineStored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("web_view_lib_sp", 0).getInt("prisario_search_engine", 0);
    }

    /** What the WebView does for a load: page started, title received, page finished. */
    static void showPage(WebView web, String url, String title) {
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        finishPage(web, url);
    }

    static void finishPage(WebView web, String url) {
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        AppStart.idle();
    }

    /** Waits for the background pool's write (up to 5 s). */
    static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            AppStart.idle();
        }
        return done.getAsBoolean();
    }

    static long count(String dbName, String sql, String arg) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath(dbName).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.longForQuery(db, sql, new String[]{arg});
        } finally {
            db.close();
        }
    }
}
