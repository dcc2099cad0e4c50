/*
 * Keeps an in-memory map from row id to real file. insert makes the folder and file and hands out
 * an id, and openFile opens that file in the requested mode. update renames it within its folder,
 * delete drops the row and the file, and query returns the ids of rows whose file path equals the
 * first argument. The selection text itself is never read. Rows last as long as the provider
 * instance.
 */
package org.easyweb.browser;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Host stand-in for the platform's MediaStore (authority "media"), which Robolectric lacks: a row
 * inserted with a relative path and display name is a real file under the external storage root;
 * an update of the display name renames it; a query by the file's path finds its row.
 */
public class MediaStoreStandIn extends ContentProvider {
    /**
     * Row id to file. Ids start at 1 and are taken from the map's size.
     */
    private final Map<Long, File> files = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        // the host's storage roots differ, so a path the app could not make relative is taken as it stands
        File dir = path.startsWith("/") ? new File(path) : new File(Environment.getExternalStorageDirectory(), path);
        File file = new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        try {
            // Returns null when the folder cannot be made, or when the file neither exists nor can
            // be created. An existing file is reused, not emptied.
            if (!dir.isDirectory() && !dir.mkdirs() || !file.exists() && !file.createNewFile()) return null;
        } catch (IOException e) {
            return null;
        }
        // With rows 1 and 2 stored, the next insert gets id 3.
        long id = files.size() + 1;
        files.put(id, file);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = files.get(ContentUris.parseId(uri));
        if (file == null) throw new FileNotFoundException(uri.toString());
        // parseMode turns mode strings such as "r", "w" or "rw" into open flags.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        File file = files.get(ContentUris.parseId(uri));
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        if (file == null || name == null) return 0;
        // The new name stays in the same folder. Only DISPLAY_NAME is read; other values are
        // ignored.
        File renamed = new File(file.getParentFile(), name);
        if (!file.renameTo(renamed)) return 0;
        // The row keeps its id, so the same content URI now reaches the renamed file.
        files.put(ContentUris.parseId(uri), renamed);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        File file = files.remove(ContentUris.parseId(uri));
        // The row is dropped even if the file cannot be deleted; 1 is returned only when both
        // happen.
        return file != null && file.delete() ? 1 : 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
        for (Map.Entry<Long, File> row : files.entrySet()) {
            // The cursor has only the _ID column, and it is empty when no arguments are given.
            if (args != null && args.length > 0 && row.getValue().getPath().equals(args[0])) cursor.addRow(new Object[]{row.getKey()});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
