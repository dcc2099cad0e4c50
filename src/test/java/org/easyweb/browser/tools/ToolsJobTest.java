package org.easyweb.browser.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.SettingActivity;
import com.prisario.browser.activity.WelcomeActivity;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.R;
import org.easyweb.browser.browse.ShadowWebSettingsCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;

import app.prefs.WebPrefs;
import app.utils.ActivityLifecycleMonitor;
import app.search.WebViewManager;
import config.AppConfigHolder;
import theme.ThemeManager;

/** The tools of the main menu and its tools sheet (J18-J28), each tapped on its real view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWebSettingsCompat.class, FindShadowWebView.class}, instrumentedPackages = "androidx.webkit")
public class ToolsJobTest {
    private MainActivity main;

    /** A link another app sends; the engine finishes the blank first page, then the link loads. */
    private CustomWebView openPage(String url) {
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

    private Dialog menu() {
        // The menu button's 680 ms throttle is a static that outlives the previous test's clock.
        try {
            java.lang.reflect.Field last = app.utils.Throttle.class.getDeclaredField("lastCallTime");
            last.setAccessible(true);
            last.setLong(null, -1_000_000L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        main.findViewById(R.id.navigation_menu).performClick();
        AppStart.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Main menu, then its tools sheet, then the item. */
    private void tool(int item) {
        menu().findViewById(R.id.tools).performClick();
        AppStart.idle();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        AppStart.idle();
    }

    private static String url(String name) {
        return "http://127.0.0.1:1/" + name + "-" + System.nanoTime() + ".html";
    }

    @Test
    public void j18_findInPageSearchesTheWebView() {
        CustomWebView web = openPage(url("j18"));
        tool(R.id.find_on_page);
        View bar = main.findViewById(R.id.find_on_page_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        ((EditText) main.findViewById(R.id.find_on_page_input)).setText("needle");
        FindShadowWebView find = Shadow.extract(web);
        assertEquals("needle", find.lastFind);
        find.findListener.onFindResultReceived(0, 3, true);
        assertEquals("1/3", ((TextView) main.findViewById(R.id.find_on_page_count)).getText().toString());
        main.findViewById(R.id.find_on_page_next).performClick();
        assertEquals(1, find.findNextForward);
        main.findViewById(R.id.find_on_page_close).performClick();
        assertTrue(find.cleared);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void j19_readerModeInjectsTheReaderAndTurnsOn() {
        CustomWebView web = openPage(url("j19"));
        tool(R.id.reader_mode);
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("__CSS") == false && script.length() > 1000);
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        AppStart.idle();
        assertTrue(web.getReaderModeManager().isReaderModeActive());
    }

    @Test
    public void j20_translateLoadsTheTranslatorWithThePage() {
        String page = url("j20");
        CustomWebView web = openPage(page);
        tool(R.id.translate);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(
                "https://translate.google.com/translate?u=" + Uri.encode(page) + "&langpair=auto|"
                        + Locale.getDefault().getLanguage()));
    }

    @Test
    public void j21_desktopSiteReloadsWithTheDesktopAgent() {
        CustomWebView web = openPage(url("j21"));
        int reloads = shadowOf(web).getReloadInvocations();
        tool(R.id.agent);
        assertEquals(1, WebPrefs.getInstance().getInt("prisario_web_view_agent", 0));
        assertTrue(web.getSettings().getUserAgentString().contains("Windows NT"));
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void j22_fullScreenHidesTheBars() {
        openPage(url("j22"));
        System.out.println("DBG before " + AppConfigHolder.getInstance().getConfig().fullScreen + " topbar=" + main.findViewById(R.id.top_bar).getVisibility() + " nav=" + main.findViewById(R.id.layout_navigation_bar_parent).getVisibility());
        tool(R.id.full_screen);
        System.out.println("DBG after " + AppConfigHolder.getInstance().getConfig().fullScreen + " " + ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppConfigHolder.getInstance().getConfig().fullScreen);
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void j23_noImageModeStopsImages() {
        CustomWebView web = openPage(url("j23"));
        menu().findViewById(R.id.not_image).performClick();
        AppStart.idle();
        assertEquals(2, WebPrefs.getInstance().getInt("prisario_load_image_mode", 0));
        assertFalse(web.getSettings().getLoadsImagesAutomatically());
    }

    @Test
    public void j24_nightModeSwitchesTheTheme() {
        openPage(url("j24"));
        boolean before = ThemeManager.getInstance().loadNightMode();
        menu().findViewById(R.id.night).performClick();
        AppStart.idle();
        AppStart.idle();
        assertEquals(!before, ThemeManager.getInstance().loadNightMode());
    }

    @Test
    public void j26_textSizeReachesThePage() {
        CustomWebView web = openPage(url("j26"));
        menu().findViewById(R.id.settings).performClick();
        AppStart.idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("shared");
        ActivityController<SettingActivity> screen = AppStart.open(SettingActivity.class, settings);
        screen.get().findViewById(R.id.setting_text_size).performClick();
        AppStart.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((android.widget.SeekBar) sheet.findViewById(R.id.seekbar)).setProgress(20);
        sheet.findViewById(R.id.common_dialog_positive).performClick();
        AppStart.idle();
        assertEquals(150, WebPrefs.getInstance().getInt("prisario_text_size_change", 0));
        screen.get().onBackPressed();
        AppStart.idle();
        System.out.println("DBG result " + shadowOf(screen.get()).getResultCode() + " " + shadowOf(screen.get()).getResultIntent() + " finishing=" + screen.get().isFinishing() + " zoom=" + web.getSettings().getTextZoom());
        shadowOf(main).receiveResult(settings, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        AppStart.idle();
        assertEquals(150, web.getSettings().getTextZoom());
    }

    @Test
    public void j27_shareSendsTitleAndUrl() {
        String page = url("j27");
        openPage(page);
        menu().findViewById(R.id.share).performClick();
        AppStart.idle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(page, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void j28_addToHomeScreenPinsThePage() {
        String page = url("j28");
        openPage(page);
        tool(R.id.add_to_home_screen);
        AppStart.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        System.out.println("DBG confirm " + confirm + " " + confirm.isShowing() + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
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
                found = page.equals(info.getIntent().getStringExtra("web_browser_shortcut"));
            }
        }
        assertTrue("pinned " + pinned, found);
    }

    @Test
    public void j28_appShortcutsOpenTheWelcomeScreen() {
        // A new process: the one-time start work has not run yet (the monitor is a static).
        ActivityLifecycleMonitor.getInstance().setFinishing(false);
        AppStart.launch();
        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        List<ShortcutInfo> dynamic = shortcuts.getDynamicShortcuts();
        assertEquals(4, dynamic.size());
        for (ShortcutInfo info : dynamic) {
            assertEquals(WelcomeActivity.class.getName(), info.getIntent().getComponent().getClassName());
            assertTrue(info.getIntent().getAction().startsWith("com.prisario.music.ACTION_"));
        }
    }
}
