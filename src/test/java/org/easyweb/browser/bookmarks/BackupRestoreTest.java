/*
 * Seeds a bookmark and a history visit under a unique tag, runs Backup from the settings dialog,
 * and checks that the file on disk holds the bookmark row. It then deletes both, feeds the same
 * file back through the import picker, and checks that both return. The backup is written through
 * MediaStoreStandIn registered under the media authority, so the file is real and can be opened
 * with SQLiteDatabase. The restore reads it through a content URI whose stream the resolver shadow
 * serves from that file.
 */
package org.easyweb.browser.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.activity.SettingActivity;
import com.prisario.browser.entity.UserHistoryItem;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.MediaStoreStandIn;
import org.easyweb.browser.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;

import app.files.WebBackupUtils;
import app.prefs.BookmarkManager;

/** Settings, "Backup and restore": a backup copies web_view_lib.db to the backup folder; restoring a picked backup merges it back. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    @Test
    public void backupThenRestoreBringsBackBookmarksAndHistory() throws Exception {
        // The nanoTime tag makes the URL and titles unique, so lookups by URL and the history scan
        // match only this test's rows.
        String tag = "backup-" + System.nanoTime();
        // The URL is only stored, never loaded.
        String url = "http://127.0.0.1:1/" + tag;
        BookmarkItem item = new BookmarkItem();
        item.setTitle("Saved " + tag);
        item.setUrl(url);
        BookmarkManager.getInstance().insertItem(item);
        UserHistoryItem visit = new UserHistoryItem();
        visit.setUrl(url + "/visited");
        visit.setTitle("Visited " + tag);
        BookmarkManager.getInstance().saveHistory(visit);

        ShadowEnvironment.addExternalDir("emulated-0"); // the host has no shared storage volume otherwise
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        Activity settings = BookmarkJobTest.openFromMenu(R.id.settings, SettingActivity.class);
        settings.findViewById(R.id.backup_restore).performClick();
        AppStart.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.backup).performClick();
        // settle gives the backup's background work real time to finish before the file is looked
        // for.
        AppStart.settle();
        File backup = new File(WebBackupUtils.backupPath, "Bookmarks&History" + WebBackupUtils.fileSuffix);
        // Counts up from (1) until a number is missing and keeps the last file found. Example:
        // with the base name, (1) and (2) present, (2) is checked.
        for (int n = 1; new File(WebBackupUtils.backupPath, "Bookmarks&History(" + n + ")" + WebBackupUtils.fileSuffix).exists(); n++) {
            backup = new File(WebBackupUtils.backupPath, "Bookmarks&History(" + n + ")" + WebBackupUtils.fileSuffix);
        }
        assertTrue(backup.getPath(), backup.isFile());
        // A read-only open of the copy shows that it is a readable SQLite file whose bookmark
        // table holds the URL.
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor rows = copy.rawQuery("select title from bookmark where url = ?", new String[]{url})) {
            assertTrue("bookmark in the backup file", rows.moveToFirst());
        } finally {
            copy.close();
        }

        // Both are removed so the restore must add them back; assertNull confirms the bookmark is
        // gone.
        BookmarkManager.getInstance().deleteBookmark(BookmarkManager.getInstance().findByUrl(url));
        BookmarkManager.getInstance().clearHistory();
        assertNull(BookmarkManager.getInstance().findByUrl(url));

        // restore: "Import file" picks the backup through the document picker (request 666)
        Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/" + tag + ".srt");
        // The picked URI is never resolved as a real document. The resolver shadow serves the
        // backup's bytes for it directly.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new FileInputStream(backup));
        // Drains every queued start-for-result, so the one read after "Import file" is its own.
        while (shadowOf(settings).getNextStartedActivityForResult() != null) {
            // earlier starts
        }
        settings.findViewById(R.id.backup_restore).performClick();
        AppStart.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.import_file).performClick();
        ShadowActivity.IntentForResult open = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(666, open.requestCode);
        // Answers the picker as a user choosing the file: RESULT_OK, with the URI as data.
        shadowOf(settings).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(picked));
        AppStart.settle();

        BookmarkItem restored = BookmarkManager.getInstance().findByUrl(url);
        assertNotNull("restored bookmark", restored);
        assertEquals("Saved " + tag, restored.getTitle());
        boolean visited = false;
        // History has no lookup by URL here, so the whole list is scanned for the visit.
        for (UserHistoryItem h : BookmarkManager.getInstance().getHistory()) {
            visited |= (url + "/visited").equals(h.getUrl());
        }
        assertTrue("restored history", visited);
    }
}
