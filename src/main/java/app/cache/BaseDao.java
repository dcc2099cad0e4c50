/*
 * Subclasses name a table and map T to ContentValues and back; query, exists and save then run
 * against that table, fetching the database from the shared helper on each call.
 */
package app.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one table of a SQLite database, turned into objects of type T and back by the
 * subclass.
 */
public abstract class BaseDao<T> {
    private final SQLiteOpenHelper helper;

    protected BaseDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public abstract String getTableName();

    public abstract ContentValues toValues(T entry);

    public abstract T fromCursor(Cursor cursor);

    /** Rows matching the selection (its ? filled from args). */
    public List<T> query(String selection, String[] args) {
        List<T> result = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Null columns read every column for fromCursor, and a null selection returns all rows;
        // the cursor is closed even when fromCursor throws.
        try (Cursor cursor = db.query(getTableName(), null, selection, args, null, null, null)) {
            while (cursor.moveToNext()) {
                result.add(fromCursor(cursor));
            }
        }
        return result;
    }

    public boolean exists(String selection, String[] args) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // The limit "1" stops after one row, so moveToFirst tells whether any row matches without
        // reading the rest.
        try (Cursor cursor = db.query(getTableName(), null, selection, args, null, null, null, "1")) {
            return cursor.moveToFirst();
        }
    }

    /** Inserts the entry, or replaces the row with the same primary key. */
    public boolean save(T entry) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // replace yields the row id, or -1 when the write fails, which becomes false here.
        return db.replace(getTableName(), null, toValues(entry)) != -1;
    }
}
