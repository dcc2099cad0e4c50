/*
 * Every query and write goes through getDatabase, which opens web_view_lib.db on first use. The
 * bookmark table holds folders (type 1) and bookmarks (type 0) as a tree linked by parent_id and
 * ordered by sort. Each user_history row has a mark column that updateHistoryMark keeps in step
 * when a bookmark is inserted, edited or deleted. Changes to the bookmark table end in
 * notifyDataChanged, which broadcasts a widget update. The read helpers log failures and return
 * empty lists or 0 instead of throwing.
 */
package app.prefs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.entity.UserHistoryItem;

import org.easyweb.browser.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.utils.ActivityLifecycleMonitor;
import app.utils.Logger;

/**
 * Bookmarks, browsing history and the per-site location modes, all kept in web_view_lib.db
 * (schema: {@link WebDatabaseHelper}). Every change to the bookmarks refreshes the bookmark
 * widget.
 */
public class BookmarkManager {
    private static final String TAG = "BookmarkManager";
    /**
     * Table names in web_view_lib.db. In both the history and the location table, the url column
     * is the lookup key.
     */
    private static final String BOOKMARK = "bookmark";
    private static final String HISTORY = "user_history";
    private static final String LOCATION = "request_location";

    /**
     * The folder that is open in the bookmark screen, or null for the root.
     */
    public static BookmarkItem current;
    /**
     * The folder chosen in the add-bookmark dialog, or null for the root.
     */
    public static BookmarkItem selectedFolder;

    /**
     * Double-checked locking. volatile makes the built manager visible to threads that skip the
     * lock.
     */
    private static volatile BookmarkManager instance;

    /**
     * Stays null until initialize runs. isInitialized reports this without opening the database.
     */
    private SQLiteDatabase database;
    /**
     * Bookmark icons shown by the bookmark widget, by page url.
     */
    private final Map<String, Bitmap> iconMap = Collections.synchronizedMap(new HashMap<>());

    private BookmarkManager() {
    }

    public static BookmarkManager getInstance() {
        if (instance == null) {
            synchronized (BookmarkManager.class) {
                if (instance == null) {
                    instance = new BookmarkManager();
                }
            }
        }
        return instance;
    }

    private Context getContext() {
        return ActivityLifecycleMonitor.getInstance().getApplication();
    }

    public boolean isInitialized() {
        return database != null;
    }

    /**
     * Opens (and creates or upgrades) web_view_lib.db. Does nothing when it is already open.
     */
    public synchronized void initialize() {
        // synchronized so that two first calls open the database only once. getDatabase calls this
        // on every access, and after the first open it is only a null check under the lock.
        if (database == null) {
            database = new WebDatabaseHelper(getContext()).getWritableDatabase();
        }
    }

    public SQLiteDatabase getDatabase() {
        initialize();
        return database;
    }

    // ---------------------------------------------------------------- bookmarks

