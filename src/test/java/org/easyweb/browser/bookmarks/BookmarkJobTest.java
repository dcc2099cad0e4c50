package org.easyweb.browser.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.activity.MainActivity;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.R;
import org.easyweb.browser.browse.ShadowWebSettingsCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.BookmarkAddDialog;
import app.prefs.BookmarkManager;
import app.search.WebViewManager;

/** J7: bookmarks added from the main menu, and managed in the bookmark screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebSettingsCompat.class, instrumentedPackages = "androidx.webkit")
public class BookmarkJobTest {

    /** Lets the background pool finish what the screen queued, then the main looper. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            AppStart.idle();
        }
    }

    /** A link from another app, shown as the WebView would: home page finished, then the page with its title. */
    static ActivityController<MainActivity> showPage(String url, String title) {
        ActivityController<MainActivity> main = AppStart.view(url);
        WebView web = WebViewManager.getInstance().getCurrentWebView();
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        AppStart.idle();
        return main;
    }

    @Test
    public void menuAddToSavesTheCurrentPage() throws Exception {
        String url = "http://127.0.0.1:1/j7-added-" + System.nanoTime();
        MainActivity activity = showPage(url, "J7 page").get();
        activity.findViewById(R.id.navigation_menu).performClick();
        AppStart.idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.add_to).performClick();
        AppStart.idle();
        DialogFragment add = (DialogFragment) BookmarkAddDialog.findInActivity(activity);
        assertNotNull("add dialog", add);
        View form = add.getView();
        form.findViewById(R.id.common_dialog_positive).performClick();
        settle();
        BookmarkItem saved = BookmarkManager.getInstance().findByUrl(url);
        assertNotNull("bookmark row for " + url, saved);
        assertEquals("J7 page", saved.getTitle());
        assertEquals(-1, saved.getParentId());
    }
}
