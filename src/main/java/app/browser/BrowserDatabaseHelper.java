/*
 * Creates and upgrades the browser's SQLite schema, now at version 8. onCreate builds six tables
 * and seeds the home_page table with default sites. onUpgrade applies steps keyed on oldVersion
 * that are independent if-blocks, not else-ifs, so a database at version N runs every step from N
 * upward in order. The later steps rebuild the url_password and personal_info tables by copying
 * rows into a new table, dropping the old one and renaming the new one.
 */
package app.browser;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BrowserDatabaseHelper extends SQLiteOpenHelper {

    private final static String DATABASE_NAME = "browser.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version, so each
     * new schema change needs a matching oldVersion <= N block.
     */
    private final static int DATABASE_VERSION = 8;

    BrowserDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private void createHomePageTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS home_page(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + "url TEXT UNIQUE NOT NULL, count INTEGER default 0,sort LONG default 0,image_url TEXT,touch_icon_url TEXT)");
    }

    private void createSearchHistoryTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS search_history(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + "url TEXT UNIQUE NOT NULL, time INTEGER default (strftime('now', 'localtime')),num INTEGER default 1)");
    }

    private void createUrlPasswordTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS url_password(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "url TEXT NOT NULL,username TEXT UNIQUE NOT NULL,password TEXT NOT NULL,note TEXT,sort LONG default 0)");
    }

    private void createCreditCardTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS credit_card(_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT UNIQUE NOT NULL,name TEXT,sort LONG default 0)");
    }

    private void createPersonalInfoTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS personal_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,lastname TEXT,"
                + "phone TEXT NOT NULL,email TEXT NOT NULL,address TEXT,company TEXT,sort LONG default 0)");
    }

    private void createCustomSkinTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS custom_skin(_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT UNIQUE NOT NULL)");
    }

    /**
     * Each site's sort is the current time plus its index, so the listed order is kept: with base
     * 1000, Google gets 1000, Gmail 1001 and Fox News 1008. Because url is UNIQUE, "insert or
     * ignore" skips any site whose url is already stored.
     */
    private void insertDefaultHomePages(SQLiteDatabase db) {
        String[][] defaults = {
                {"Google",   "https://www.google.com"},
                {"Gmail",    "https://www.google.com/gmail"},
                {"YouTube",  "https://www.youtube.com"},
                {"Facebook", "https://www.facebook.com"},
                {"Instagram","https://www.instagram.com"},
                {"X",        "https://x.com"},
                {"CNN",      "https://edition.cnn.com"},
                {"BBC",      "https://www.bbc.com"},
                {"Fox News", "https://www.foxnews.com"},
        };
        long base = System.currentTimeMillis();
        for (int i = 0; i < defaults.length; i++) {
            db.execSQL("insert or ignore into home_page ([title], [url], [sort]) values (?, ?, "
                    + (base + i) + ")", defaults[i]);
        }
    }

    /**
     * The copy, drop and rename run in one transaction, so a failure at any step rolls back and
     * the old table is left intact. Rows with a null phone or email are not copied, because the
     * new table marks those columns NOT NULL. Each copied row keeps its _id.
     */
    private void migratePersonalInfo(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            db.execSQL("CREATE TABLE IF NOT EXISTS personal_info_new(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,lastname TEXT,"
                    + "phone TEXT NOT NULL,email TEXT NOT NULL,address TEXT,company TEXT,sort LONG default 0)");
            db.execSQL("INSERT INTO personal_info_new(_id, name, lastname, phone, email, address, company, sort) "
                    + "SELECT _id, name, lastname, phone, email, address, company, sort FROM personal_info "
                    + "WHERE phone IS NOT NULL AND email IS NOT NULL");
            db.execSQL("DROP TABLE personal_info");
            db.execSQL("ALTER TABLE personal_info_new RENAME TO personal_info");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The same copy, drop and rename pattern, with no transaction of its own. CREATE TABLE has no
     * IF NOT EXISTS here, so url_password_new must not already exist. Rows missing url, username
     * or password are left out of the copy.
     */
    private void migrateUrlPassword(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE url_password_new (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "url TEXT NOT NULL, username TEXT UNIQUE NOT NULL, "
                + "password TEXT NOT NULL, note TEXT, sort LONG DEFAULT 0)");
        db.execSQL("INSERT INTO url_password_new (_id, url, username, password, note, sort) "
                + "SELECT _id, url, username, password, note, sort FROM url_password "
                + "WHERE url IS NOT NULL AND username IS NOT NULL AND password IS NOT NULL");
        db.execSQL("DROP TABLE url_password");
        db.execSQL("ALTER TABLE url_password_new RENAME TO url_password");
    }

    /**
     * home_page must be created before insertDefaultHomePages runs, because that method writes
     * into it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createSearchHistoryTable(db);
        createHomePageTable(db);
        createCustomSkinTable(db);
        insertDefaultHomePages(db);
        createUrlPasswordTable(db);
        createCreditCardTable(db);
        createPersonalInfoTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: a database at version 5 skips the first four blocks and runs the blocks for 5,
        // 6 and 7.
        if (oldVersion <= 1) {
            db.execSQL("ALTER TABLE user_history ADD mark INTEGER");
        }
        if (oldVersion <= 2) {
            db.execSQL("ALTER TABLE home_page ADD image_url text");
        }
        if (oldVersion <= 3) {
            createCustomSkinTable(db);
        }
        // Adds three sites inside a transaction. CONFLICT_IGNORE leaves a site unchanged when its
        // url already exists.
        if (oldVersion <= 4) {
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                String[][] newSites = {
                        {"CNN",     "https://edition.cnn.com"},
                        {"BBC",     "https://www.bbc.com"},
                        {"Fox News","https://www.foxnews.com"},
                };
                long sort = System.currentTimeMillis();
                for (String[] site : newSites) {
                    values.clear();
                    values.put("title",  site[0]);
                    values.put("url",    site[1]);
                    // The post-increment gives each site the next millisecond value, so the three
                    // sites keep their listed order.
                    values.put("sort",   sort++);
                    db.insertWithOnConflict("home_page", null,
                            values, SQLiteDatabase.CONFLICT_IGNORE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // These create methods use IF NOT EXISTS, so a table that already exists is left
        // unchanged.
        if (oldVersion <= 5) {
            createUrlPasswordTable(db);
            createCreditCardTable(db);
            createPersonalInfoTable(db);
        }
        if (oldVersion <= 6) {
            try {
                db.execSQL("ALTER TABLE home_page ADD COLUMN touch_icon_url TEXT");
            } catch (SQLException ignored) {
                // 列已存在时忽略
            }
        }
        // Rebuilds both tables so that the stored rows match the NOT NULL constraints.
        if (oldVersion <= 7) {
            migrateUrlPassword(db);
            migratePersonalInfo(db);
        }
    }
}
