/*
 * Drives the home-page grid on MainActivity end to end: tapping and long-pressing tiles, the tile
 * menu's edit, delete, change-icon, new-tab and incognito entries, and the add tile's site list.
 * Helpers find a tile's row by its text (tile), pick an entry in its popup (menu), reveal and tap
 * the add tile (moreSites), and read rows straight from BrowserDatabase's home_page table (find).
 * Because browser.db outlives each test, new titles carry a nanoTime suffix, one test restores the
 * saved rows in a finally block, and incognito mode is switched off after use.
 */
package org.easyweb.browser.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import app.browser.BrowserDatabase;
import app.prefs.BookmarkManager;
import app.search.WebViewManager;
import app.webview.NoTraceMode;

import com.prisario.browser.activity.HomeIconCropActivity;
import com.prisario.browser.activity.HomeItemEditActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.MoreHomePageItemsActivity;
import com.prisario.browser.entity.HomePageItem;
import com.prisario.browser.entity.UserHistoryItem;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.R;
import org.easyweb.browser.browse.ShadowWebSettingsCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import tab.BrowserTab;

/** The home page shortcuts (browser.db home_page) and the tile menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebSettingsCompat.class, instrumentedPackages = "androidx.webkit")
public class HomeJobTest {

    /** Tap a tile: its URL loads in the tab. Long press, Edit: the edit screen's change shows on the grid. */
    @Test
    public void tapLoadsTheTileAndEditUpdatesTheGrid() {
        ActivityController<MainActivity> main = AppStart.launch();
        RecyclerView grid = main.get().findViewById(R.id.home_page_recycler_view);
        assertNotNull("the games tile fills the first cell", AppStart.findText(grid.getChildAt(0), "Hot"));
        // The stored row is read before the tap, so the expected URL comes from the database
        // rather than from the tile's label.
        HomePageItem google = find("Google");
        tile(main.get(), "Google").performClick();
        AppStart.idle();
        // The engine finishes the tab's first (blank) page; the tapped address then loads.
        WebView web = WebViewManager.getInstance().getCurrentWebView();
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        AppStart.idle();
        // Compares against the last URL handed to the current web view after its blank first page
        // finished.
        assertEquals(google.getUrl(), shadowOf(WebViewManager.getInstance().getCurrentWebView()).getLastLoadedUrl());

        // A fresh launch for the edit flow, separate from the tab the tap just loaded.
        main = AppStart.launch();
        menu(main.get(), "Gmail", "Edit");
        ShadowActivity.IntentForResult edit = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(HomeItemEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The edit screen must be started with request code 204. receiveResult below matches the
        // result to this launch by its intent.
        assertEquals(204, edit.requestCode);

        ActivityController<HomeItemEditActivity> editor = AppStart.open(HomeItemEditActivity.class, edit.intent);
        // Tapping the clickable ancestor of the "Gmail" text opens the title dialog.
        AppStart.clickable(AppStart.findText(editor.get(), "Gmail")).performClick();
        AppStart.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String title = "Mail " + System.nanoTime();
        ((EditText) dialog.findViewById(R.id.edit_title)).setText(title);
        dialog.findViewById(R.id.confirm_dialog_positive).performClick();
        AppStart.idle();
        assertNotNull("stored", find(title));
        // The editor must report RESULT_OK; only once that result is delivered to the main
        // activity is the grid expected to show the new title.
        assertEquals(Activity.RESULT_OK, shadowOf(editor.get()).getResultCode());

        // The result intent is null, because the grid rereads home_page itself. settle runs the
        // pending work before the grid is checked.
        shadowOf(main.get()).receiveResult(edit.intent, Activity.RESULT_OK, null);
        AppStart.settle();
        assertNotNull("the grid shows the new title", AppStart.findText(main.get(), title));
        assertNull(AppStart.findText(main.get(), "Gmail"));
    }

    /** The other menu entries and the add tile: delete, change icon, add a custom site. */
    @Test
    public void deleteChangeIconAndAddSite() throws Exception {
        ActivityController<MainActivity> main = AppStart.launch();
        menu(main.get(), "CNN", "Delete");
        // Delete asks for confirmation first; after it, both the grid and home_page must have lost
        // CNN.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        AppStart.settle();
        assertNull("gone from the grid", AppStart.findText(main.get(), "CNN"));
        assertNull("gone from home_page", find("CNN"));

        // Change icon: the picked picture is cropped into <appDir>/HomeIcon/<ts>.png, home_page.image_url.
        File picture = new File(main.get().getCacheDir(), "pick.png");
        // A 64×64 PNG written to the cache directory serves as the picked picture.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        menu(main.get(), "BBC", "Change icon");
        ShadowActivity.IntentForResult pick = shadowOf(main.get()).getNextStartedActivityForResult();
        assertNotNull("a picture picker opened", pick);
        // Returning the file URI as the picker's result makes the app start the crop screen next.
        shadowOf(main.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(HomeIconCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        ActivityController<HomeIconCropActivity> cropper = AppStart.open(HomeIconCropActivity.class, crop.intent);
        AppStart.settle();
        cropper.get().findViewById(R.id.crop_save).performClick();
        AppStart.settle();
        // The result extras are the failure message, so a non-OK code shows what the cropper
        // returned.
        assertEquals(String.valueOf(shadowOf(cropper.get()).getResultIntent().getExtras()), Activity.RESULT_OK, shadowOf(cropper.get()).getResultCode());
        // The cropper's result intent is passed back unchanged, as the system would pass it.
        shadowOf(main.get()).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper.get()).getResultIntent());
        AppStart.settle();
        String icon = find("BBC").getImageUrl();
        assertNotNull(icon);
        // For example, ".../HomeIcon/1712345.png" matches. The length check shows the crop
        // actually wrote image data.
        assertTrue(icon, icon.matches(".*/HomeIcon/\\d+\\.png") && new File(icon).length() > 0);

        // The add tile at the end of the grid opens the site list; a custom site lands in the grid.
        ActivityController<MoreHomePageItemsActivity> sites = moreSites(main.get());
        sites.get().findViewById(R.id.add_site_layout).performClick();
        AppStart.idle();
        Dialog add = ShadowDialog.getLatestDialog();
        String title = "Site " + System.nanoTime();
        ((EditText) add.findViewById(R.id.edit_title)).setText(title);
        ((EditText) add.findViewById(R.id.edit_address)).setText("https://site.invalid/" + title.substring(5));
        add.findViewById(R.id.confirm_dialog_positive).performClick();
        AppStart.settle();
        // Saving a custom site closes the site list.
        assertTrue(sites.get().isFinishing());
        assertNotNull("stored", find(title));
        assertNotNull("shown on the grid", AppStart.findText(main.get(), title));
    }

    /** With no tile left, a site ticked in the site list is stored when the list is left. */
    @Test
    public void siteTickedWithNoTileLeftIsStored() {
        BrowserDatabase db = BrowserDatabase.getInstance();
        List<HomePageItem> saved = db.getHomePages();
        // The rows are kept in memory before every tile is deleted, so the site list opens with an
        // empty grid and the finally block can restore them.
        db.deleteHomePages(saved);
        try {
            ActivityController<MoreHomePageItemsActivity> sites = moreSites(AppStart.launch().get());
            AppStart.settle();
            AppStart.clickable(AppStart.findText(sites.get(), "Wikipedia")).performClick();
            // Leaving as back does (Robolectric's back press finishes without the screen's own finish()).
            sites.get().finish();
            AppStart.settle();
            assertNotNull("stored", find("Wikipedia"));
        } finally {
            // browser.db outlives the test: the other tests find the default tiles.
            db.deleteHomePages(db.getHomePages());
            db.insertHomePages(saved);
        }
    }

    /**
     * Tile menu: "New tab" opens the site in a new tab behind the home page; "Incognito tab" opens it in an incognito
     * tab, which records no history, and the window turns secure.
     */
    @Test
    public void tileMenuOpensTheSiteInANewOrIncognitoTab() throws Exception {
        ActivityController<MainActivity> main = AppStart.launch();
        BrowserTab home = WebViewManager.getInstance().getCurrentTab();
        // The current tab and the tab count before the menu action. The new tab must be appended
        // at index tabs without becoming current.
        int tabs = WebViewManager.getInstance().getTabCount();
        menu(main.get(), "YouTube", "New tab");
        AppStart.settle();
        assertEquals(tabs + 1, WebViewManager.getInstance().getTabCount());
        assertSame(home, WebViewManager.getInstance().getCurrentTab());
        // getTab(tabs) is the appended tab. loaded finishes its blank page first, so the tile URL
        // is what it loads next.
        assertEquals(find("YouTube").getUrl(), loaded(WebViewManager.getInstance().getTab(tabs).getWebView()));

        try {
            menu(main.get(), "Facebook", "Incognito tab");
            AppStart.settle();
            assertTrue("incognito tab", WebViewManager.getInstance().getCurrentTab().isTraceless());
            WebView web = WebViewManager.getInstance().getCurrentWebView();
            String url = find("Facebook").getUrl();
            assertEquals(url, loaded(web));
            String title = "Facebook " + System.nanoTime();
            // Reports a page with a unique title; that title must not appear anywhere in the
            // history.
            AppStart.showPage(web, url, title);
            AppStart.settle();
            for (UserHistoryItem item : BookmarkManager.getInstance().getHistory()) assertNotEquals(title, item.getTitle());
            // FLAG_SECURE on the window makes the system block screenshots and non-secure displays
            // while the incognito tab is shown.
            assertNotEquals(0, main.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        } finally {
            // NoTraceMode is a shared instance, so it is switched off even when an assertion
            // fails, keeping later tests out of incognito.
            NoTraceMode.getInstance().setEnabled(false);
        }
    }

    /** A tap on the grid shows the add tile at its end; a tap on that opens the site list. */
    private static ActivityController<MoreHomePageItemsActivity> moreSites(MainActivity main) {
        RecyclerView grid = main.findViewById(R.id.home_page_recycler_view);
        long now = SystemClock.uptimeMillis();
        // A down and an up event 50 ms apart, 5 px from the left and 5 px above the grid's bottom,
        // count as a tap on the grid. That tap reveals the add tile.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, grid.getHeight() - 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, grid.getHeight() - 5, 0));
        // The add tile is the adapter's last item, and it must already be laid out for its view
        // holder to exist.
        View addTile = grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView;
        assertEquals("a tap on the grid shows the add tile", View.VISIBLE, addTile.getVisibility());
        addTile.performClick();
        AppStart.settle();
        // The site list is started without a request code, so it is read with
        // getNextStartedActivity rather than the for-result variant.
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreHomePageItemsActivity.class.getName(), more.getComponent().getClassName());
        return AppStart.open(MoreHomePageItemsActivity.class, more);
    }

    /** The address the web view loads once the engine has finished its first (blank) page. */
    private static String loaded(WebView web) {
        // Completes the blank first page, after which the web view loads the address waiting
        // behind it.
        AppStart.finishPage(web, web.getUrl());
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The row of the home grid that shows this title. */
    private static View tile(Activity activity, String title) {
        View view = AppStart.findText(activity, title);
        assertNotNull(title, view);
        ViewParent parent = view.getParent();
        // Climbs until the parent's parent is the RecyclerView, so the returned view is the grid's
        // direct child: the whole tile row, which owns the click and long-click listeners.
        while (!(parent.getParent() instanceof RecyclerView)) {
            parent = parent.getParent();
        }
        return (View) parent;
    }

    /** Long press on the tile, then the entry of its menu. */
    private static void menu(Activity activity, String title, String entry) {
        // performLongClick returns true only if a long-click listener handled the press.
        assertTrue(tile(activity, title).performLongClick());
        AppStart.idle();
        // The menu is taken as the application's most recently shown PopupWindow, so no other
        // popup may open in between.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppStart.clickable(AppStart.findText(popup.getContentView(), entry)).performClick();
        AppStart.idle();
    }

    private static HomePageItem find(String title) {
        // Scans home_page in order and returns the first row whose title is exactly equal, or null
        // when none matches; the deletion checks rely on that null.
        for (HomePageItem item : BrowserDatabase.getInstance().getHomePages()) {
            if (title.equals(item.getTitle())) return item;
        }
        return null;
    }
}
