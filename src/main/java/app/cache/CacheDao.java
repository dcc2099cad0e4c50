/*
 * Gives a single shared access point to cached entries in the "cache" table, looking them up,
 * checking them and storing them by key. The base class's query, exists and save do the database
 * work, and they map entries to and from rows through getTableName, toValues and fromCursor.
 */
package app.cache;

import android.content.ContentValues;
import android.database.Cursor;

import app.model.CacheEntity;

import java.util.List;

public class CacheDao extends BaseDao<CacheEntity<?>> {

    private CacheDao() {
        super(new CacheDbHelper());
    }

    /**
     * The holder class is loaded only on the first call, so the one instance and its database
     * helper are created lazily and only once.
     */
    public static CacheDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public String getTableName() {
        return "cache";
    }

    /**
     * A null key returns null without querying. When several rows share the key, only the first
     * one in the result list is returned. No match also gives null.
     */
    public CacheEntity<?> findByKey(String key) {
        if (key == null) return null;

        List<CacheEntity<?>> resultList = query("key=?", new String[]{key});
        if (resultList.size() > 0) {
            return resultList.get(0);
        }
        return null;
    }

    @Override
    public ContentValues toValues(CacheEntity<?> entry) {
        return CacheEntity.toContentValues(entry);
    }

    @Override
    public CacheEntity<?> fromCursor(Cursor cursor) {
        return CacheEntity.fromCursor(cursor);
    }

    public boolean existsByKey(String key) {
        if (key == null) return false;

        return exists("key=?", new String[]{key});
    }

    /**
     * The key is written into the entry the caller passed, and then that entry is saved. The same
     * object is returned, now changed, not a copy.
     */
    public <T> CacheEntity<T> saveWithKey(String key, CacheEntity<T> cache) {
        cache.setKey(key);
        save(cache);
        return cache;
    }

    private static class InstanceHolder {
        private static final CacheDao INSTANCE = new CacheDao();
    }
}
