/*
 * Flips six switches of the settings screen. Each must store its new value under the key its
 * reader uses and, for cookies and the portrait lock, take effect. A second test checks that an
 * SSL error of a kind ticked in IgnoreSSLErrorActivity proceeds at once. Any other kind raises a
 * dialog, and Cancel refuses it. The press helper wraps the pressed-then-click touch the screen
 * requires.
 */
package org.easyweb.browser.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.prisario.browser.activity.IgnoreSSLErrorActivity;
import com.prisario.browser.activity.SettingActivity;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.easyweb.browser.browse.ShadowWebSettingsCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.browser2.AppPreferences;
import app.prefs.WebPrefs;
import app.search.WebViewManager;

/** The privacy and security switches of the settings screen, and the ignored SSL errors. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebSettingsCompat.class, instrumentedPackages = "androidx.webkit")
public class PrivacySwitchesTest {

    /** A touch on the switch: the screen acts only on pressed toggles. */
    private static void press(SettingActivity settings, int id) {
        // The pressed state is set for the click and cleared after it, so each call models one
        // touch.
        settings.findViewById(id).setPressed(true);
        settings.findViewById(id).performClick();
        settings.findViewById(id).setPressed(false);
    }

    @Test
    public void eachSwitchWritesTheKeyItsReaderReads() {
        AppStart.launch();
        SettingActivity settings = SettingsScreen.open();
        WebPrefs prefs = WebPrefs.getInstance();
        WebPrefs web = prefs;
        // Each starting value is read first, so the assertions hold whatever state earlier runs
        // left.
        boolean savePassword = prefs.getBoolean("prisario_save_password", true);
        boolean cookies = prefs.isCookiesEnabled();
        boolean restore = prefs.isRestoreTraceWeb();
        boolean safe = prefs.isSafeBrowsingEnabled();
        boolean shot = prefs.isAllowScreenShotInTraceless();

        press(settings, R.id.setting_save_password);
        press(settings, R.id.setting_enable_cookies);
        press(settings, R.id.setting_restore_last);
        press(settings, R.id.setting_safe_browsing);
        press(settings, R.id.setting_allow_screen_shot_in_incognito);
        press(settings, R.id.lock_portrait_screen);

        // Passing the old value as the default makes a missing key fail too: getBoolean would
        // return the old value, not its negation.
        assertEquals(!savePassword, web.getBoolean("prisario_save_password", savePassword));
        assertEquals(!cookies, web.getBoolean("prisario_cookies_enable", cookies));
        assertEquals(!cookies, prefs.isCookiesEnabled());
        // The cookie switch is applied to the WebView's CookieManager, not only stored.
        assertEquals(!cookies, CookieManager.getInstance().acceptCookie());
        assertEquals(!restore, prefs.isRestoreTraceWeb());
        assertEquals(!restore, web.getBoolean("prisario_restore_trace_web", restore));
        assertEquals(!safe, prefs.isSafeBrowsingEnabled());
        assertEquals(!safe, web.getBoolean("key_safe_browsing_enabled", safe));
        assertEquals(!shot, prefs.isAllowScreenShotInTraceless());
        assertEquals(!shot, web.getBoolean("key_allow_screen_shot_in_traceless", shot));
        // The portrait lock stores mode 1 and applies portrait to the settings screen itself.
        assertEquals(1, AppPreferences.getInstance().getInt("screen_orientation_mode", 0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, settings.getRequestedOrientation());
    }

    @Test
    public void checkedSslErrorKindsAreIgnoredOthersAreNot() {
        AppStart.view("http://127.0.0.1:1/ssl");
        WebView view = WebViewManager.getInstance().getCurrentWebView();
        assertNotNull(view);
        IgnoreSSLErrorActivity screen = AppStart.open(IgnoreSSLErrorActivity.class,
                new Intent(view.getContext(), IgnoreSSLErrorActivity.class)).get();
        screen.findViewById(R.id.ssl_error_expired_layout).performClick();
        screen.finish();
        // With only the expired row ticked, the value read after the screen finishes is 2.
        assertEquals(2, WebPrefs.getInstance().getIgnoreSslError());

        List<String> answers = new ArrayList<>();
        // The handler records each decision in order, so the list shows whether the client
        // proceeded or cancelled.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        SslCertificate cert = new SslCertificate("127.0.0.1", "127.0.0.1", new Date(0), new Date(1));
        shadowOf(view).getWebViewClient().onReceivedSslError(view, handler,
                new SslError(SslError.SSL_EXPIRED, cert, "http://127.0.0.1:1/ssl"));
        // An expired certificate, the ticked kind, is allowed at once without a dialog.
        assertEquals("proceed", answers.get(0));
        shadowOf(view).getWebViewClient().onReceivedSslError(view, handler,
                new SslError(SslError.SSL_UNTRUSTED, cert, "http://127.0.0.1:1/ssl"));
        // The size check avoids reading a second entry that the still-open prompt has not added.
        assertFalse("an unchecked kind went through", answers.size() > 1 && "proceed".equals(answers.get(1)));
        // An unchecked kind asks; Cancel refuses the page.
        AppStart.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_negative).performClick();
        assertEquals(List.of("proceed", "cancel"), answers);
    }
}