    private static BookmarkItem readBookmark(Cursor cursor) {
        // Column indexes are looked up by name for each row. A missing column throws, and
        // queryBookmarks catches it, so the caller gets the rows read before the failure.
        BookmarkItem item = new BookmarkItem();
        item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        item.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
        item.setSort(cursor.getInt(cursor.getColumnIndexOrThrow("sort")));
        item.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("image_url")));
        item.setParentId(cursor.getInt(cursor.getColumnIndexOrThrow("parent_id")));
        item.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
        item.setFolderLevel(cursor.getInt(cursor.getColumnIndexOrThrow("folder_level")));
        item.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow("create_time")));
        item.setLastOpenTime(cursor.getLong(cursor.getColumnIndexOrThrow("last_open_time")));
        return item;
    }

    /**
     * Rows of the bookmark table matching the selection, in custom (sort) order.
     */
    private List<BookmarkItem> queryBookmarks(String selection, String[] args) {
        List<BookmarkItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A null projection returns every column, which readBookmark needs.
            cursor = getDatabase().query(BOOKMARK, null, selection, args, null, null, "sort asc");
            while (cursor.moveToNext()) {
                items.add(readBookmark(cursor));
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    private int count(String table, String selection, String[] args) {
        Cursor cursor = null;
        try {
            // Returns count(*) for the selection, or 0 when the query fails.
            cursor = getDatabase().query(table, new String[]{"count(*)"}, selection, args, null, null, null);
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Items of one type (0 bookmark, 1 folder) directly inside a folder (-1 is the root).
     */
    public List<BookmarkItem> queryItems(int parentId, int type) {
        // The ids are bound as strings and compared against integer columns through SQLite's
        // column affinity.
        return queryBookmarks("parent_id = ? and type = ?", new String[]{String.valueOf(parentId), String.valueOf(type)});
    }

    /**
     * Takes type first and parentId second, the reverse of queryItems. Swapped arguments query the
     * wrong rows without any error.
     */
    public List<BookmarkItem> getItems(int type, int parentId) {
        return queryItems(parentId, type);
    }

    /**
     * Every item directly inside a folder, folders and bookmarks alike.
     */
    public List<BookmarkItem> getChildren(int parentId) {
        // Has no type filter, so folders and bookmarks interleave by their sort values.
        return queryBookmarks("parent_id = ?", new String[]{String.valueOf(parentId)});
    }

    /**
     * Adds the items directly inside a folder to the list and returns how many were added.
     */
    public int queryChildren(List<BookmarkItem> list, int parentId) {
        List<BookmarkItem> children = getChildren(parentId);
        list.addAll(children);
        return children.size();
    }

    /**
     * All items of one type, whatever folder holds them.
     */
    public List<BookmarkItem> getBookmarks(int type) {
        return queryBookmarks("type = ?", new String[]{String.valueOf(type)});
    }

    public List<BookmarkItem> getAllBookmarks() {
        return getBookmarks(0);
    }

    public int getBookmarkCount() {
        // Counts type 0 rows in every folder, and folders are left out. An empty table gives 0.
        return count(BOOKMARK, "type = 0", null);
    }

    /**
     * Number of folders and bookmarks directly inside a folder.
     */
    public int getFolderItemCount(int folderId) {
        // Counts only the direct children; anything inside sub-folders is not included.
        return count(BOOKMARK, "parent_id = ?", new String[]{String.valueOf(folderId)});
    }

    /**
     * The bookmark saved for a page, or null.
     */
    public BookmarkItem findByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Folders never match. If several bookmarks share the url, the one with the lowest sort
        // wins.
        List<BookmarkItem> items = queryBookmarks("url = ? and type = 0", new String[]{url});
        return items.isEmpty() ? null : items.get(0);
    }

    public BookmarkItem findById(int id) {
        List<BookmarkItem> items = queryById(id);
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * The row with this id, as a list of zero or one item.
     */
    public List<BookmarkItem> queryById(int id) {
        return queryBookmarks("_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Rows whose url column holds the guid given to a new folder.
     */
    public List<BookmarkItem> queryByGuid(String guid) {
        // A null guid gives an empty list instead of a query with a null argument.
        if (guid == null) {
            return new ArrayList<>();
        }
        return queryBookmarks("url = ?", new String[]{guid});
    }

    /**
     * Adds every bookmark (type 0) inside the folder and its sub-folders to the list.
     */
    public void collectChildren(List<BookmarkItem> list, int folderId) {
        // Recursion goes as deep as the folders are nested. Within each folder, bookmarks keep
        // sort order, and a sub-folder's bookmarks are placed where the sub-folder sits.
        for (BookmarkItem child : getChildren(folderId)) {
            if (child.getType() == 1) {
                collectChildren(list, child.getId());
            } else {
                list.add(child);
            }
        }
    }

    /**
     * Adds the folders below parentId depth first, each followed by its own sub-folders. Folders
     * in excluded (the items being moved) are left out together with everything inside them.
     */
    public void loadFolderTree(List<BookmarkItem> list, int parentId, List<BookmarkItem> excluded) {
        // Matching uses List.contains, so it depends on how BookmarkItem defines equality. For
        // example, root folders A (holding A1) and B with A excluded yields B and B's sub-folders,
        // but not A1.
        for (BookmarkItem folder : queryItems(parentId, 1)) {
            if (excluded != null && excluded.contains(folder)) {
                continue;
            }
            list.add(folder);
            loadFolderTree(list, folder.getId(), excluded);
        }
    }

    /**
     * _id is left out, so an insert gets a new id from the database and an update keeps the row's
     * id.
     */
    private ContentValues toValues(BookmarkItem item) {
        ContentValues values = new ContentValues();
        values.put("title", item.getTitle());
        values.put("url", item.getUrl());
        values.put("sort", item.getSort());
        values.put("image_url", item.getImageUrl());
        values.put("parent_id", item.getParentId());
        values.put("type", item.getType());
        values.put("folder_level", item.getFolderLevel());
        values.put("create_time", item.getCreateTime());
        values.put("last_open_time", item.getLastOpenTime());
        return values;
    }

    /**
     * Inserts the item after all others in the custom order and returns its new row id, or -1
     * when the row is rejected (a url that is already saved). The new id and sort value are
     * written back into the item.
     */
    public long insertItem(BookmarkItem item) {
        SQLiteDatabase db = getDatabase();
        int sort = 0;
        Cursor cursor = null;
        try {
            // Takes one past the highest sort in the whole table, not just the target folder. A
            // highest value of 7 gives 8. If the query fails, sort stays 0.
            cursor = db.rawQuery("select max(sort) + 1 from bookmark", null);
            if (cursor.moveToFirst()) {
                sort = cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        item.setSort(sort);
        // insert returns -1 for a rejected row. The item's id is then left unchanged, and no
        // history mark or widget refresh follows.
        long id = db.insert(BOOKMARK, null, toValues(item));
        if (id > 0) {
            item.setId((int) id);
            if (item.getType() == 0) {
                // History rows that already exist for this url become marked as bookmarked.
                updateHistoryMark(db, item.getUrl(), 1);
            }
            notifyDataChanged(item);
        }
        return id;
    }

    /**
     * Inserts a new folder and returns the message to show: a folder of the same name in the same
     * parent is refused.
     */
    public int insert(BookmarkItem item) {
        // Only folders are checked for duplicate names, by exact title. The result is a string
        // resource id, never a row id.
        if (item.getType() == 1) {
            for (BookmarkItem sibling : queryItems(item.getParentId(), 1)) {
                if (TextUtils.equals(sibling.getTitle(), item.getTitle())) {
                    return R.string.new_bookmark_folder_repeatedly;
                }
            }
        }
        return insertItem(item) > 0 ? R.string.new_bookmark_folder_successful : R.string.new_bookmark_folder_failed;
    }

    /**
     * Writes every column of the item to its row. Returns false when the new url is already used
     * by another row.
     */
    public boolean updateItem(BookmarkItem item) {
        try {
            // update throws on a constraint clash such as a duplicate url, which the catch turns
            // into false. The widget is notified whether or not a row matched.
            int rows = getDatabase().update(BOOKMARK, toValues(item), "_id = ?", new String[]{String.valueOf(item.getId())});
            notifyDataChanged(item);
            return rows > 0;
        } catch (SQLException e) {
            Logger.error(TAG, e);
            return false;
        }
    }

    /**
     * Saves an edited bookmark and moves the history mark from its old url to its new one.
     */
    public boolean updateBookmark(BookmarkItem item) {
        // The old row is read before the update, so its previous url is still known for unmarking.
        BookmarkItem old = findById(item.getId());
        boolean updated = updateItem(item);
        if (updated && item.getType() == 0) {
            SQLiteDatabase db = getDatabase();
            // Unmarks the old url only when it changed; otherwise it would be unmarked and then
            // marked again.
            if (old != null && !TextUtils.equals(old.getUrl(), item.getUrl())) {
                updateHistoryMark(db, old.getUrl(), 0);
            }
            updateHistoryMark(db, item.getUrl(), 1);
        }
        return updated;
    }

    public void updateParent(BookmarkItem item) {
        // Writes only parent_id; sort keeps its old value, so the item takes its old place among
        // the new siblings.
        updateColumn(item, "parent_id", item.getParentId());
    }

    public void updateOrder(BookmarkItem item) {
        // Writes folder_level only. The sort column is not touched.
        updateColumn(item, "folder_level", item.getFolderLevel());
    }

    private void updateColumn(BookmarkItem item, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // A missing row is not reported; the widget is notified anyway.
        getDatabase().update(BOOKMARK, values, "_id = ?", new String[]{String.valueOf(item.getId())});
        notifyDataChanged(item);
    }

    public void deleteBookmark(BookmarkItem item) {
        // Runs without a transaction. deleteRow also clears the history mark of the bookmark's
        // url.
        deleteRow(getDatabase(), item);
        notifyDataChanged(item);
    }

    /**
     * Deletes the folder with everything inside it.
     */
    public void deleteFolder(BookmarkItem folder) {
        SQLiteDatabase db = getDatabase();
        // One transaction, so a failure part way through rolls back instead of leaving a
        // half-deleted tree. The widget is told only after the transaction ends.
        db.beginTransaction();
        try {
            deleteTree(db, folder);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyDataChanged(folder);
    }

    /**
     * Deletes the items; folders go with everything inside them.
     */
    public void deleteItems(List<BookmarkItem> items) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // Any item listed twice, or also inside a deleted folder, is handled: the second
            // delete simply matches no row.
            for (BookmarkItem item : items) {
                if (item.getType() == 1) {
                    deleteTree(db, item);
                } else {
                    deleteRow(db, item);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Passes null because many items changed; notifyDataChanged does not read it.
        notifyDataChanged(null);
    }

    private void deleteTree(SQLiteDatabase db, BookmarkItem folder) {
        // Deletes children depth first in sort order and the folder last. For example, F holding
        // bookmark b, then folder G holding c, deletes b, c, G and finally F.
        for (BookmarkItem child : getChildren(folder.getId())) {
            if (child.getType() == 1) {
                deleteTree(db, child);
            } else {
                deleteRow(db, child);
            }
        }
        deleteRow(db, folder);
    }

    private void deleteRow(SQLiteDatabase db, BookmarkItem item) {
        db.delete(BOOKMARK, "_id = ?", new String[]{String.valueOf(item.getId())});
        // Only bookmarks have a page url whose history rows need unmarking.
        if (item.getType() == 0) {
            updateHistoryMark(db, item.getUrl(), 0);
        }
    }

    // ---------------------------------------------------------------- history

    /**
     * Sets user_history.mark (1 bookmarked, 0 not) for the rows of a url.
     */
    public void updateHistoryMark(SQLiteDatabase db, String url, int mark) {
        // The database comes from the caller, so the update runs inside deleteFolder's or
        // deleteItems' transaction. A null url cannot be bound, so it is skipped. Every history
        // row of the url is set.
        if (url == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("mark", mark);
        db.update(HISTORY, values, "url = ?", new String[]{url});
    }

    /**
     * Records a visit: an url already in the history gets the new title and time, a new url gets
     * a row marked as bookmarked when a bookmark has it.
     */
    public void saveHistory(UserHistoryItem item) {
        if (item == null || TextUtils.isEmpty(item.getUrl())) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        // A visit time of 0 or less counts as unset, and the current time is used instead.
        long time = item.getVisitTime() > 0 ? item.getVisitTime() : System.currentTimeMillis();
        ContentValues values = new ContentValues();
        // An empty title leaves the stored title as it was rather than blanking it.
        if (!TextUtils.isEmpty(item.getTitle())) {
            values.put("title", item.getTitle());
        }
        values.put("time", time);
        try {
            // Updates first and inserts only when no row has the url, so saveHistory never adds a
            // second row for a url it already holds.
            if (db.update(HISTORY, values, "url = ?", new String[]{item.getUrl()}) == 0) {
                values.put("url", item.getUrl());
                // A new row looks up its mark here, because bookmarking a page marks only history
                // rows that already exist.
                values.put("mark", findByUrl(item.getUrl()) != null ? 1 : 0);
                values.put("image_url", item.getImageUrl());
                long id = db.insert(HISTORY, null, values);
                if (id > 0) {
                    item.setHistoryId(id);
                }
            }
        } catch (SQLException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * The whole history, newest visit first.
     */
    public List<UserHistoryItem> getHistory() {
        List<UserHistoryItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Columns are read by position, so the select list and the getters below must stay in
            // the same order.
            cursor = getDatabase().rawQuery("select [_id], [title], [url], [time], [mark], [image_url] from user_history order by [time] desc", null);
            while (cursor.moveToNext()) {
                UserHistoryItem item = new UserHistoryItem();
                item.setHistoryId(cursor.getLong(0));
                item.setTitle(cursor.getString(1));
                item.setUrl(cursor.getString(2));
                item.setTime(cursor.getLong(3));
                item.setMark(cursor.getInt(4));
                item.setImageUrl(cursor.getString(5));
                items.add(item);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    public void deleteHistoryItem(UserHistoryItem item) {
        // Deletes by url, so every history row of that page goes.
        getDatabase().delete(HISTORY, "url = ?", new String[]{String.valueOf(item.getUrl())});
    }

    public void deleteHistoryItems(List<UserHistoryItem> items) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (UserHistoryItem item : items) {
                // Entries for which isDate is true are skipped; the others are deleted by url.
                if (!item.isDate()) {
                    db.delete(HISTORY, "url = ?", new String[]{String.valueOf(item.getUrl())});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void clearHistory() {
        getDatabase().delete(HISTORY, null, null);
    }

    /**
     * Bookmarks a page from the history in the root folder, titled and iconed as its history row.
     * An url that is already bookmarked is only marked.
     */
    public void addFavorite(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A url that is already bookmarked is not inserted a second time.
        if (findByUrl(url) == null) {
            BookmarkItem item = new BookmarkItem();
            item.setUrl(url);
            item.setTitle(url);
            Cursor cursor = null;
            try {
                // Unlike the read helpers, this query has no catch, so a failure here reaches the
                // caller.
                cursor = getDatabase().query(HISTORY, new String[]{"title", "image_url"}, "url = ?", new String[]{url}, null, null, null);
                if (cursor.moveToFirst()) {
                    // The title stays the url itself when the history row has no title or there is
                    // no row.
                    if (!TextUtils.isEmpty(cursor.getString(0))) {
                        item.setTitle(cursor.getString(0));
                    }
                    item.setImageUrl(cursor.getString(1));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            long now = System.currentTimeMillis();
            item.setCreateTime(now);
            item.setLastOpenTime(now);
            insertItem(item);
        }
        // Runs on both branches, so a bookmarked url whose history rows lack the mark gets it.
        updateHistoryMark(getDatabase(), url, 1);
    }

    public void addFavorites(List<UserHistoryItem> items) {
        for (UserHistoryItem item : items) {
            if (!item.isDate()) {
                addFavorite(item.getUrl());
                // The in-memory entry is set to 1, matching the rows just marked.
                item.setBookmarked(1);
            }
        }
    }

    /**
     * Deletes the bookmark of a history entry's url.
     */
    public void removeFavorite(UserHistoryItem item) {
        BookmarkItem bookmark = findByUrl(item.getUrl());
        // deleteBookmark clears the mark itself. Without a bookmark, a stale mark is still
        // cleared.
        if (bookmark != null) {
            deleteBookmark(bookmark);
        } else {
            updateHistoryMark(getDatabase(), item.getUrl(), 0);
        }
    }

    public void removeFavorites(List<UserHistoryItem> items) {
        for (UserHistoryItem item : items) {
            if (!item.isDate()) {
                removeFavorite(item);
                item.setBookmarked(0);
            }
        }
    }

    // ---------------------------------------------------------------- icons

    /**
     * Keeps the icon of a bookmarked page.
     */
    public void saveTouchIcon(String pageUrl, String iconUrl) {
        // Only existing rows with this exact url get the icon; nothing is inserted.
        saveImageUrl(BOOKMARK, pageUrl, iconUrl);
    }

    /**
     * Keeps the icon of a page in its history row.
     */
    public void saveIconUrl(String pageUrl, String iconUrl) {
        saveImageUrl(HISTORY, pageUrl, iconUrl);
    }

    private void saveImageUrl(String table, String pageUrl, String iconUrl) {
        // An empty page url or icon url leaves every row unchanged.
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(iconUrl)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("image_url", iconUrl);
        getDatabase().update(table, values, "url = ?", new String[]{pageUrl});
    }

    public Map<String, Bitmap> getIconMap() {
        return iconMap;
    }

    // ---------------------------------------------------------------- location modes

    /**
     * The stored answer for an origin: -1 denied, 1 allowed, 0 ask (also when none is stored).
     */
    public int getMode(String origin) {
        // A null origin and a failed query both read as 0, meaning ask.
        if (origin == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(LOCATION, new String[]{"mode"}, "url = ?", new String[]{origin}, null, null, null);
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void setMode(String origin, int mode) {
        if (origin == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("url", origin);
        values.put("mode", mode);
        // With CONFLICT_REPLACE, a row that breaks a unique constraint is replaced instead of
        // failing the insert.
        getDatabase().insertWithOnConflict(LOCATION, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void clearLocations() {
        getDatabase().delete(LOCATION, null, null);
    }

    // ---------------------------------------------------------------- widgets

    /**
     * Asks the chosen home-screen widgets to redraw: the search bar, the search shortcuts and
     * the bookmark list.
     */
    public void notifyWidgetsChanged(boolean searchBar, boolean searchShortcut, boolean bookmark) {
        if (searchBar) {
            // Each update goes to one explicit provider component, and a boolean extra set to true
            // names the change.
            sendWidgetUpdate("com.prisario.browser.widget.WidgetSearchBar", "widget_key_search_bar_changed");
        }
        if (searchShortcut) {
            sendWidgetUpdate("com.prisario.browser.widget.WidgetSearchShortcut", "widget_key_search_shortcut_changed");
        }
        if (bookmark) {
            sendWidgetUpdate("com.prisario.browser.widget.WidgetBookmark", "widget_key_bookmark_changed");
        }
    }

    private void sendWidgetUpdate(String provider, String flag) {
        Context context = getContext();
        // When no application is available, nothing is sent.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setComponent(new ComponentName(context, provider));
        intent.putExtra(flag, true);
        context.sendBroadcast(intent);
    }

    /**
     * The search shortcut widget shows the engine's icon.
     */
    public void notifySearchEngineChanged() {
        // Only the search shortcut widget is told; the other two are left as they are.
        notifyWidgetsChanged(false, true, false);
    }

    public void refresh() {
        notifyWidgetsChanged(true, true, true);
    }

    /**
     * Drops the cached widget icons, so the bookmark widget loads them again.
     */
    public void refreshWidgetData() {
        // Only the cache is cleared and nothing is broadcast, so a notify call is still needed for
        // the widget to redraw.
        iconMap.clear();
    }

    /**
     * Called after the bookmarks changed (item is the changed one, or null for many).
     */
    public void notifyDataChanged(BookmarkItem item) {
        // The item is not read, so callers may pass null. Every change triggers the same bookmark
        // widget broadcast.
        notifyWidgetsChanged(false, false, true);
    }
}
