/*
 * Opens cache.db at version 1 with the application context from ActivityLifecycleMonitor, and
 * creates the key-to-blob table when the file is first made.
 */
package app.cache;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.utils.ActivityLifecycleMonitor;

/**
 * The database file of the request cache (cache.db, one table "cache": key, data).
 */
public class CacheDbHelper extends SQLiteOpenHelper {

    public CacheDbHelper() {
        super(ActivityLifecycleMonitor.getInstance().getApplication(), "cache.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS cache (key TEXT PRIMARY KEY, data BLOB)");
    }

    /**
     * The schema has a single version, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
