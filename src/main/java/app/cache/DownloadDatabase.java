/*
 * A process-wide singleton, made on the first getInstance call with the application context, owns
 * download.db and its one table. Every read and write catches its own exceptions, logs them
 * through Logger and answers false, an empty or partial list, or nothing, so SQLite errors do not
 * reach the callers of these methods. Writes go through toValues, which folds the DownloadInfo
 * alias fields into the stored columns. Reads go through read, which fills both the columns'
 * fields and their aliases from each row.
 */
package app.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.utils.ActivityLifecycleMonitor;
import app.utils.Logger;
import model.DownloadInfo;

/**
 * The downloader's own store (download.db): one row per download task, keyed by its tag. The
 * columns carry the {@link DownloadInfo} field names, so callers can sort by "date", "fileName" or
 * "totalSize" and select on "status" and "tag". The task's extra is kept serialized.
 */
public class DownloadDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "download";

    /**
     * Volatile so that a thread which sees a non-null instance in the unlocked check also sees it
     * fully built, which the double-checked locking in getInstance needs.
     */
    private static volatile DownloadDatabase instance;

    private DownloadDatabase(Context context) {
        super(context, "download.db", null, 1);
    }

    public static DownloadDatabase getInstance() {
        if (instance == null) {
            synchronized (DownloadDatabase.class) {
                if (instance == null) {
                    instance = new DownloadDatabase(ActivityLifecycleMonitor.getInstance().getApplication());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE NOT NULL tag makes a second insert with the same tag fail, and also a row
        // whose tag and key are both null; _id is set by SQLite alone, since toValues never
        // supplies it.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "tag TEXT UNIQUE NOT NULL, " +
                "url TEXT, " +
                "folder TEXT, " +
                "filePath TEXT, " +
                "fileName TEXT, " +
                "fraction REAL default 0, " +
                "totalSize INTEGER default -1, " +
                "currentSize INTEGER default 0, " +
                "status INTEGER default 0, " +
                "date INTEGER default 0, " +
                "finishTime INTEGER default 0, " +
                "extra BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The rows that match, as in {@link SQLiteDatabase#query}; an error gives an empty list.
     */
    public List<DownloadInfo> query(String[] columns, String selection, String[] selectionArgs,
                                    String groupBy, String having, String orderBy, String limit) {
        List<DownloadInfo> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Rows read before an exception stay in the returned list; the finally block closes
            // the cursor in either case.
            cursor = getReadableDatabase().query(TABLE, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } catch (Exception e) {
            Logger.error("DownloadDatabase", e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /**
     * Adds the task's row; false when a row with its tag exists already or the write fails.
     */
    public boolean insert(DownloadInfo info) {
        try {
            // insert answers -1 when the UNIQUE tag clashes, so a duplicate shows up as false
            // here.
            return getWritableDatabase().insert(TABLE, null, toValues(info)) != -1;
        } catch (Exception e) {
            Logger.error("DownloadDatabase", e);
            return false;
        }
    }

    /**
     * Writes the task's fields into the rows that match the where clause.
     */
    public boolean update(DownloadInfo info, String whereClause, String[] whereArgs) {
        try {
            // Every column is overwritten from the info, including the ones the caller did not
            // change, so the info should hold the row's full state.
            return getWritableDatabase().update(TABLE, toValues(info), whereClause, whereArgs) > 0;
        } catch (Exception e) {
            Logger.error("DownloadDatabase", e);
            return false;
        }
    }

    /**
     * Inserts the task's row, or overwrites the row of the same tag.
     */
    public boolean replace(DownloadInfo info) {
        try {
            // On a tag clash SQLite deletes the old row and inserts a new one, so the replaced
            // task gets a new _id.
            return getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(info), SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            Logger.error("DownloadDatabase", e);
            return false;
        }
    }

    public boolean delete(String tag) {
        try {
            // False when no row has the tag.
            return getWritableDatabase().delete(TABLE, "tag=?", new String[]{tag}) > 0;
        } catch (Exception e) {
            Logger.error("DownloadDatabase", e);
            return false;
        }
    }

    public void clear() {
        try {
            // A null where clause deletes every row.
            getWritableDatabase().delete(TABLE, null, null);
        } catch (Exception e) {
            Logger.error("DownloadDatabase", e);
        }
    }

    /** Entries added complete fill the alias fields (key, folderPath, progress, finishTime). */
    private static ContentValues toValues(DownloadInfo info) {
        // Each column prefers the main field and falls back to its alias; for example, a null tag
        // with key "a" stores tag "a", a fraction of 0 with a progress of 0.5 stores 0.5, and a
        // date of 0 stores finishTime.
        ContentValues values = new ContentValues();
        values.put("tag", info.tag != null ? info.tag : info.key);
        values.put("url", info.url);
        values.put("folder", info.folder != null ? info.folder : info.folderPath);
        values.put("filePath", info.filePath);
        values.put("fileName", info.fileName);
        values.put("fraction", Math.max(info.fraction, info.progress));
        values.put("totalSize", info.totalSize);
        values.put("currentSize", info.currentSize);
        values.put("status", info.status);
        values.put("date", info.date != 0 ? info.date : info.finishTime);
        values.put("finishTime", info.finishTime);
        values.put("extra", toBytes(info.extra));
        return values;
    }

    /**
     * Columns left out of the query's projection give index -1 and are skipped, so those fields
     * keep the DownloadInfo defaults.
     */
    private static DownloadInfo read(Cursor cursor) {
        DownloadInfo info = new DownloadInfo();
        int index;
        if ((index = cursor.getColumnIndex("tag")) != -1) info.tag = cursor.getString(index);
        if ((index = cursor.getColumnIndex("url")) != -1) info.url = cursor.getString(index);
        if ((index = cursor.getColumnIndex("folder")) != -1) info.folder = cursor.getString(index);
        if ((index = cursor.getColumnIndex("filePath")) != -1) info.filePath = cursor.getString(index);
        if ((index = cursor.getColumnIndex("fileName")) != -1) info.fileName = cursor.getString(index);
        if ((index = cursor.getColumnIndex("fraction")) != -1) info.fraction = cursor.getFloat(index);
        if ((index = cursor.getColumnIndex("totalSize")) != -1) info.totalSize = cursor.getLong(index);
        if ((index = cursor.getColumnIndex("currentSize")) != -1) info.currentSize = cursor.getLong(index);
        if ((index = cursor.getColumnIndex("status")) != -1) info.status = cursor.getInt(index);
        if ((index = cursor.getColumnIndex("date")) != -1) info.date = cursor.getLong(index);
        if ((index = cursor.getColumnIndex("finishTime")) != -1) info.finishTime = cursor.getLong(index);
        if ((index = cursor.getColumnIndex("extra")) != -1) info.extra = fromBytes(cursor.getBlob(index));
        // The aliases are copied from the stored fields so code reading either name sees the same
        // values.
        info.key = info.tag;
        info.folderPath = info.folder;
        info.progress = info.fraction;
        return info;
    }

    private static byte[] toBytes(Serializable value) {
        if (value == null) return null;
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream();
             ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
            // ObjectOutputStream buffers its output, so it is flushed before the bytes are taken;
            // closing it only happens after toByteArray.
            out.flush();
            return bytes.toByteArray();
        } catch (Exception e) {
            Logger.error("DownloadDatabase", e);
            // A value that cannot be serialized is stored as null, so the task's extra is lost
            // rather than the whole write failing.
            return null;
        }
    }

    private static Serializable fromBytes(byte[] data) {
        if (data == null) return null;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return (Serializable) in.readObject();
        } catch (Exception e) {
            Logger.error("DownloadDatabase", e);
            // Bytes that no longer deserialize, for example when a stored class has changed, give
            // a null extra instead of failing the read.
            return null;
        }
    }
}
