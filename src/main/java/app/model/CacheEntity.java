/*
 * Maps a key and value to and from a ContentValues row or a Cursor. The value is stored as a blob
 * made by Java object serialization. Unreadable or unwritable values become null instead of
 * throwing.
 */
package app.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * One row of the request cache ({@link app.cache.CacheDao}, table "cache"): a key and the cached
 * value, stored serialized in the "data" column.
 */
public class CacheEntity<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private String key;
    private T data;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * The column names key and data must match those fromCursor reads.
     */
    public static ContentValues toContentValues(CacheEntity<?> entry) {
        ContentValues values = new ContentValues();
        values.put("key", entry.key);
        values.put("data", toBytes(entry.data));
        return values;
    }

    public static CacheEntity<Object> fromCursor(Cursor cursor) {
        CacheEntity<Object> entry = new CacheEntity<>();
        // getColumnIndexOrThrow throws when the cursor lacks the column, rather than reading a
        // wrong index.
        entry.key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
        // The value comes back as a plain Object, so callers cast it to the type they stored.
        entry.data = fromBytes(cursor.getBlob(cursor.getColumnIndexOrThrow("data")));
        return entry;
    }

    private static byte[] toBytes(Object value) {
        if (value == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // A value that is not serializable throws here and is stored as a null blob.
            out.writeObject(value);
        } catch (Exception e) {
            return null;
        }
        // The bytes are read only after the try block closes the object stream, which flushes its
        // buffer; read earlier, they could be cut short.
        return bytes.toByteArray();
    }

    private static Object fromBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (Exception e) {
            // Bad or changed class data yields a null value rather than failing the whole row.
            return null;
        }
    }
}
