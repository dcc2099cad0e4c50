/*
 * Shared helpers build the states the bookmark tests start from. showPage opens a link and replays
 * the WebView callbacks, so the main screen has a current URL and title. openFromMenu launches the
 * app, clears the tap throttle and opens a screen from the main menu, and renameRow opens a row's
 * Rename dialog. The tests save the current page through the add dialog, then rename and move it;
 * they also create, rename and sort a folder. Each step is checked in BookmarkManager and on
 * screen. The config replaces WebSettingsCompat with ShadowWebSettingsCompat, which needs
 * androidx.webkit instrumented.
 */
package org.easyweb.browser.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.activity.BookmarkActivity;
import com.prisario.browser.activity.MainActivity;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.R;
import org.easyweb.browser.browse.ShadowWebSettingsCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.browser2.AppPreferences;
import app.dialog.BookmarkAddDialog;
import app.prefs.BookmarkManager;
import app.search.WebViewManager;

/** Bookmarks added from the main menu, and managed in the bookmark screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebSettingsCompat.class, instrumentedPackages = "androidx.webkit")
public class BookmarkJobTest {

    /** A link from another app, shown as the WebView would: home page finished, then the page with its title. */
    static ActivityController<MainActivity> showPage(String url, String title) {
        ActivityController<MainActivity> main = AppStart.view(url);
        WebView web = WebViewManager.getInstance().getCurrentWebView();
        // Finishes whatever the WebView last loaded at start, so that load is complete before the
        // link's page begins.
        AppStart.finishPage(web, shadowOf(web).getLastLoadedUrl());
        AppStart.showPage(web, url, title);
        return main;
    }

    /** From the launcher to the main menu, whose row with this id opens the screen of that class. */
    static <T extends Activity> T openFromMenu(int row, Class<T> screen) {
        MainActivity main = AppStart.launch().get();
        // The throttle time left by an earlier test would drop the menu tap, so it is cleared
        // first.
        AppStart.allowNextTap();
        AppStart.menu(main, row);
        return AppStart.next(main, screen);
    }

    /** A row's menu in the bookmark screen, "Rename": the dialog it opens. */
    static Dialog renameRow(Activity screen, String title) {
        AppStart.rowMenu(screen, title, "Rename");
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void menuAddToSavesTheCurrentPage() throws Exception {
        String url = "http://127.0.0.1:1/bookmark-added-" + System.nanoTime();
        MainActivity activity = showPage(url, "Bookmarked page").get();
        // showPage has already idled, and the menu path is the single entry.
        AppStart.menu(activity, R.id.add_to);
        // The add dialog is a DialogFragment, found through the app's own lookup rather than
        // through ShadowDialog.
        DialogFragment add = (DialogFragment) BookmarkAddDialog.findInActivity(activity);
        assertNotNull("add dialog", add);
        View form = add.getView();
        // Confirms with the prefilled fields untouched, so the stored title is the one given to
        // onReceivedTitle.
        form.findViewById(R.id.common_dialog_positive).performClick();
        AppStart.settle();
        BookmarkItem saved = BookmarkManager.getInstance().findByUrl(url);
        assertNotNull("bookmark row for " + url, saved);
        assertEquals("Bookmarked page", saved.getTitle());
        // -1 means the bookmark was saved at the top level, not inside a folder.
        assertEquals(-1, saved.getParentId());

        // The bookmark screen, the row's "Rename": title and address, both kept
        Activity screen = openFromMenu(R.id.bookmark, BookmarkActivity.class);
        Dialog edit = renameRow(screen, "Bookmarked page");
        // The dialog is filled from the stored row, so its address field shows the bookmarked URL.
        assertEquals(url, ((EditText) edit.findViewById(R.id.edit_address)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_title)).setText("Bookmark renamed");
        ((EditText) edit.findViewById(R.id.edit_address)).setText(url + "/moved");
        edit.findViewById(R.id.confirm_dialog_positive).performClick();
        AppStart.settle();
        // The lookup by the new URL shows the address changed, and the title check shows the title
        // changed.
        assertEquals("Bookmark renamed", BookmarkManager.getInstance().findByUrl(url + "/moved").getTitle());
    }

    /** The bookmark screen's "more" menu, "New folder": the named folder is stored at the root and listed. */
    @Test
    public void bookmarkScreenCreatesFolder() throws Exception {
        String name = "Bookmark folder " + System.nanoTime();
        Activity screen = openFromMenu(R.id.bookmark, BookmarkActivity.class);
        // "New folder" starts no activity, so pick's null result is ignored and the dialog it
        // opened is read.
        BookmarkHtmlTest.pick(screen, "New folder");
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edit_folder_name)).setText(name);
        ask.findViewById(R.id.confirm_dialog_positive).performClick();
        AppStart.settle();
        BookmarkItem folder = null;
        // Scans the root-level items (parent -1) for the unique name.
        for (BookmarkItem item : BookmarkManager.getInstance().queryItems(-1, 1)) {
            if (name.equals(item.getTitle())) folder = item;
        }
        assertNotNull("folder row", folder);
        assertNotNull("listed", AppStart.findText(screen, name));

        // The folder row's "Rename": its name only
        Dialog rename = renameRow(screen, name);
        // A folder row's dialog has no address field at all.
        assertNull("no address for a folder", rename.findViewById(R.id.edit_address));
        ((EditText) rename.findViewById(R.id.edit_folder_name)).setText(name + " renamed");
        rename.findViewById(R.id.confirm_dialog_positive).performClick();
        AppStart.settle();
        assertNotNull("renamed", AppStart.findText(screen, name + " renamed"));

        // "Sort by", "Name": the choice is kept under the sort key
        BookmarkHtmlTest.pick(screen, "Sort by");
        // The sort choices come up as a second popup, the latest one after pick.
        PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((View) AppStart.findText(sort.getContentView(), "Name").getParent()).performClick();
        AppStart.idle();
        // The default 1 differs from the expected 0, so this check fails unless the tap stored
        // "Name" as 0.
        assertEquals(0, AppPreferences.getInstance().getInt("prisario_markdown_sort_by", 1));
    }
}
