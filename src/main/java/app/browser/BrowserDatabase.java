/*
 * Stores and reads the browser's home page tiles, search history, saved passwords, credit cards,
 * personal info and custom skin paths in one SQLite database through a lazily created singleton.
 * Each operation that touches the database calls openDatabase and then, on its normal and
 * exception paths, closeCursor once; together they keep a shared open count, so the first opener
 * gets the writable handle from the helper and the last closer closes it. List writes run in one
 * transaction that is ended without being marked successful when an exception occurs. Exceptions
 * are swallowed, so callers get -1, false, a count, an empty list or nothing; other Throwables are
 * rethrown after the same cleanup.
 */
package app.browser;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.entity.CreditCardEntity;
import app.entity.PersonalInfoEntity;
import app.entity.UrlPasswordEntity;
import app.utils.ActivityLifecycleMonitor;
import app.utils.CloseUtils;
import com.prisario.browser.entity.HomePageItem;
import com.prisario.browser.entity.SearchHistoryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BrowserDatabase {
    /**
     * Created on the first getInstance call and never reset afterwards, so every caller shares one
     * open count and one handle.
     */
    private static BrowserDatabase instance;
    /**
     * Handle given to every caller. It is assigned when the open count goes from 0 to 1 and closed
     * by closeCursor when the count returns to 0, so a caller must not use it after its matching
     * closeCursor call.
     */
    private SQLiteDatabase database;
    private final BrowserDatabaseHelper helper;
    // number of callers currently holding the database; it is closed when this drops to zero
    private AtomicInteger openCount;

    private BrowserDatabase() {
        this.openCount = new AtomicInteger();
        // The helper is built from whatever application ActivityLifecycleMonitor holds at the
        // moment of the first getInstance call.
        this.helper = new BrowserDatabaseHelper(ActivityLifecycleMonitor.getInstance().getApplication());
    }

    /**
     * Double-checked creation: the outer null check avoids taking the lock after the first call,
     * and the inner check stops two threads that both saw null from each creating an instance.
     */
    public static BrowserDatabase getInstance() {
        if (instance == null) {
            synchronized (BrowserDatabase.class) {
                if (instance == null) {
                    instance = new BrowserDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * Overwrites title, url and image_url of the row whose _id equals page.getId(), leaving sort,
     * count and touch_icon_url as they were. Returns the affected-row count from update, or -1
     * when an exception is thrown.
     */
    public int updateHomePage(HomePageItem page) {
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues values = new ContentValues();
            values.put("title", page.getTitle());
            values.put("url", page.getUrl());
            values.put("image_url", page.getImageUrl());
            int result = db.update("home_page", values, "_id = ?", new String[]{String.valueOf(page.getId())});
            // With no cursor, this call only releases this method's hold on the database, closing
            // it if no other caller holds it.
            closeCursor(null);
            return result;
        } catch (Exception e2) {
            closeCursor(null);
            return -1;
        } catch (Throwable th) {
            closeCursor(null);
            throw th;
        }
    }

    /**
     * Writes sort and count for each non-empty item inside one transaction, so a reordering is
     * kept as a whole or not at all. Empty items are skipped. Failures are swallowed and nothing
     * is reported back.
     */
    public void updateHomePageOrder(List<HomePageItem> urls) {
        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            for (HomePageItem homePage : urls) {
                if (!homePage.isEmpty()) {
                    values.clear();
                    values.put("sort", Long.valueOf(homePage.getSort()));
                    values.put("count", Integer.valueOf(homePage.getCount()));
                    db.update("home_page", values, "_id = ?", new String[]{String.valueOf(homePage.getId())});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e2) {
            // Ending a transaction that was never marked successful rolls back every update made
            // in the loop.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            closeCursor(null);
            return;
        } catch (Throwable th) {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            closeCursor(null);
            throw th;
        }
        // On the normal path the transaction was marked successful above, so ending it here
        // commits the updates.
        if (db.inTransaction()) {
            db.endTransaction();
        }
        closeCursor(null);
    }

    /**
     * Rewrites the six contact fields of the row with the entity's _id. Returns the affected-row
     * count, or -1 on an exception.
     */
    public int updatePersonalInfo(PersonalInfoEntity entity) {
        SQLiteDatabase db = openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("name", entity.getName());
            values.put("lastname", entity.getLastname());
            values.put("phone", entity.getPhone());
            values.put("email", entity.getEmail());
            values.put("address", entity.getAddress());
            values.put("company", entity.getCompany());
            int result = db.update("personal_info", values, "_id = ?", new String[]{String.valueOf(entity.getId())});
            closeCursor(null);
            return result;
        } catch (Exception e2) {
            closeCursor(null);
            return -1;
        } catch (Throwable th) {
            closeCursor(null);
            throw th;
        }
    }

    /**
     * Rewrites url, username, password and note by _id inside one transaction and counts each
     * update that did not return -1. On an exception the transaction is rolled back, yet the count
     * reached so far is still returned.
     */
    public int updatePasswords(List<UrlPasswordEntity> urls) {
        int successCount = 0;
        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            for (UrlPasswordEntity entity : urls) {
                values.clear();
                values.put("url", entity.getUrl());
                values.put("username", entity.getUsername());
                values.put("password", entity.getPassword());
                values.put("note", entity.getNote());
                if (-1 != db.update("url_password", values, "_id = ?", new String[]{String.valueOf(entity.getId())})) {
                    successCount++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e2) {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            closeCursor(null);
            return successCount;
        } catch (Throwable th) {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            closeCursor(null);
            throw th;
        }
        if (db.inTransaction()) {
            db.endTransaction();
        }
        closeCursor(null);
        return successCount;
    }

    /**
     * A null where clause deletes every row of search_history. Any error is ignored, and finally
     * still releases the database.
     */
    public void clearSearchHistory() {
        SQLiteDatabase db = openDatabase();
        try {
            db.delete("search_history", null, null);
        } catch (Exception e) {
        } finally {
            closeCursor(null);
        }
    }

    /**
     * Counterpart of openDatabase: each call decrements the open count and closes the given
     * cursor, which may be null. Only the call that brings the count to 0 also closes the shared
     * database. Being synchronized on the same monitor as openDatabase keeps a close and a reopen
     * from interleaving. Example: two overlapping callers raise the count to 2; the first close
     * drops it to 1 and leaves the database open, and the second drops it to 0 and closes it.
     */
    public synchronized void closeCursor(Cursor cursor) {
        if (this.openCount.decrementAndGet() == 0) {
            CloseUtils.closeQuietly(cursor, this.database);
        } else {
            CloseUtils.closeQuietly(cursor, null);
        }
    }

    /**
     * Deletes the card row with the entity's _id; errors are ignored.
     */
    public void deleteCreditCard(CreditCardEntity entity) {
        SQLiteDatabase db = openDatabase();
        try {
            db.delete("credit_card", "_id = ?", new String[]{String.valueOf(entity.getId())});
        } catch (Exception e) {
        } finally {
            closeCursor(null);
        }
    }

    public void deleteCustomSkin(String path) {
        // A null or empty path returns before openDatabase, so no closeCursor call is needed on
        // that path either.
        if (!TextUtils.isEmpty(path)) {
            SQLiteDatabase db = openDatabase();
            try {
                db.delete("custom_skin", "path = ?", new String[]{path});
            } catch (Exception e) {
            } finally {
                closeCursor(null);
            }
        }
    }

    /**
     * Deletes one tile by _id; errors are ignored and the database is still released in finally.
     */
    public void deleteHomePage(HomePageItem homePage) {
        SQLiteDatabase db = openDatabase();
        try {
            db.delete("home_page", "_id = ?", new String[]{String.valueOf(homePage.getId())});
        } catch (Exception e) {
        } finally {
            closeCursor(null);
        }
    }

    /**
     * Deletes each item by _id inside one transaction. successCount goes up for every delete call
     * that completes, whether or not a row matched. On an exception the deletes are rolled back
     * while the count reached so far is still returned.
     */
    public int deleteHomePages(List<HomePageItem> urls) {
        int successCount = 0;
        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            for (HomePageItem homePage : urls) {
                db.delete("home_page", "_id = ?", new String[]{String.valueOf(homePage.getId())});
                successCount++;
            }
            db.setTransactionSuccessful();
        } catch (Exception e2) {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            closeCursor(null);
            return successCount;
        } catch (Throwable th) {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            closeCursor(null);
            throw th;
        }
        if (db.inTransaction()) {
            db.endTransaction();
        }
        closeCursor(null);
        return successCount;
    }

    public void deletePersonalInfo(PersonalInfoEntity entity) {
        SQLiteDatabase db = openDatabase();
        try {
            db.delete("personal_info", "_id = ?", new String[]{String.valueOf(entity.getId())});
        } catch (Exception e) {
        } finally {
            closeCursor(null);
        }
    }

    public void deleteSearchHistory(String url) {
        // A null or empty url skips the database entirely; otherwise every history row with that
        // exact url is removed.
        if (!TextUtils.isEmpty(url)) {
            SQLiteDatabase db = openDatabase();
            try {
                db.delete("search_history", "url = ?", new String[]{url});
            } catch (Exception e) {
            } finally {
                closeCursor(null);
            }
        }
    }

    /**
     * Deletes url_password rows by the given ids in one transaction and counts completed delete
     * calls. A null element fails when it is unboxed, which lands in the Exception catch and rolls
     * back every delete made so far.
     */
    public int deletePasswords(List<Long> list) {
        int successCount = 0;
        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            for (Long aLong : list) {
                db.delete("url_password", "_id = ?", new String[]{String.valueOf(aLong.longValue())});
                successCount++;
            }
            db.setTransactionSuccessful();
        } catch (Exception e2) {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            closeCursor(null);
            return successCount;
        } catch (Throwable th) {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            closeCursor(null);
            throw th;
        }
        if (db.inTransaction()) {
            db.endTransaction();
        }
        closeCursor(null);
        return successCount;
    }

    /**
     * Adds a card row with number and name. Returns the new row id from insert, or -1 when insert
     * fails or an exception is thrown.
     */
    public long insertCreditCard(CreditCardEntity entity) {
        long result = -1;
        SQLiteDatabase db = openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("number", entity.getCreditCardNumber());
            values.put("name", entity.getCreditCardName());
            result = db.insert("credit_card", null, values);
            closeCursor(null);
            return result;
        } catch (Exception e2) {
            closeCursor(null);
            return -1L;
        } catch (Throwable th) {
            closeCursor(null);
            throw th;
        }
    }

    public void insertCustomSkin(String path) {
        // A null or empty path is ignored. "insert or replace" makes SQLite replace a row that
        // would break a uniqueness constraint instead of failing.
        if (!TextUtils.isEmpty(path)) {
            SQLiteDatabase db = openDatabase();
            try {
                db.execSQL("insert or replace into custom_skin ([path]) values (?)", new String[]{path});
            } catch (Exception e) {
            } finally {
                closeCursor(null);
            }
        }
    }

    /**
     * Inserts a new tile with sort set to the current time in milliseconds, then writes an id back
     * into page. Returns false when insert returns -1 or an exception occurs. finally runs on
     * every return, including the early false, so closeCursor is always reached with whichever
     * cursor was opened.
     */
    public boolean insertHomePage(HomePageItem page) {
        Cursor cursor = null;
        SQLiteDatabase db = openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("title", page.getTitle());
            values.put("url", page.getUrl());
            values.put("count", Integer.valueOf(page.getCount()));
            values.put("sort", Long.valueOf(System.currentTimeMillis()));
            values.put("image_url", page.getImageUrl());
            values.put("touch_icon_url", page.getTouchIconUrl());
            if (db.insert("home_page", null, values) == -1) {
                return false;
            }
            // The id given to page is the largest _id in home_page after the insert, read with a
            // separate query rather than taken from insert's return value.
            cursor = db.rawQuery("select max(_id) from home_page", null);
            if (cursor != null && cursor.moveToFirst()) {
                page.setId(cursor.getInt(0));
            }
            return true;
        } catch (Exception e2) {
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Inserts each non-empty item inside one transaction, stamping each with the current time as
     * sort and writing back the largest _id as its id, and counts inserts that did not return -1.
     * Unlike insertHomePage it does not store touch_icon_url. An exception rolls back every insert
     * while the partial count is returned.
     */
    public int insertHomePages(List<HomePageItem> urls) {
        int successCount = 0;
        Cursor cursor = null;
        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            for (HomePageItem homePage : urls) {
                if (!homePage.isEmpty()) {
                    values.clear();
                    values.put("title", homePage.getTitle());
                    values.put("url", homePage.getUrl());
                    values.put("count", Integer.valueOf(homePage.getCount()));
                    values.put("sort", Long.valueOf(System.currentTimeMillis()));
                    values.put("image_url", homePage.getImageUrl());
                    if (db.insert("home_page", null, values) != -1) {
                        // The previous item's cursor is closed before querying again, so at most
                        // one cursor is open; the last one is closed by closeCursor at the end.
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = db.rawQuery("select max(_id) from home_page", null);
                        if (cursor.moveToFirst()) {
                            homePage.setId(cursor.getInt(0));
                        }
                        successCount++;
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e2) {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            closeCursor(cursor);
            return successCount;
        } catch (Throwable th) {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            closeCursor(cursor);
            throw th;
        }
        if (db.inTransaction()) {
            db.endTransaction();
        }
        closeCursor(cursor);
        return successCount;
    }

    /**
     * CONFLICT_REPLACE makes a row that clashes with a uniqueness constraint replace the old row
     * rather than fail. Returns the new row id, or -1 on failure or exception.
     */
    public long insertPersonalInfo(PersonalInfoEntity entity) {
        long result = -1;
        SQLiteDatabase db = openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("name", entity.getName());
            values.put("lastname", entity.getLastname());
            values.put("phone", entity.getPhone());
            values.put("email", entity.getEmail());
            values.put("address", entity.getAddress());
            values.put("company", entity.getCompany());
            result = db.insertWithOnConflict("personal_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            closeCursor(null);
            return result;
        } catch (Exception e2) {
            closeCursor(null);
            return -1L;
        } catch (Throwable th) {
            closeCursor(null);
            throw th;
        }
    }

    /**
     * Skips entries whose url is null or empty. The query text is stored as title and getMode()
     * seeds num. When insert returns -1, every existing row with this url instead gets num raised
     * by one and time replaced, for example num 3 becomes 4 with the new time.
     */
    public void insertSearchHistory(SearchHistoryItem entity) {
        if (!TextUtils.isEmpty(entity.getUrl())) {
            SQLiteDatabase db = openDatabase();
            try {
                ContentValues values = new ContentValues();
                values.put("title", entity.getQuery());
                values.put("url", entity.getUrl());
                values.put("time", Long.valueOf(entity.getTime()));
                values.put("num", Integer.valueOf(entity.getMode()));
                if (db.insert("search_history", null, values) == -1) {
                    db.execSQL("UPDATE search_history set num = num + 1, time = ? where [url] = ?", new String[]{String.valueOf(entity.getTime()), entity.getUrl()});
                }
            } catch (Exception e) {
            } finally {
                closeCursor(null);
            }
        }
    }

    /**
     * Inserts each entity with CONFLICT_REPLACE inside one transaction, writes the largest _id
     * back as its id after each successful insert, and counts them. An exception rolls back the
     * whole batch while the count reached so far is returned.
     */
    public int insertPasswords(List<UrlPasswordEntity> entities) {
        int successCount = 0;
        Cursor cursor = null;
        SQLiteDatabase db = openDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            for (UrlPasswordEntity entity : entities) {
                values.clear();
                values.put("url", entity.getUrl());
                values.put("username", entity.getUsername());
                values.put("password", entity.getPassword());
                values.put("note", entity.getNote());
                if (-1 != db.insertWithOnConflict("url_password", null, values, SQLiteDatabase.CONFLICT_REPLACE)) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    cursor = db.rawQuery("select max(_id) from url_password", null);
                    if (cursor.moveToFirst()) {
                        entity.setId(cursor.getInt(0));
                    }
                    successCount++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e2) {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            closeCursor(cursor);
            return successCount;
        } catch (Throwable th) {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            closeCursor(cursor);
            throw th;
        }
        if (db.inTransaction()) {
            db.endTransaction();
        }
        closeCursor(cursor);
        return successCount;
    }

    /**
     * The first caller (count 0 to 1) opens the writable database through the helper; later
     * callers get the same handle. Each call must be balanced by exactly one closeCursor, or the
     * database either stays open or is closed while another caller still uses it.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (this.openCount.incrementAndGet() == 1) {
            this.database = this.helper.getWritableDatabase();
        }
        return this.database;
    }

    /**
     * Returns the cards in descending sort, then ascending _id. No rows gives an empty list; an
     * exception discards any rows already read and returns a fresh empty list.
     */
    public List<CreditCardEntity> getCreditCards() {
        List<CreditCardEntity> creditcards = new ArrayList<>(0);
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select [_id], [number], [name] from credit_card order by [sort] desc, [_id] asc", null);
            if (cursor == null || !cursor.moveToFirst()) {
                closeCursor(cursor);
                return creditcards;
            }
            creditcards = new ArrayList<>(cursor.getCount());
            do {
                // Columns map to the constructor as number, name, then _id.
                CreditCardEntity creditcard = new CreditCardEntity(cursor.getString(1), cursor.getString(2), cursor.getInt(0));
                creditcards.add(creditcard);
            } while (cursor.moveToNext());
            closeCursor(cursor);
            return creditcards;
        } catch (Exception e2) {
            closeCursor(cursor);
            return new ArrayList<>(0);
        } catch (Throwable th) {
            closeCursor(cursor);
            throw th;
        }
    }

    /**
     * Reads every row of custom_skin and collects its path column. The index is looked up on each
     * row, and if the column is absent (-1) no path is added. Unlike the other readers, an
     * exception returns the paths collected so far.
     */
    public List<String> getCustomSkins() {
        List<String> texts = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from custom_skin", null);
            if (cursor == null || !cursor.moveToFirst()) {
                closeCursor(cursor);
                return texts;
            }
            do {
                int index = cursor.getColumnIndex("path");
                if (index != -1) {
                    texts.add(cursor.getString(index));
                }
            } while (cursor.moveToNext());
            closeCursor(cursor);
            return texts;
        } catch (Exception e) {
            closeCursor(cursor);
            return texts;
        } catch (Throwable th) {
            closeCursor(cursor);
            throw th;
        }
    }

    /**
     * Tiles come out by count descending, then sort ascending. Inserts use the current time as
     * sort, so among equal counts older tiles come first: two tiles with count 5 and sort 1000 and
     * 2000 are returned 1000 first. An exception returns a fresh empty list.
     */
    public List<HomePageItem> getHomePages() {
        List<HomePageItem> homePages = new ArrayList<>(0);
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select [_id], [title], [url], [count], [sort], [image_url], [touch_icon_url] from home_page order by [count] desc, [sort] asc", null);
            if (cursor == null || !cursor.moveToFirst()) {
                closeCursor(cursor);
                return homePages;
            }
            homePages = new ArrayList<>(cursor.getCount());
            do {
                HomePageItem homePage = new HomePageItem();
                homePage.setId(cursor.getInt(0));
                homePage.setTitle(cursor.getString(1));
                homePage.setUrl(cursor.getString(2));
                homePage.setCount(cursor.getInt(3));
                homePage.setSort(cursor.getLong(4));
                homePage.setImageUrl(cursor.getString(5));
                homePage.setTouchIconUrl(cursor.getString(6));
                homePages.add(homePage);
            } while (cursor.moveToNext());
            closeCursor(cursor);
            return homePages;
        } catch (Exception e2) {
            closeCursor(cursor);
            return new ArrayList<>(0);
        } catch (Throwable th) {
            closeCursor(cursor);
            throw th;
        }
    }

    /**
     * Returns contact rows in descending sort, then ascending _id, with columns mapped in
     * constructor order and _id last. An exception returns a fresh empty list.
     */
    public List<PersonalInfoEntity> getPersonalInfos() {
        List<PersonalInfoEntity> personalInfos = new ArrayList<>(0);
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select [_id], [name], [lastname], [phone], [email], [address], [company] from personal_info order by [sort] desc, [_id] asc", null);
            if (cursor == null || !cursor.moveToFirst()) {
                closeCursor(cursor);
                return personalInfos;
            }
            personalInfos = new ArrayList<>(cursor.getCount());
            do {
                PersonalInfoEntity entity = new PersonalInfoEntity(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getInt(0));
                personalInfos.add(entity);
            } while (cursor.moveToNext());
            closeCursor(cursor);
            return personalInfos;
        } catch (Exception e2) {
            closeCursor(cursor);
            return new ArrayList<>(0);
        } catch (Throwable th) {
            closeCursor(cursor);
            throw th;
        }
    }

    /**
     * Returns urls newest first by time, with ties broken by higher num. Null or empty urls are
     * skipped and at most 100 are returned: for example, 150 non-empty rows yield the 100 newest.
     */
    public List<String> getSearchHistoryUrls() {
        List<String> histories = new ArrayList<>(0);
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select [url] from search_history order by [time] desc,[num] desc", null);
            if (cursor == null || !cursor.moveToFirst()) {
                closeCursor(cursor);
                return histories;
            }
            List<String> histories2 = new ArrayList<>(cursor.getCount());
            do {
                String url = cursor.getString(0);
                if (!TextUtils.isEmpty(url)) {
                    histories2.add(url);
                    // The early return still releases the cursor and the database before handing
                    // back the capped list.
                    if (histories2.size() >= 100) {
                        closeCursor(cursor);
                        return histories2;
                    }
                }
            } while (cursor.moveToNext());
            closeCursor(cursor);
            return histories2;
        } catch (Exception e2) {
            closeCursor(cursor);
            return histories;
        } catch (Throwable th) {
            closeCursor(cursor);
            throw th;
        }
    }

    /**
     * Returns saved logins in descending sort, then ascending _id. On an exception, rows already
     * read are discarded and an empty list is returned.
     */
    public List<UrlPasswordEntity> getPasswords() {
        List<UrlPasswordEntity> passwords = new ArrayList<>(0);
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select [_id], [url], [username], [password], [note] from url_password order by [sort] desc,[_id] asc", null);
            if (cursor == null || !cursor.moveToFirst()) {
                closeCursor(cursor);
                return passwords;
            }
            passwords = new ArrayList<>(cursor.getCount());
            do {
                UrlPasswordEntity entity = new UrlPasswordEntity(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getInt(0));
                passwords.add(entity);
            } while (cursor.moveToNext());
            closeCursor(cursor);
            return passwords;
        } catch (Exception e2) {
            closeCursor(cursor);
            return new ArrayList<>(0);
        } catch (Throwable th) {
            closeCursor(cursor);
            throw th;
        }
    }

    /**
     * Rewrites number and name of the card with the entity's _id. Returns the affected-row count,
     * or -1 on an exception.
     */
    public int updateCreditCard(CreditCardEntity entity) {
        SQLiteDatabase db = openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("number", entity.getCreditCardNumber());
            values.put("name", entity.getCreditCardName());
            int result = db.update("credit_card", values, "_id = ?", new String[]{String.valueOf(entity.getId())});
            closeCursor(null);
            return result;
        } catch (Exception e2) {
            closeCursor(null);
            return -1;
        } catch (Throwable th) {
            closeCursor(null);
            throw th;
        }
    }

    /**
     * Matches rows by url rather than _id, so every tile with that url gets the icon, and a null
     * iconUrl is stored as an empty string. Returns the affected-row count, or -1 on an exception.
     */
    public int updateHomePageIconUrl(String url, String iconUrl) {
        SQLiteDatabase db = openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("touch_icon_url", iconUrl == null ? "" : iconUrl);
            int result = db.update("home_page", values, "url = ?", new String[]{url});
            closeCursor(null);
            return result;
        } catch (Exception e2) {
            closeCursor(null);
            return -1;
        } catch (Throwable th) {
            closeCursor(null);
            throw th;
        }
    }
}
