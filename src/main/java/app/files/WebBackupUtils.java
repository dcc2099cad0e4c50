/*
 * Copies the app's web_view_lib.db database out to public storage as a backup, finds the newest
 * backup, and merges a backup's bookmarks and history back into the live database. A static block
 * fixes the backup folder, path and file suffix once from a storage setting, and both backup
 * naming and lookup depend on them. A restore works in three steps: copy the chosen file into the
 * app's databases directory as web_backup.db, open it with SQLite and read the bookmark and
 * user_history rows, then insert them into the database from BookmarkManager. Restored rows are
 * added next to the existing ones; nothing already there is deleted.
 */
package app.files;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.FileUtils;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.entity.UserHistoryItem;

import app.events.BookmarkEvents;
import app.prefs.BookmarkManager;
import app.utils.ActivityLifecycleMonitor;
import app.utils.Logger;
import com.prisario.browser.util.AppSettings;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WebBackupUtils {
    /**
     * Relative folder under the external public storage directory; its value depends on the
     * downloads-directory setting.
     */
    public static String backupFolder;
    public final static String backupPath;
    public static String fileSuffix;

    static {
        // The storage mode is read once, when the class loads. backupFolder, backupPath and
        // fileSuffix keep those values even if the setting changes later, so the suffix always
        // matches the directory chosen here.
        if (AppSettings.getInstance().useDownloadsDir()) {
            backupFolder = Environment.DIRECTORY_DOWNLOADS + "/WebBrowser/Backup";
        } else {
            backupFolder = "WebBrowser/Backup";
        }
        // Full backup directory: the public storage directory for backupFolder, then "/" and the
        // package name, so each app build gets its own subfolder.
        backupPath = Environment.getExternalStoragePublicDirectory(backupFolder) + "/" + ActivityLifecycleMonitor.getInstance().getApplication().getPackageName();

        if (AppSettings.getInstance().useDownloadsDir()) {
            fileSuffix = ".srt";
        } else {
            fileSuffix = ".ijs";
        }
    }

    /**
     * Copies the live database file to backupPath. In downloads mode an existing base name is
     * kept. For example, if Bookmarks&History.srt and Bookmarks&History(1).srt exist, count stops
     * at 2 and the new copy is Bookmarks&History(2).srt. In the other mode the same name is used
     * every time. The result is whatever DownloadUtils.copyFileByPath reports.
     */
    public static boolean backup() {
        String name = ActivityLifecycleMonitor.getInstance().getApplication().getDatabasePath("web_view_lib.db").toString();
        String backupFileNamePrefix = backupPath + "/Bookmarks&History";
        if (AppSettings.getInstance().useDownloadsDir() && new File(backupFileNamePrefix + fileSuffix).exists()) {
            // pick the first free numbered name
            int count = 1;
            while (new File(backupFileNamePrefix + "(" + count + ")" + fileSuffix).exists()) {
                count++;
            }

            backupFileNamePrefix = backupFileNamePrefix + "(" + count + ")";
        }
        return DownloadUtils.copyFileByPath(name, (backupFileNamePrefix) + fileSuffix);
    }

    /**
     * Streams the content behind uri into databases/web_backup.db and returns that file. It
     * returns null for a null uri, a databases folder that can't be created, or a null input
     * stream. After an IOException it returns outputFile, which is still null if the failure came
     * before the file was named.
     */
    public static File copyFromUri(Uri uri, Context context) {
        File outputFile = null;
        if (uri == null) {
            return null;
        }

        ContentResolver resolver = context.getContentResolver();
        // The parent of the files directory plus "databases" is the app's own database directory,
        // the same one restoreBackup uses.
        File dir = new File(ActivityLifecycleMonitor.getInstance().getApplication().getFilesDir().getParent(), "databases");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }

        try {
            InputStream inputStream = resolver.openInputStream(uri);
            if (inputStream == null) {
                return null;
            }

            outputFile = new File(dir, "web_backup.db");
            FileOutputStream outputStream = new FileOutputStream(outputFile);
            FileUtils.copy(inputStream, outputStream);

            outputStream.close();
            inputStream.close();

            return outputFile;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("WebBackupUtils", " e: " + e);
            return outputFile;
        }
    }

    /**
     * In downloads mode it walks the numbered names until the first missing one and takes the
     * number before it. If (1) and (2) exist, count ends at 3 and (2) is returned. If count stays
     * 1, the unnumbered name is returned when it exists. Numbering stops at the first gap, so
     * files after a gap are not seen. In the other mode the newest file by modification time wins.
     */
    public static File findLatestBackup() {
        if (AppSettings.getInstance().useDownloadsDir()) {
            int count = 1;
            while (new File(backupPath + "/Bookmarks&History" + "(" + count + ")" + fileSuffix).exists()) {
                count++;
            }

            String filename;
            if (count == 1) {
                filename = backupPath + "/Bookmarks&History" + fileSuffix;
            } else {
                filename = backupPath + "/Bookmarks&History" + "(" + (count - 1) + ")" + fileSuffix;
            }

            File file = new File(filename);
            if (file.exists()) {
                return file;
            }
        } else {
            File dir = new File(backupPath);
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile() && pathname.getName().endsWith(fileSuffix);
                }
            });

            // listFiles gives null when the directory is missing or can't be listed, so both that
            // case and an empty folder return null.
            if (files == null || files.length == 0) {
                return null;
            }

            List<File> fileList = new ArrayList<>(files.length);
            Collections.addAll(fileList, files);

            // Descending order by lastModified, so index 0 is the most recently modified backup.
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    if (o1.lastModified() > o2.lastModified()) {
                        return -1;
                    } else if (o1.lastModified() < o2.lastModified()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            return fileList.get(0);
        }

        return null;
    }

    /**
     * Reads every bookmark column in ascending sort order. It returns null for an empty table or
     * on any exception. Columns missing from an older backup get defaults from the column helpers
     * instead of failing.
     */
    private static List<BookmarkItem> readBookmarks(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from bookmark order by sort asc", null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            List<BookmarkItem> bookmarkItems = new ArrayList<>(cursor.getCount());
            do {
                BookmarkItem bookmarkItem = new BookmarkItem();
                bookmarkItem.setId(getIntColumn(cursor, "_id"));
                bookmarkItem.setTitle(getStringColumn(cursor, "title"));
                bookmarkItem.setUrl(getStringColumn(cursor, "url"));
                bookmarkItem.setSort(getIntColumn(cursor, "sort"));
                bookmarkItem.setImageUrl(getStringColumn(cursor, "image_url"));
                bookmarkItem.setParentId(getIntColumn(cursor, "parent_id"));
                bookmarkItem.setType(getIntColumn(cursor, "type"));
                bookmarkItem.setFolderLevel(getIntColumn(cursor, "folder_level"));
                bookmarkItem.setCreateTime(getLongColumn(cursor, "create_time"));
                bookmarkItem.setLastOpenTime(getLongColumn(cursor, "last_open_time"));

                bookmarkItems.add(bookmarkItem);
            } while (cursor.moveToNext());

            return bookmarkItems;
        } catch (Exception ex) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads history newest first, by fixed column position (0 to 5, matching the select list). It
     * returns null when the table is empty or the query throws, for example when the table doesn't
     * exist.
     */
    private static List<UserHistoryItem> readUserHistory(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select [_id], [title], [url], [time], [mark], [image_url] from user_history order by [time] desc", null);
            if (cursor == null || !cursor.moveToFirst()) return null;

            List<UserHistoryItem> historyItems = new ArrayList<>(cursor.getCount());
            do {
                UserHistoryItem item = new UserHistoryItem();
                item.setId(cursor.getInt(0));
                item.setTitle(cursor.getString(1));
                item.setUrl(cursor.getString(2));
                item.setTime(cursor.getLong(3));
                item.setMark(cursor.getInt(4));
                item.setImageUrl(cursor.getString(5));

                historyItems.add(item);
            } while (cursor.moveToNext());

            return historyItems;
        } catch (Exception ignore) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * A missing column reads as 0, except parent_id, which reads as -1, so bookmarks without that
     * column get -1 as their parent id.
     */
    private static int getIntColumn(Cursor cursor, String column) {
        if (cursor.getColumnIndex(column) != -1) {
            return cursor.getInt(cursor.getColumnIndex(column));
        } else if ("parent_id".equals(column)) {
            return -1;
        } else {
            return 0;
        }
    }

    private static long getLongColumn(Cursor cursor, String column) {
        if (cursor.getColumnIndex(column) != -1) {
            return cursor.getLong(cursor.getColumnIndex(column));
        } else {
            return 0;
        }
    }

    private static String getStringColumn(Cursor cursor, String column) {
        if (cursor.getColumnIndex(column) != -1) {
            return cursor.getString(cursor.getColumnIndex(column));
        } else {
            return "";
        }
    }

    /**
     * Copies the backup into databases/web_backup.db and reads from that copy, not the original.
     * It returns false for a null file, a folder that can't be created, a failed copy, or an
     * exception while opening. Once the database opens, it returns true even when both tables were
     * empty, because the write methods simply skip null lists.
     */
    public static boolean restoreBackup(File backupFile) {
        if (backupFile == null) {
            return false;
        }

        File internalDbFile;
        File dir = new File(ActivityLifecycleMonitor.getInstance().getApplication().getFilesDir().getParent(), "databases");
        if (dir.exists() || dir.mkdirs()) {
            internalDbFile = new File(dir, "web_backup.db");
        } else {
            return false;
        }

        if (!DownloadUtils.backupFile(backupFile, internalDbFile)) {
            return false;
        }

        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(internalDbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            List<BookmarkItem> bookmarkItems = readBookmarks(db);
            // Bookmarks are written before history so that writeUserHistory can find the bookmarks
            // just imported when it computes each history row's mark.
            writeBookmarks(bookmarkItems);
            List<UserHistoryItem> historyItems = readUserHistory(db);
            writeUserHistory(historyItems);

            return true;
        } catch (Exception e) {
            result = false;
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return result;
    }

    /**
     * Same as restoreBackup, but dbFile is opened in place. The databases folder check only
     * gates the call; its path is not used.
     */
    public static boolean restoreImportedBackup(File dbFile) {
        if (dbFile == null) {
            return false;
        }

        File internalDbFile;
        File dir = new File(ActivityLifecycleMonitor.getInstance().getApplication().getFilesDir().getParent(), "databases");
        if (dir.exists() || dir.mkdirs()) {
            // Unlike restoreBackup, no copy is made: the given file itself is opened read-write.
            internalDbFile = dbFile;
        } else {
            return false;
        }

        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(internalDbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            List<BookmarkItem> bookmarkItems = readBookmarks(db);
            writeBookmarks(bookmarkItems);
            List<UserHistoryItem> historyItems = readUserHistory(db);
            writeUserHistory(historyItems);

            return true;
        } catch (Exception e) {
            result = false;
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return result;
    }

    /**
     * Appends the bookmarks inside one transaction. Sort numbers continue after the current
     * highest. If the existing maximum is 9, the first imported item gets 10 and the next 11. If
     * the max query fails, sort starts at 0.
     */
    private static void writeBookmarks(List<BookmarkItem> bookmarkItems) {
        if (bookmarkItems == null || bookmarkItems.size() == 0) return;

        int sort = 0;
        SQLiteDatabase db = BookmarkManager.getInstance().getDatabase();
        try {
            db.beginTransaction();

            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select max(sort)+1 from bookmark", null);
                if (cursor != null && cursor.moveToFirst()) {
                    sort = cursor.getInt(0);
                }
            } catch (Exception ex) {
                //ignore
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // folders first (ordered by parent), then plain bookmarks (type 0)
            List<BookmarkItem> folder = new ArrayList<>();
            List<BookmarkItem> bookmark = new ArrayList<>();
            for (int i = 0; i < bookmarkItems.size(); i++) {
                if (bookmarkItems.get(i).getType() == 0) {
                    bookmark.add(bookmarkItems.get(i));
                } else {
                    folder.add(bookmarkItems.get(i));
                }
            }

            // Folders come first, ordered by their old parent id, so a folder tends to be inserted
            // before its subfolders. Plain bookmarks (type 0) follow all folders, and their parent
            // ids have already been rewritten by then.
            Collections.sort(folder, new Comparator<BookmarkItem>() {
                @Override
                public int compare(BookmarkItem o1, BookmarkItem o2) {
                    return o1.getParentId() - o2.getParentId();
                }
            });
            bookmarkItems.clear();
            bookmarkItems.addAll(folder);
            bookmarkItems.addAll(bookmark);
            // Marks items whose parent id has already been rewritten to a new row id. Example:
            // folder with old id 3 becomes row 7, and its children change from 3 to 7. A later
            // folder whose old id is 7 must not then claim those children too.
            boolean[] reparented = new boolean[bookmarkItems.size()];

            for (int i = 0; i < bookmarkItems.size(); i++) {
                BookmarkItem bookmarkItem = bookmarkItems.get(i);

                try {
                    ContentValues initialValues = new ContentValues();
                    initialValues.put("title", bookmarkItem.getTitle());
                    initialValues.put("url", bookmarkItem.getUrl());
                    initialValues.put("sort", sort);
                    initialValues.put("image_url", bookmarkItem.getImageUrl());
                    initialValues.put("parent_id", bookmarkItem.getParentId());
                    initialValues.put("type", bookmarkItem.getType());
                    initialValues.put("folder_level", bookmarkItem.getFolderLevel());
                    initialValues.put("last_open_time", bookmarkItem.getLastOpenTime());
                    initialValues.put("create_time", bookmarkItem.getCreateTime());
                    long rowId = db.insert("bookmark", null, initialValues);
                    // A plain bookmark sets the history mark to 1 for its URL via
                    // BookmarkManager.updateHistoryMark.
                    if (bookmarkItem.getType() == 0) {
                        BookmarkManager.getInstance().updateHistoryMark(db, bookmarkItem.getUrl(), 1);
                    } else {
                        // re-point the children of this folder to its new row id
                        for (int j = i; j < bookmarkItems.size(); j++) {
                            if (!reparented[j] && bookmarkItems.get(j).getParentId() == bookmarkItem.getId()) {
                                bookmarkItems.get(j).setParentId((int) rowId);
                                reparented[j] = true;
                            }
                        }
                    }
                    sort++;
                } catch (Exception e) {
                    //insert failed
                }
            }

            // Committed even when single inserts threw, since those exceptions are caught per
            // item. The restored set can therefore be partial.
            db.setTransactionSuccessful();
            BookmarkEvents.getInstance().notifyBookmarksChanged();
        } catch (Exception e) {
            //ignore
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            // Listeners are notified in every case, including after a rollback or when nothing was
            // written.
            BookmarkManager.getInstance().notifyDataChanged(null);
        }
    }

    /**
     * Inserts each history row in one transaction. The backup's _id is not carried over, so the
     * live table assigns new ids.
     */
    private static void writeUserHistory(List<UserHistoryItem> items) {
        if (items == null || items.size() == 0) return;

        SQLiteDatabase db = BookmarkManager.getInstance().getDatabase();
        try {
            db.beginTransaction();
            for (int i = 0; i < items.size(); i++) {
                UserHistoryItem item = items.get(i);

                Cursor cursor = null;
                try {
                    // Only the number of matching bookmark rows matters: any bookmark with the
                    // same URL gives the history row mark 1, otherwise 0.
                    cursor = db.query("bookmark", null, "url = ?", new String[]{item.getUrl()}, null, null, "sort desc");
                    boolean mark = cursor != null && cursor.getCount() != 0;
                    // Time and mark are bound as strings because execSQL takes its arguments as a
                    // String array here.
                    db.execSQL("insert into user_history ([title], [url], [time], [mark], [image_url]) values (?, ?, ?, ?, ?)",
                            new String[]{item.getTitle(), item.getUrl(), String.valueOf(item.getTime()), String.valueOf(mark ? 1 : 0), item.getImageUrl()});
                } catch (Exception ex) {
                    //insert failed
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // As with bookmarks, rows whose insert failed are skipped, and the remaining rows are
            // still committed.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            //ignore
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            BookmarkManager.getInstance().notifyDataChanged(null);
        }
    }
}
