/*
 * Drives each tool of the main menu and its tools sheet on a page served by a LocalSite, then
 * checks the effect on the WebView, the preferences or the started intents. Because the host
 * WebView has no engine, openPage and navigate fire the WebViewClient's start and finish callbacks
 * themselves. PageShadowWebView records find calls and scripts so a test can answer them, and
 * article supplies the page's replies. Helpers open menus through AppStart, pick a row in an
 * option sheet and put the fixed page at a fresh path. A new LocalSite is made before each test
 * and closed after it.
 */
package org.easyweb.browser.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.android.webviewlib.CustomWebView;
import com.google.android.material.appbar.AppBarLayout;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.NightModeActivity;
import com.prisario.browser.activity.SettingActivity;
import com.prisario.browser.activity.WelcomeActivity;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.LocalSite;
import org.easyweb.browser.R;
import org.easyweb.browser.browse.ShadowWebSettingsCompat;
import org.easyweb.browser.settings.SettingsScreen;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;
import java.util.Locale;

import app.browser2.AppPreferences;
import app.prefs.WebPrefs;
import app.utils.ActivityLifecycleMonitor;
import app.search.WebViewManager;
import config.AppConfigHolder;
import theme.ThemeManager;

/** The tools of the main menu and its tools sheet, each tapped on its real view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWebSettingsCompat.class, PageShadowWebView.class}, instrumentedPackages = "androidx.webkit")
public class ToolsJobTest {
    // One small page with a title, served at every path that url() creates.
    private static final String PAGE = "<html><title>Page</title><p>text</p></html>";
    private MainActivity main;
    /** Pages on a local server (the favicon the shortcut asks for is not there). */
    private LocalSite site;

    @Before
    public void setUp() throws Exception {
        site = new LocalSite();
    }

    @After
    public void tearDown() {
        site.close();
    }

    /** A link another app sends; the engine finishes the blank first page, then the link loads. */
    private CustomWebView openPage(String url) {
        // The first load is a blank page. Finishing it by hand lets the program load the requested
        // link, which the assertion below confirms before that load is finished too.
        main = AppStart.view(url).get();
        CustomWebView web = WebViewManager.getInstance().getCurrentWebViewView();
        assertNotNull("web view", web);
        String first = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageFinished(web, first);
        AppStart.idle();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        AppStart.idle();
        return web;
    }

    // Returns the dialog the menu tap showed, for tests that tap main-menu items directly.
    private Dialog menu() {
        AppStart.allowNextTap();
        AppStart.menu(main);
        return ShadowDialog.getLatestDialog();
    }

    /** Main menu, then its tools sheet, then the item. */
    private void tool(int item) {
        AppStart.allowNextTap();
        AppStart.menu(main, R.id.tools, item);
    }

    /** In the option sheet that is showing: taps the row with this label, then Confirm. */
    private static void choose(SettingActivity settings, int label) {
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppStart.clickable(AppStart.findText(sheet, settings.getString(label))).performClick();
        AppStart.findText(sheet, settings.getString(R.string.confirm)).performClick();
        AppStart.idle();
    }

    private String url(String name) {
        // The nanoTime suffix gives each call a fresh path, such as url("find") yielding
        // /find-<nanos>.html, so no page is reused between loads.
        String path = "/" + name + "-" + System.nanoTime() + ".html";
        return site.put(path, PAGE).url(path);
    }

    @Test
    public void findInPageSearchesTheWebView() {
        CustomWebView web = openPage(url("find"));
        tool(R.id.find_on_page);
        View bar = main.findViewById(R.id.find_on_page_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        ((EditText) main.findViewById(R.id.find_on_page_input)).setText("needle");
        // Setting the input text just above already started the search; the shadow's lastFind
        // shows what the WebView was asked to find.
        PageShadowWebView find = Shadow.extract(web);
        assertEquals("needle", find.lastFind);
        // The result reports match 0 of 3, and the counter shows it one-based as 1/3.
        find.findListener.onFindResultReceived(0, 3, true);
        assertEquals("1/3", ((TextView) main.findViewById(R.id.find_on_page_count)).getText().toString());
        main.findViewById(R.id.find_on_page_next).performClick();
        assertEquals(1, find.findNextForward);
        main.findViewById(R.id.find_on_page_close).performClick();
        assertTrue(find.cleared);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void readerModeInjectsTheReaderAndTurnsOn() {
        CustomWebView web = openPage(url("reader"));
        tool(R.id.reader_mode);
        PageShadowWebView page = Shadow.extract(web);
        // The reader script is the last one the tool ran. It must contain both the show call and
        // the readerability check, with its CSS placeholder already replaced.
        String script = page.scripts.get(page.scripts.size() - 1);
        assertTrue(script.contains("prisarioReaderShow(") && script.contains("isProbablyReaderable"));
        assertFalse(script.contains("__CSS_VARS__"));
        // The reply compares by identity, so only that exact script gets true and every other
        // waiting script gets null.
        page.answer(js -> js == script ? "true" : "null");
        AppStart.idle();
        assertTrue(web.getReaderModeManager().isReaderModeActive());
    }

    /** The page as a script sees it: no reader overlay yet, nothing cached, an article. */
    private static String article(String js) {
        // A probe of the overlay state gets no overlay and no cached value, the readerability
        // probe gets true, and any other script gets null.
        if (js.contains("return {a:a,v:v}")) return "{\"a\":false,\"v\":null}";
        return js.contains("isProbablyReaderable(prisarioReaderableRoot") ? "true" : "null";
    }

    /** The engine loads the address the program asked for. */
    private void navigate(CustomWebView web, String url) {
        // The hand-fired start and finish callbacks make the program run its page scripts, which
        // are then answered with article's replies.
        web.loadUrl(url);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        AppStart.idle();
        ((PageShadowWebView) Shadow.extract(web)).answer(ToolsJobTest::article);
        AppStart.idle();
    }

    @Test
    public void readerIconOnArticlesNotOnSearchPagesNorWhenDetectionIsOff() {
        CustomWebView web = openPage(url("article"));
        PageShadowWebView page = Shadow.extract(web);
        // Answering the scripts the opening page ran marks the page readable, so the reader icon
        // shows.
        page.answer(ToolsJobTest::article);
        AppStart.idle();
        View icon = main.findViewById(R.id.main_icon_reader_mode);
        assertEquals(View.VISIBLE, icon.getVisibility());

        // Replaces the last path segment, so a path /search-123.html becomes /yandsearch?text=news
        // on the same host.
        String search = url("search").replaceAll("/[^/]*$", "/yandsearch?text=news");
        // The script count before navigating marks where the search page's scripts start, so the
        // loop checks only those.
        int scripts = page.scripts.size();
        navigate(web, search);
        assertEquals(View.GONE, icon.getVisibility());
        for (String js : page.scripts.subList(scripts, page.scripts.size())) {
            assertFalse("search page probed", js.contains("isProbablyReaderable(prisarioReaderableRoot"));
        }

        SettingActivity settings = SettingsScreen.open();
        View detect = settings.findViewById(R.id.setting_reader_mode);
        // Pressed for the click, as the settings screen acts only on pressed toggles, and
        // unpressed after.
        detect.setPressed(true);
        detect.performClick();
        detect.setPressed(false);
        AppStart.idle();
        assertFalse(WebPrefs.getInstance().isDetectReadable());
        // Here article would call this page readable, so the hidden icon shows that the detection
        // switch is what stops it.
        navigate(web, url("undetected"));
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    public void translateLoadsTheTranslatorWithThePage() {
        String page = url("translate");
        CustomWebView web = openPage(page);
        tool(R.id.translate);
        // The startsWith check lets anything follow the language; with an English default locale,
        // the fixed part ends in langpair=auto|en.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(
                "https://translate.google.com/translate?u=" + Uri.encode(page) + "&langpair=auto|"
                        + Locale.getDefault().getLanguage()));
    }

    @Test
    public void desktopSiteReloadsWithTheDesktopAgent() {
        CustomWebView web = openPage(url("desktop"));
        // The reload count is taken before the tool, so exactly one reload must follow the agent
        // change.
        int reloads = shadowOf(web).getReloadInvocations();
        tool(R.id.agent);
        // Agent mode 1 is stored, and the user agent string changes before the reload.
        assertEquals(1, WebPrefs.getInstance().getInt("prisario_web_view_agent", 0));
        assertTrue(web.getSettings().getUserAgentString().contains("Windows NT"));
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void fullScreenHidesTheBarsUntilRecover() {
        openPage(url("full-screen"));
        View topBar = main.findViewById(R.id.top_bar);
        assertEquals(View.VISIBLE, topBar.getVisibility());
        tool(R.id.full_screen);
        assertTrue(AppConfigHolder.getInstance().getConfig().fullScreen);
        assertEquals(View.GONE, topBar.getVisibility());
        // Full screen is checked three ways: the config flag, the hidden top bar and
        // FLAG_FULLSCREEN on the window.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The recover button shown in full screen must undo all three.
        View recover = main.findViewById(R.id.recover_menu);
        assertEquals(View.VISIBLE, recover.getVisibility());
        recover.performClick();
        assertFalse(AppConfigHolder.getInstance().getConfig().fullScreen);
        assertEquals(View.VISIBLE, topBar.getVisibility());
        assertEquals("status bar back", 0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void hideToolbarNeverPinsTheBar() {
        openPage(url("toolbar"));
        // The first child of the app bar carries the scroll flags; 5 is SCROLL_FLAG_SCROLL (1)
        // plus SCROLL_FLAG_ENTER_ALWAYS (4).
        View bar = ((android.view.ViewGroup) main.findViewById(R.id.main_app_bar)).getChildAt(0);
        assertEquals(5, ((AppBarLayout.LayoutParams) bar.getLayoutParams()).getScrollFlags());
        SettingActivity settings = SettingsScreen.open();
        settings.findViewById(R.id.hide_tool_bar_mode).performClick();
        AppStart.idle();
        choose(settings, R.string.hide_tool_bar_never);
        assertEquals(2, AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0));
        // With flags 0 the bar no longer scrolls away with the page.
        assertEquals(0, ((AppBarLayout.LayoutParams) bar.getLayoutParams()).getScrollFlags());
    }

    @Test
    public void addressBarShowsTheDomainOnceChosen() {
        CustomWebView web = openPage(url("address"));
        // The title is delivered by hand, as the chrome client would receive it on a real page.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Page title");
        AppStart.idle();
        TextView address = main.findViewById(R.id.main_title_content);
        assertEquals("Page title", address.getText().toString());
        SettingActivity settings = SettingsScreen.open();
        settings.findViewById(R.id.setting_address_bar_display).performClick();
        AppStart.idle();
        choose(settings, R.string.address_bar_display_domain);
        assertEquals(1, AppPreferences.getInstance().getInt("key_address_bar_display", 0));
        // Domain display mode 1 shows the page's host instead of its title.
        assertEquals("127.0.0.1", address.getText().toString());
    }

    @Test
    public void noImageModeStopsImages() {
        CustomWebView web = openPage(url("no-image"));
        menu().findViewById(R.id.not_image).performClick();
        AppStart.idle();
        // Image mode 2 is stored, and the page's settings stop loading images automatically.
        assertEquals(2, WebPrefs.getInstance().getInt("prisario_load_image_mode", 0));
        assertFalse(web.getSettings().getLoadsImagesAutomatically());
    }

    @Test
    public void nightModeSwitchesTheTheme() {
        openPage(url("night"));
        // The starting night state is read first, so the test checks a toggle in either direction.
        boolean before = ThemeManager.getInstance().loadNightMode();
        menu().findViewById(R.id.night).performClick();
        AppStart.idle();
        AppStart.idle();
        assertEquals(!before, ThemeManager.getInstance().loadNightMode());
    }

    /** Settings, Night mode, Follow the system: kept and shown checked, and the system's night turns the app's on. */
    @Test
    public void nightModeFollowsTheSystemOnceChosen() {
        main = AppStart.launch().get();
        SettingActivity settings = SettingsScreen.open();
        settings.findViewById(R.id.day_night_mode).performClick();
        // The settings screen starts the night mode screen for a result; the test opens that
        // intent itself.
        Intent open = shadowOf(settings).getNextStartedActivityForResult().intent;
        NightModeActivity night = AppStart.open(NightModeActivity.class, open).get();
        night.findViewById(R.id.night_mode_follow_the_system_layout).performClick();
        assertTrue(((android.widget.CheckBox) night.findViewById(R.id.night_mode_follow_the_system)).isChecked());
        assertTrue(AppPreferences.getInstance().getBoolean("night_follow_the_system_enable", false));
        // While the host is in day mode, following the system leaves night off.
        assertFalse(ThemeManager.getInstance().loadNightMode());
        // The system turns night on, and tells the program's Application (the host does not).
        RuntimeEnvironment.setQualifiers("+night");
        RuntimeEnvironment.getApplication().onConfigurationChanged(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        AppStart.idle();
        assertTrue(ThemeManager.getInstance().loadNightMode());
    }

    @Test
    public void brightnessIsKeptAndAppliedOnResume() {
        // The controller is kept so the main screen can be paused and resumed, which applies the
        // stored brightness.
        ActivityController<MainActivity> browser = AppStart.launch();
        main = browser.get();
        SettingActivity settings = SettingsScreen.open();
        settings.findViewById(R.id.setting_brightness).performClick();
        AppStart.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.CheckBox follow = dialog.findViewById(R.id.checkbox);
        // The follow-system box is unchecked only if it is checked, since the test expects a
        // manual value to be kept.
        if (follow.isChecked()) follow.performClick();
        ((android.widget.SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(40);
        AppStart.findText(dialog.getWindow().getDecorView(), settings.getString(R.string.save)).performClick();
        AppStart.idle();
        assertEquals(40, AppPreferences.getInstance().getInt("prisario_brightness", -1));
        assertFalse(AppPreferences.getInstance().getBoolean("prisario_brightness_is_follow_system", true));
        browser.pause().resume();
        // The stored 40 is applied on resume as 40/255, about 0.157 of full window brightness.
        assertEquals(40 / 255f, browser.get().getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void textSizeReachesThePage() {
        CustomWebView web = openPage(url("text-size"));
        menu().findViewById(R.id.settings).performClick();
        AppStart.idle();
        // The settings item starts SettingActivity with an intent the test opens itself, adding
        // the shared storage directory that SettingsScreen would add.
        Intent settings = shadowOf(main).getNextStartedActivity();
        ShadowEnvironment.addExternalDir("shared");
        ActivityController<SettingActivity> screen = AppStart.open(SettingActivity.class, settings);
        screen.get().findViewById(R.id.setting_text_size).performClick();
        AppStart.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((android.widget.SeekBar) sheet.findViewById(R.id.seekbar)).setProgress(20);
        sheet.findViewById(R.id.common_dialog_positive).performClick();
        AppStart.idle();
        // Slider position 20 is stored as 150, the text zoom the page must get.
        assertEquals(150, WebPrefs.getInstance().getInt("prisario_text_size_change", 0));
        screen.get().finish();
        AppStart.idle();
        // The settings result goes back to the main screen by hand, with the finished screen's
        // result code and intent; the page's zoom is checked only after that.
        shadowOf(main).receiveResult(settings, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        AppStart.idle();
        assertEquals(150, web.getSettings().getTextZoom());
    }

    @Test
    public void shareSendsTitleAndUrl() {
        String page = url("share");
        openPage(page);
        menu().findViewById(R.id.share).performClick();
        AppStart.idle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT, and that intent's text is the
        // page's URL.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(page, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linksToOtherAppsOpenThem() {
        // A true return from shouldOverrideUrlLoading means the WebView does not load the link
        // itself.
        CustomWebView web = openPage(url("links"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=org.example.app"));
        Intent market = shadowOf(main).getNextStartedActivity();
        // A market link goes to the store app by package, keeping the original link as data.
        assertEquals("com.android.vending", market.getPackage());
        assertEquals("market://details?id=org.example.app", market.getDataString());

        ComponentName scanner = new ComponentName("org.example.scanner", "org.example.scanner.Scan");
        // A scanner activity with a browsable filter for the zxing scheme is registered so the
        // intent link can resolve to it.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(scanner);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("zxing");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(scanner, filter);
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://scan/#Intent;scheme=zxing;package=org.example.scanner;end"));
        AppStart.idle();
        // The intent link is not opened at once; the program offers it through a snackbar action
        // labelled Open.
        assertNull(shadowOf(main).getNextStartedActivity());
        View open = AppStart.findText(main, main.getString(R.string.open));
        assertNotNull("snackbar action", open);
        open.performClick();
        Intent app = shadowOf(main).getNextStartedActivity();
        // The parsed intent link takes its scheme and package from its fragment, so the data is
        // the link's path on the zxing scheme and the package is the scanner's.
        assertEquals("zxing://scan/", app.getDataString());
        assertEquals("org.example.scanner", app.getPackage());
    }

    @Test
    public void addToHomeScreenPinsThePage() {
        String page = url("home-screen");
        openPage(page);
        tool(R.id.add_to_home_screen);
        // The favicon is fetched off the main thread; the dialog follows its failure.
        Dialog confirm = null;
        // Polls up to 100 times with 50 ms sleeps, about five seconds in all, because the favicon
        // fetch runs off the main thread and only its failure brings the dialog.
        for (int i = 0; i < 100 && confirm == null; i++) {
            AppStart.idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest.isShowing() && latest.findViewById(R.id.home_screen_name) != null) confirm = latest;
            else try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        assertNotNull("add-to-home dialog", confirm);
        ((EditText) confirm.findViewById(R.id.home_screen_name)).setText("Page");
        View ok = AppStart.findText(confirm.getWindow().getDecorView(), main.getString(R.string.confirm));
        assertNotNull("add button", ok);
        ok.performClick();
        AppStart.idle();
        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        List<ShortcutInfo> pinned = shortcuts.getPinnedShortcuts();
        boolean found = false;
        for (ShortcutInfo info : pinned) {
            if (page.equals(info.getId())) {
                // A shortcut counts only if its id and its intent's shortcut extra both equal the
                // page URL.
                found = page.equals(info.getIntent().getStringExtra("web_browser_shortcut"));
            }
        }
        assertTrue("pinned " + pinned, found);
    }

    @Test
    public void appShortcutsOpenTheWelcomeScreen() {
        // A new process: the one-time start work has not run yet (the monitor is a static).
        ActivityLifecycleMonitor.getInstance().setFinishing(false);
        // The four dynamic shortcuts checked below come from that start work, so they exist only
        // after this launch.
        AppStart.launch();
        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        List<ShortcutInfo> dynamic = shortcuts.getDynamicShortcuts();
        assertEquals(4, dynamic.size());
        for (ShortcutInfo info : dynamic) {
            assertEquals(WelcomeActivity.class.getName(), info.getIntent().getComponent().getClassName());
            // Every shortcut targets WelcomeActivity with an action under the fixed prefix the
            // test checks.
            assertTrue(info.getIntent().getAction().startsWith("com.prisario.music.ACTION_"));
        }
    }
}
