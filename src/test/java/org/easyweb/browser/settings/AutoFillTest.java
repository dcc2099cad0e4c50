/*
 * Two autofill tests. The first adds a card through the autofill setting, list and edit screens.
 * It then checks browser.db, the masked list row, and that an edit updates the card instead of
 * adding one. The second seeds logins, a card and personal info and loads a page with
 * PageShadowWebView, which records the scripts run on the web view. It then calls the JS
 * interface's show with field descriptions; the autofill popup must offer the matching entries,
 * and a tap must evaluate the fill script. Saves and lookups do not finish at once, so the helpers
 * poll the database and the popup.
 */
package org.easyweb.browser.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.EditText;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.autofill.activity.AutoFillSettingActivity;
import com.prisario.browser.autofill.activity.CreditCardActivity;
import com.prisario.browser.autofill.activity.CreditCardEditActivity;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.R;
import org.easyweb.browser.tools.PageShadowWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;

import app.browser.BrowserDatabase;
import app.entity.CreditCardEntity;
import app.entity.PersonalInfoEntity;
import app.entity.UrlPasswordEntity;
import app.search.WebViewManager;

/**
 * Autofill: a card added through the autofill screens lands in browser.db and shows in the list;
 * saved logins, cards and personal info are offered for the field a page reports, and a tap fills it.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoFillTest {

    /**
     * Polls getCreditCards up to 50 times, 100 ms apart with idling, for a card with exactly this
     * name. It returns null when none appears, so the caller's assertNotNull reports it.
     */
    private static CreditCardEntity stored(String name) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            for (CreditCardEntity card : BrowserDatabase.getInstance().getCreditCards()) {
                if (name.equals(card.getCreditCardName())) return card;
            }
            Thread.sleep(100);
            AppStart.idle();
        }
        return null;
    }

    @Test
    public void addedCardIsStoredListedAndEdited() throws Exception {
        AppStart.launch();
        AutoFillSettingActivity setting = AppStart.open(AutoFillSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AutoFillSettingActivity.class)).get();
        setting.findViewById(R.id.setting_cards).performClick();
        CreditCardActivity list = AppStart.next(setting, CreditCardActivity.class);
        list.findViewById(R.id.add_auto_fill).performClick();
        CreditCardEditActivity edit = AppStart.next(list, CreditCardEditActivity.class);
        ((EditText) edit.findViewById(R.id.et_card_number)).setText(" 41 11 11 11 11 11 11 11 ");
        ((EditText) edit.findViewById(R.id.et_cardholder)).setText("Card Holder Added");
        edit.findViewById(R.id.tv_save).performClick();

        CreditCardEntity card = stored("Card Holder Added");
        assertNotNull("no credit_card row", card);
        assertEquals("41 11 11 11 11 11 11 11", card.getCreditCardNumber());
        CreditCardActivity again = AppStart.open(CreditCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreditCardActivity.class)).get();
        AppStart.idle();
        // The list row shows the first four digits, four stars and the last four: 4111111111111111
        // becomes "4111 **** 1111".
        assertNotNull("card not listed in groups of four digits", AppStart.findText(again, "4111 **** 1111"));

        // A tap on the row edits the card; the screen stays in edit mode when it is made anew (rotation), and saves in place.
        AppStart.clickable(AppStart.findText(again, "4111 **** 1111")).performClick();
        // The editor is opened from the intent the row tap started, then recreated. The visible
        // delete button shows it came back in edit mode for the existing card.
        ActivityController<CreditCardEditActivity> editor = AppStart.open(CreditCardEditActivity.class, shadowOf(again).getNextStartedActivity());
        editor.recreate();
        AppStart.idle();
        assertEquals(View.VISIBLE, editor.get().findViewById(R.id.tv_delete).getVisibility());
        ((EditText) editor.get().findViewById(R.id.et_cardholder)).setText("Card Holder Edited");
        editor.get().findViewById(R.id.tv_save).performClick();
        assertNotNull("edited card not stored", stored("Card Holder Edited"));
        // After the edit, no card with the old name may remain, so the save replaced the row
        // instead of inserting a second one.
        for (CreditCardEntity saved : BrowserDatabase.getInstance().getCreditCards()) {
            assertNotEquals("the card added again", "Card Holder Added", saved.getCreditCardName());
        }
    }

    /** Loads the page in the current tab, and its start as the engine reports it; returns the scripts run on it. */
    private static String startPage(CustomWebView web, String url) {
        // Shadow.extract returns the PageShadowWebView installed by @Config. Its recorded scripts
        // are cleared so only this page's scripts are returned.
        PageShadowWebView engine = Shadow.extract(web);
        engine.scripts.clear();
        WebViewManager.getInstance().loadUrl(url);
        // The client callbacks are called by hand with the same URL, so whatever the app runs on
        // page start and finish is recorded in the shadow.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        AppStart.idle();
        return String.join("\n", engine.scripts);
    }

    private static PopupWindow panel() {
        // The latest popup window known to the application's shadow, or null before any popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The autofill panel's row showing the text, once the lookup has answered. */
    private static View offered(String text) throws InterruptedException {
        // Polls about 5 s for a showing popup whose content holds the text, idling before each
        // look, and returns null on timeout.
        for (int i = 0; i < 50; i++) {
            AppStart.idle();
            PopupWindow popup = panel();
            View row = popup != null && popup.isShowing() ? AppStart.findText(popup.getContentView(), text) : null;
            if (row != null) return row;
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    @Config(shadows = PageShadowWebView.class)
    public void focusedFieldOffersSavedDataAndTapFillsThePage() throws Exception {
        BrowserDatabase db = BrowserDatabase.getInstance();
        db.insertPasswords(Arrays.asList(new UrlPasswordEntity("https://login.example.org", "ann@example.org", "s3cret", "", 0),
                new UrlPasswordEntity("https://login.example.org", "annlee", "pw2", "", 0)));
        db.insertCreditCard(new CreditCardEntity("5555 5555 5555 4444", "Ann Card", 0));
        db.insertPersonalInfo(new PersonalInfoEntity("Ann", "Lee", "5550001111", "ann.lee@mail.example", "", "", 0));
        AppStart.view("https://login.example.org/signin");
        CustomWebView web = WebViewManager.getInstance().getCurrentWebViewView();
        String script = startPage(web, "https://login.example.org/signin");
        // The recorded scripts must handle AutoFillText and define window.fillSite and
        // window.fillSelectedInput, which the fill taps below call.
        assertTrue("page script: " + script, script.contains("'AutoFillText'") && script.contains("window.fillSite = ")
                && script.contains("window.fillSelectedInput = "));
        // What the page script reports when a field gets the focus: name, id, placeholder, autocomplete, type.
        CustomWebView.JsInterface page = (CustomWebView.JsInterface) shadowOf(web).getJavascriptInterface("JSWebViewInterface");

        // A field named and identified as username, of type text, on the saved host offers the
        // stored login. A tap evaluates fillSite with user and password and closes the panel.
        page.show("AutoFillText", "username   username text");
        View login = offered("ann@example.org");
        assertNotNull("login not offered", login);
        login.performClick();
        assertEquals("window.fillSite('ann@example.org','s3cret');", shadowOf(web).getLastEvaluatedJavascript());
        assertFalse(panel().isShowing());

        // A field with the cc-number autocomplete offers the stored card, and a tap fills only the
        // selected input with its number.
        page.show("AutoFillText", "cardnumber   cc-number");
        View card = offered("5555 5555 5555 4444");
        assertNotNull("card not offered", card);
        card.performClick();
        assertEquals("window.fillSelectedInput('5555 5555 5555 4444');", shadowOf(web).getLastEvaluatedJavascript());

        // On an email field, the login that is an address is offered. The plain user name must be
        // missing from the same panel.
        page.show("AutoFillText", "email   email");
        assertNotNull("e-mail login not offered on an e-mail field", offered("ann@example.org"));
        assertNull("a login that is no e-mail offered", AppStart.findText(panel().getContentView(), "annlee"));

        // On another host, the saved logins of the first site are not offered, but the personal
        // info address is.
        startPage(web, "https://other.example.net/");
        page.show("AutoFillText", "login   text");
        assertNotNull("personal email not offered", offered("ann.lee@mail.example"));
        PopupWindow popup = panel();
        assertNull("login offered on another site", AppStart.findText(popup.getContentView(), "ann@example.org"));

        // A field named q of type text matches no rule, so the panel must close. This is polled
        // for up to about 5 s.
        page.show("AutoFillText", "q    text");
        for (int i = 0; i < 50 && popup.isShowing(); i++) {
            Thread.sleep(100);
            AppStart.idle();
        }
        assertFalse("a field of no rule keeps the panel", popup.isShowing());
    }
}
