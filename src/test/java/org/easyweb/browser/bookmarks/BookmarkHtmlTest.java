/*
 * Runs an import, an export, a re-import and a refused import through the bookmark screen's "more"
 * menu. pick taps the menu row and returns the new picker request, which the test answers with a
 * content URI that the resolver shadow backs with bytes in memory. The checks cover decoded
 * entities in titles, dates scaled to milliseconds, a folder under the root, and an export that
 * lists the folder before its link. They also check that re-importing adds no duplicate folder or
 * page, and that a page without a folder list is rejected whole.
 */
package org.easyweb.browser.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.activity.BookmarkActivity;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import app.prefs.BookmarkManager;

/** The bookmark screen's "more" menu imports and exports Netscape bookmark files through the document picker. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkHtmlTest {

    /** Taps "more" in the bookmark toolbar, then the popup row with this text; returns the picker request. */
    static ShadowActivity.IntentForResult pick(Activity activity, String row) {
        // Every queued start-for-result is discarded first, so the value returned is the one this
        // tap caused, or null when the tap started nothing.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // earlier starts, not this one
        }
        activity.findViewById(R.id.menu_more).performClick();
        AppStart.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View item = AppStart.findText(popup.getContentView(), row);
        assertNotNull(row, item);
        ((View) item.getParent()).performClick(); // the row, around its text
        AppStart.idle();
        // null when the row opens a dialog instead of a picker, as "New folder" does.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void importThenExportThroughThePicker() throws Exception {
        String tag = "html-" + System.nanoTime();
        String url = "http://127.0.0.1:1/" + tag;
        // A folder heading with one link inside it; the link's title holds an &amp; entity, and
        // its ADD_DATE is in seconds.
        String html = "<!DOCTYPE NETSCAPE-Bookmark-file-1>\n<DL><p>\n<DT><H3>Folder " + tag + "</H3>\n<DL><p>\n"
                + "<DT><A HREF=\"" + url + "\" ADD_DATE=\"1700000000\">Page &amp; " + tag + "</A>\n</DL><p>\n</DL><p>\n";
        // Any URI works here, because the resolver shadow maps it straight to these bytes.
        Uri in = Uri.parse("content://com.android.externalstorage.documents/document/" + tag + "-in.html");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(in, new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8)));
        Activity activity = BookmarkJobTest.openFromMenu(R.id.bookmark, BookmarkActivity.class);

        ShadowActivity.IntentForResult open = pick(activity, "Import from HTML");
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.getAction());
        assertEquals(720, open.requestCode);
        // Answers the open-document request as a user choosing the file.
        shadowOf(activity).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(in));
        AppStart.settle();

        BookmarkItem page = BookmarkManager.getInstance().findByUrl(url);
        assertNotNull("imported bookmark", page);
        assertEquals("Page & " + tag, page.getTitle());
        // ADD_DATE is read as seconds and stored as milliseconds: 1700000000 × 1000 =
        // 1700000000000.
        assertEquals(1700000000000L, page.getCreateTime());
        BookmarkItem folder = BookmarkManager.getInstance().findById(page.getParentId());
        assertNotNull("its folder", folder);
        assertEquals("Folder " + tag, folder.getTitle());
        // -1 is the parent id of top-level items, the same value passed to queryItems below for
        // the root.
        assertEquals(-1, folder.getParentId());
        // the import refreshed the list on screen
        assertNotNull(AppStart.findText(activity, "Folder " + tag));

        Uri out = Uri.parse("content://com.android.externalstorage.documents/document/" + tag + "-out.html");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The output stream is registered before the export, so the writes land in memory and can
        // be read back as UTF-8.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(out, written);
        ShadowActivity.IntentForResult create = pick(activity, "Export to HTML");
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        assertEquals(710, create.requestCode);
        shadowOf(activity).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(out));
        AppStart.settle();

        String file = written.toString("UTF-8");
        assertTrue(file, file.startsWith("<!DOCTYPE NETSCAPE-Bookmark-file-1>"));
        int h3 = file.indexOf(">Folder " + tag + "</H3>");
        int a = file.indexOf("HREF=\"" + url + "\"");
        // The folder heading must come before the link, since the link is nested in it. h3 > 0
        // also shows that something, the doctype, precedes the heading.
        assertTrue(file, h3 > 0 && a > h3);

        // the exported file imported again: its folder is reused and the known page skipped
        Uri again = Uri.parse("content://com.android.externalstorage.documents/document/" + tag + "-again.html");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(again, new ByteArrayInputStream(written.toByteArray()));
        // This input carries the same folder title and URL as the first import.
        ShadowActivity.IntentForResult reopen = pick(activity, "Import from HTML");
        shadowOf(activity).receiveResult(reopen.intent, Activity.RESULT_OK, new Intent().setData(again));
        AppStart.settle();
        int folders = 0;
        // Counts root-level items with the folder's title. A second one would mean the import
        // created a new folder instead of reusing the old one.
        for (BookmarkItem item : BookmarkManager.getInstance().queryItems(-1, 1)) {
            if (item.getTitle().equals("Folder " + tag)) folders++;
        }
        assertEquals(1, folders);
        // The reused folder still has exactly one child, so the page already known by URL was not
        // added again.
        assertEquals(1, BookmarkManager.getInstance().getChildren(folder.getId()).size());

        // an ordinary page, links but no folder list: refused, and none of its links kept
        Uri links = Uri.parse("content://com.android.externalstorage.documents/document/" + tag + "-page.html");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(links,
                new ByteArrayInputStream(("<html><body><a href=\"" + url + "/t\">t</a></body></html>").getBytes(StandardCharsets.UTF_8)));
        ShadowActivity.IntentForResult plain = pick(activity, "Import from HTML");
        shadowOf(activity).receiveResult(plain.intent, Activity.RESULT_OK, new Intent().setData(links));
        AppStart.settle();
        // The whole file is refused: a toast with this text, and no row for the page's link.
        assertEquals("Could not import the bookmarks", ShadowToast.getTextOfLatestToast());
        assertNull("link of the page", BookmarkManager.getInstance().findByUrl(url + "/t"));
    }
}
