/*
 * Exercises the browser's main screen through its views: links from other apps, address-bar
 * searches, the choice of search engine, the tab manager, no-trace mode and the navigation bar.
 * Helpers at the bottom wrap recurring steps. search taps the title bar and drives SearchActivity,
 * and loadedUrl finishes the home page and reads what the current WebView last loaded. openTabs
 * and tabCard reach a tab's card in TabManagerActivity, and waitFor polls for writes made off the
 * main thread. State lives in app-wide singletons such as WebViewManager, WebPrefs and the history
 * database, so tests use nanoTime-unique URLs and reset the preferences they change.
 */
package org.easyweb.browser.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import app.bookmark.ui.TabManagerFragment;
import app.browser.BrowserDatabase;
import app.prefs.BookmarkManager;
import app.prefs.WebPrefs;
import app.search.WebViewManager;
import app.webview.NoTraceMode;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.SearchActivity;
import com.prisario.browser.activity.SearchEngineActivity;
import com.prisario.browser.activity.SettingActivity;
import com.prisario.browser.activity.TabManagerActivity;
import com.prisario.browser.entity.UserHistoryItem;
import com.prisario.stackview.views.DeckView;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.R;
import org.easyweb.browser.settings.SettingsScreen;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import tab.BrowserTab;

/** Browsing jobs: open a link, search, engine choice, tabs, incognito, navigation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebSettingsCompat.class, instrumentedPackages = "androidx.webkit")
public class BrowseJobTest {
    /**
     * The home page asset a tab loads first, and the page the home button and "close all" return
     * to; loadedUrl finishes this page before reading the tab's next load.
     */
    private static final String HOME = "file:///android_asset/home/home_page.html";
    /** The engines' search addresses, by the stored index: Google, Bing, Yahoo, Startpage, DDG, Baidu, Yandex, DDG Lite, ChatGPT. */
    private static final String[] SEARCH = {"https://www.google.com/search?q=%s", "https://www.bing.com/search?q=%s",
            "https://search.yahoo.com/search?p=%s", "https://www.startpage.com/sp/search?query=%s", "https://duckduckgo.com/?q=%s",
            "https://www.baidu.com/s?wd=%s", "https://yandex.com/yandsearch?text=%s", "https://lite.duckduckgo.com/lite/?q=%s",
            "https://chatgpt.com/?q=%s&hints=search"};

    @Before
    public void forgetLastTap() {
        AppStart.allowNextTap();
    }

    /** A link from another app loads in a tab, its title shows in the title bar and its visit lands in user_history. */
    @Test
    public void linkFromAnotherAppLoadsAndIsRecorded() throws Exception {
        String url = "http://127.0.0.1:1/link-" + System.nanoTime();
        ActivityController<MainActivity> main = AppStart.view(url);
        WebView web = WebViewManager.getInstance().getCurrentWebView();
        assertNotNull("web view", web);
        AppStart.finishPage(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        String title = "Linked page " + System.nanoTime();
        AppStart.showPage(web, url, title);
        TextView bar = main.get().findViewById(R.id.main_title_content);
        assertEquals(title, bar.getText().toString());
        // The history row is written off the main thread, so it is polled for instead of read
        // once.
        assertTrue("user_history row", waitFor(() -> title.equals(historyTitle(url))));
    }

    /** Text typed in the address bar's search screen loads as the engine's search and is kept in search_history. */
    @Test
    public void searchFromTheAddressBar() throws Exception {
        MainActivity main = AppStart.launch().get();
        String text = "address bar search " + System.nanoTime();
        search(main, text);
        assertEquals(SEARCH[engineStored()].replace("%s", Uri.encode(text)), loadedUrl());
        assertTrue("search_history row", waitFor(() -> BrowserDatabase.getInstance().getSearchHistoryUrls().contains(text)));
    }

    /**
     * The engine picked in Settings (request 400) is stored under prisario_search_engine, shown in Settings and used by
     * the next search; the long press on the home search box picks one too.
     */
    @Test
    public void chooseTheSearchEngine() throws Exception {
        MainActivity main = AppStart.launch().get();
        // A long press on the home search box opens a popup of engines; clicking its Yandex item
        // stores index 6, the Yandex entry of SEARCH.
        main.findViewById(R.id.home_search_layout).performLongClick();
        AppStart.idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_yandex).performClick();
        assertEquals(6, engineStored());

        SettingActivity setting = SettingsScreen.open();
        setting.findViewById(R.id.setting_search_engine).performClick();
        // The engine screen is started for a result, which Robolectric only records, so the screen
        // is built here from the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(400, started.requestCode);
        SearchEngineActivity engines = AppStart.open(SearchEngineActivity.class, started.intent).get();
        engines.findViewById(R.id.setting_search_bing).performClick();
        assertEquals(1, engineStored());
        engines.onBackPressed();
        // The recorded result is delivered back by hand, and this is what makes Settings refresh
        // its engine label to Bing.
        shadowOf(setting).receiveResult(started.intent, shadowOf(engines).getResultCode(), null);
        assertEquals("Bing", ((TextView) setting.findViewById(R.id.setting_search_engine_txt)).getText().toString());

        String text = "engine search " + System.nanoTime();
        search(main, text);
        assertEquals("https://www.bing.com/search?q=" + Uri.encode(text), loadedUrl());
    }

    /** The tab manager adds a tab, switches back to another, closes one; "close all" leaves one home tab; closing the last tab, then back, closes the program. */
    @Test
    public void manageTabs() throws Exception {
        String first = "http://127.0.0.1:1/tab-first-" + System.nanoTime();
        MainActivity main = AppStart.view(first).get();
        assertEquals(first, loadedUrl());
        // Counts below are relative to this value, and the first page's tab is taken to be the
        // last one, at index before - 1.
        int before = WebViewManager.getInstance().getTabCount();

        openTabs(main).findViewById(R.id.dialog_home_tab_add).performClick();
        AppStart.idle();
        assertEquals(before + 1, WebViewManager.getInstance().getTabCount());
        String second = "http://127.0.0.1:1/tab-second-" + System.nanoTime();
        // A URL typed into the search screen loads as it is, not as an engine search.
        search(main, second);
        assertEquals(second, loadedUrl());

        BrowserTab firstTab = WebViewManager.getInstance().getTab(before - 1);
        tabCard(openTabs(main), firstTab).performClick();
        AppStart.idle();
        assertEquals(first, WebViewManager.getInstance().getCurrentTab().getUrl());

        // The card's ✕ text is its close control; closing the current first tab makes the second
        // one current.
        AppStart.findText(tabCard(openTabs(main), firstTab), "\u2715").performClick();
        AppStart.idle();
        assertEquals(before, WebViewManager.getInstance().getTabCount());
        assertEquals(second, WebViewManager.getInstance().getCurrentTab().getUrl());

        openTabs(main).findViewById(R.id.close_all).performClick();
        // Close all asks for confirmation first; its positive button leaves a single tab showing
        // HOME.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        AppStart.idle();
        assertEquals(1, WebViewManager.getInstance().getTabCount());
        BrowserTab last = WebViewManager.getInstance().getCurrentTab();
        assertEquals(HOME, last.getUrl());

        // Closing the last tab empties the list; leaving the manager then closes the program.
        TabManagerActivity tabs = openTabs(main);
        AppStart.findText(tabCard(tabs, last), "\u2715").performClick();
        AppStart.idle();
        assertEquals(0, WebViewManager.getInstance().getTabCount());
        tabs.onBackPressed();
        AppStart.idle();
        // With no tab left, going back from the manager finishes both screens.
        assertTrue("main screen closed", main.isFinishing());
        assertTrue("tab manager closed", tabs.isFinishing());
    }

    /**
     * Incognito: the menu's no-trace item stores prisario_no_trace_mode; the window and the next screen are FLAG_SECURE, and
     * neither the search nor the page visited is recorded. Leaving it shows the normal tab with its title again.
     */
    @Test
    public void browseIncognito() throws Exception {
        String normal = "http://127.0.0.1:1/incognito-normal-" + System.nanoTime();
        MainActivity main = AppStart.view(normal).get();
        AppStart.showPage(WebViewManager.getInstance().getCurrentWebView(), normal, "Normal page");
        try {
            // noTrace toggles the mode through the main menu; the second call below turns it off
            // again.
            noTrace(main);
            assertTrue(WebPrefs.getInstance().getBoolean("prisario_no_trace_mode", false));
            assertTrue(WebViewManager.getInstance().getCurrentTab().isTraceless());
            assertTrue("FLAG_SECURE at once", (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

            String url = "http://127.0.0.1:1/incognito-" + System.nanoTime();
            SearchActivity screen = search(main, url);
            assertTrue("FLAG_SECURE", (screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
            assertEquals(url, loadedUrl());
            AppStart.showPage(WebViewManager.getInstance().getCurrentWebView(), url, "Incognito page");
            // Gives the background writers time to run, so the absent history and search rows show
            // that nothing was recorded rather than that it was not yet written.
            Thread.sleep(500);
            assertNull(historyTitle(url));
            assertFalse(BrowserDatabase.getInstance().getSearchHistoryUrls().contains(url));

            // Screenshots allowed in no-trace mode: no FLAG_SECURE.
            WebPrefs.getInstance().setAllowScreenShotInTraceless(true);
            main.findViewById(R.id.main_title_content).performClick();
            // The title bar click is only recorded, so the next search screen is built from that
            // intent and reads the screenshot setting as it opens.
            screen = AppStart.open(SearchActivity.class, shadowOf(main).getNextStartedActivity()).get();
            assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

            WebPrefs.getInstance().setAllowScreenShotInTraceless(false);
            noTrace(main);
            assertEquals(normal, WebViewManager.getInstance().getCurrentWebView().getUrl());
            assertEquals("Normal page", ((TextView) main.findViewById(R.id.main_title_content)).getText().toString());
            assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        } finally {
            // Both settings are reset even when an assertion fails, so a failed run does not leave
            // no-trace mode on in the shared singletons.
            WebPrefs.getInstance().setAllowScreenShotInTraceless(false);
            NoTraceMode.getInstance().setEnabled(false);
        }
    }

    /** The navigation bar's back and forward walk the tab's history, the refresh icon reloads, home shows the home page. */
    @Test
    public void navigateBackForwardReloadHome() throws Exception {
        String first = "http://127.0.0.1:1/navigate-first-" + System.nanoTime();
        MainActivity main = AppStart.view(first).get();
        WebView web = WebViewManager.getInstance().getCurrentWebView();
        assertEquals(first, loadedUrl());
        shadowOf(web).pushEntryToHistory(first); // the WebView commits each loaded page to its history
        String second = "http://127.0.0.1:1/navigate-second-" + System.nanoTime();
        search(main, second);
        assertEquals(second, loadedUrl());
        shadowOf(web).pushEntryToHistory(second);

        // Back and forward move between the two entries pushed above, changing the url the shadow
        // WebView reports.
        main.findViewById(R.id.navigation_back).performClick();
        assertEquals(first, web.getUrl());
        main.findViewById(R.id.navigation_forward).performClick();
        assertEquals(second, web.getUrl());
        main.findViewById(R.id.main_icon_refresh).performClick();
        // Robolectric counts reload calls, so exactly one means one reload for the one tap.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        main.findViewById(R.id.navigation_home).performClick();
        AppStart.idle();
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
    }

    /** The menu's no-trace item. */
    static void noTrace(MainActivity main) {
        AppStart.menu(main, R.id.no_trace);
    }

    /** The tabs button of the navigation bar opens the tab manager. */
    static TabManagerActivity openTabs(MainActivity main) {
        // AppStart.next returns the TabManagerActivity this click started, so callers act on a
        // live manager.
        main.findViewById(R.id.navigation_tabs).performClick();
        AppStart.idle();
        return AppStart.next(main, TabManagerActivity.class);
    }

    /** The card of the tab in the manager's first page (normal tabs, shown as a deck). */
    @SuppressWarnings("unchecked")
    static View tabCard(TabManagerActivity tabs, BrowserTab tab) {
        // The manager fragment is found by its tag; page 0 of its pages holds the normal tabs'
        // deck, and the deck's task view map gives each tab's card.
        TabManagerFragment manager = (TabManagerFragment) tabs.getSupportFragmentManager().findFragmentByTag("TabManagerFragment");
        DeckView<BrowserTab> deck = manager.getFragment(0).getView().findViewById(R.id.deck_view);
        return deck.getTaskViewMap().get(tab);
    }

    /** The title bar opens the search screen; the text is typed and Go tapped. */
    static SearchActivity search(MainActivity main, String text) {
        main.findViewById(R.id.main_title_content).performClick();
        // The text is set directly, Go is clicked, and idle then lets the main looper run the work
        // the click queued before the caller checks the load.
        SearchActivity screen = AppStart.next(main, SearchActivity.class);
        ((TextView) screen.findViewById(R.id.search)).setText(text);
        screen.findViewById(R.id.search_go).performClick();
        AppStart.idle();
        return screen;
    }

    /** The URL the current tab's WebView was last asked to load, once the first (home) page has finished. */
    public static String loadedUrl() {
        WebView web = WebViewManager.getInstance().getCurrentWebView();
        // Finishing HOME first lets a tab that opened on the home page go on to the URL it was
        // asked for, so the last loaded URL is that one rather than HOME.
        AppStart.finishPage(web, HOME);
        return shadowOf(web).getLastLoadedUrl();
    }

    static int engineStored() {
        // The stored engine is an index into SEARCH, for example 6 for Yandex.
        return WebPrefs.getInstance().getSearchEngine();
    }

    /** Waits for the background pool's write (up to 5 s). */
    static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Makes at most 50 passes of 100 ms, running the main looper after each sleep so that
        // results posted back from background threads are delivered.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            AppStart.idle();
        }
        // The condition is checked once more, so a write that lands during the last sleep still
        // counts.
        return done.getAsBoolean();
    }

    /** The title user_history keeps for the url, read through the store's own reader (its database outlives one test). */
    static String historyTitle(String url) {
        // Scans all of history linearly; the result is null when no row has the url, which the
        // incognito test relies on.
        for (UserHistoryItem item : BookmarkManager.getInstance().getHistory()) {
            if (url.equals(item.getUrl())) return item.getTitle();
        }
        return null;
    }
}
