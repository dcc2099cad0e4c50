/*
 * Wraps one path and lazily finds its MediaStore Files row by matching the DATA column to the
 * path. Every operation first tries the content uri through the application's ContentResolver. It
 * falls back to plain java.io on the path when there is no row or the resolver call fails. The uri
 * is cached in a field: insert and getUri fill it, and a successful resolver delete clears it.
 */
package media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.utils.ActivityLifecycleMonitor;

/**
 * A file in shared storage, reached through its media-store row when it has one (scoped storage)
 * and through its path otherwise.
 */
public class ArchiveFile {
    private final File file;
    /**
     * Cached media-store uri; null until insert succeeds or getUri finds a row, and cleared again
     * after a delete through the resolver.
     */
    private Uri uri;

    public ArchiveFile(String path) {
        this.file = new File(path);
    }

    public File getFile() {
        return file;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getVolumeName() {
        // Always the primary external volume, used both to insert rows and to look them up.
        return MediaStore.VOLUME_EXTERNAL;
    }

    public boolean exists() {
        // True if the path exists or a row still points at it; the row lookup runs a new query on
        // every call.
        return file.exists() || getMediaId() != -1;
    }

    /**
     * Creates the file's media-store row from the values (relative path, display name); returns
     * the new row's uri as text, or "" when none was made.
     */
    public String insert(ContentValues values) {
        try {
            Uri inserted = getResolver().insert(MediaStore.Files.getContentUri(getVolumeName()), values);
            // A null uri leaves the cached one unchanged; any exception also gives "", so callers
            // test only for the empty string.
            if (inserted == null) return "";
            uri = inserted;
            return inserted.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public OutputStream openOutputStream() throws FileNotFoundException {
        Uri target = getUri();
        if (target != null) {
            // The resolver may return null for a uri it cannot open; then the path is opened
            // instead, so a FileNotFoundException can come from either route.
            OutputStream out = getResolver().openOutputStream(target);
            if (out != null) return out;
        }
        return new FileOutputStream(file);
    }

    public InputStream openInputStream() throws FileNotFoundException {
        Uri source = getUri();
        if (source != null) {
            InputStream in = getResolver().openInputStream(source);
            if (in != null) return in;
        }
        return new FileInputStream(file);
    }

    public boolean delete() {
        Uri target = getUri();
        if (target != null) {
            try {
                // Only a positive row count clears the cache; a zero count or an exception falls
                // back to deleting the path.
                if (getResolver().delete(target, null, null) > 0) {
                    uri = null;
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return file.delete();
    }

    /**
     * Gives the file a new name in the same folder; returns the number of entries renamed (0 on
     * failure).
     */
    public int rename(String newName) {
        Uri target = getUri();
        if (target != null) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, newName);
                int count = getResolver().update(target, values, null, null);
                // If the resolver renamed nothing, the path rename is tried; for example,
                // rename("b.txt") on /x/a.txt moves it to /x/b.txt and returns 1.
                if (count > 0) return count;
            } catch (Exception ignored) {
            }
        }
        return file.renameTo(new File(file.getParentFile(), newName)) ? 1 : 0;
    }

    /**
     * The id of the file's media-store row, or -1 when it has none.
     */
    public long getMediaId() {
        // The path string must equal the DATA value exactly; try-with-resources closes the cursor,
        // and a null cursor or a failed query yields -1.
        try (Cursor cursor = getResolver().query(MediaStore.Files.getContentUri(getVolumeName()),
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?",
                new String[]{file.getPath()}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    /** Asks the media scanner to add the file to the media store. */
    public void scan(MediaScannerConnection.MediaScannerConnectionClient client) {
        // Runs asynchronously, and the client is told when the scan ends; a null mime type lets
        // the scanner infer the type from the extension.
        MediaScannerConnection.scanFile(getContext(), new String[]{file.getPath()}, null, client);
    }

    private Uri getUri() {
        // Looked up only while the cache is empty; a found id becomes a Files uri for that row,
        // otherwise null stays and callers use the path.
        if (uri == null) {
            long id = getMediaId();
            if (id != -1) {
                uri = MediaStore.Files.getContentUri(getVolumeName(), id);
            }
        }
        return uri;
    }

    private static Context getContext() {
        // Resolver calls go through the application context, so they do not depend on any screen
        // being open.
        return ActivityLifecycleMonitor.getInstance().getApplication();
    }

    private static ContentResolver getResolver() {
        return getContext().getContentResolver();
    }
}
