/*
 * Builds StorageFile handles for files in the download folder. getDocument() takes the folder path
 * and tree uri from the task's ProgressExtra1, or from StorageManager's current folder when the
 * task gives no path, and passes them to createFile(). createFile() computes the file's path below
 * the folder. When a tree uri is present, lookUp() walks the tree one name at a time with
 * child-document queries to get the document uri. Without a tree uri, or for a file outside the
 * folder, the handle is built with no document uri.
 */
package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import com.lzy.okserver.model.ProgressExtra1;

import java.io.File;

import app.documents.StorageDocument;
import app.utils.ActivityLifecycleMonitor;
import document.StorageFile;
import model.DownloadInfo;
import storage.StorageManager;

/**
 * Finds the document of a file in the download folder. When the folder was chosen through the
 * system picker (it has a tree uri), the file is looked up in that tree by its path below the
 * folder; otherwise it is a plain file.
 */
public class FileInfoUtil {

    private FileInfoUtil() {
    }

    /**
     * The document of a download's file, or null when the file is in a tree and not found there.
     * The folder comes from the task's extra, else from the current download folder.
     */
    public static StorageDocument findDocument(File file, DownloadInfo task) {
        StorageDocument document = getDocument(file, false, task);
        // Any handle whose exists() is false gives null, whether or not it was looked up in a
        // tree.
        return document.exists() ? document : null;
    }

    /**
     * The document of a download's file, found or not (then {@link StorageDocument#exists()} is
     * false); never null.
     */
    public static StorageDocument getDocument(File file, boolean isDirectory, DownloadInfo task) {
        String folderPath = null;
        String folderUri = null;
        // A null task, or an extra of another type, leaves both values null so the current folder
        // is used.
        if (task != null && task.extra instanceof ProgressExtra1) {
            ProgressExtra1 extra = (ProgressExtra1) task.extra;
            folderPath = extra.mFolderAbsolutePath;
            folderUri = extra.mFolderContentUri;
        }
        // The fallback depends on the path alone: a task with a tree uri but an empty path has
        // both values replaced by the current folder's.
        if (TextUtils.isEmpty(folderPath)) {
            folderPath = StorageManager.getInstance().getFolderPath();
            folderUri = StorageManager.getInstance().getFolderUri();
        }
        return createFile(file, isDirectory, folderPath, folderUri, "*/*");
    }

    /**
     * The handle of a file below the folder (found in the folder's tree when it has one); it
     * does not create anything.
     */
    public static StorageFile createFile(File file, boolean isDirectory, String folderPath, String folderUri, String mimeType) {
        Context context = ActivityLifecycleMonitor.getInstance().getApplication();
        String relative = relativePath(file, folderPath);
        // Covers a missing tree uri and a file that is not below the folder; in both cases no
        // lookup is made.
        if (TextUtils.isEmpty(folderUri) || relative == null) {
            return new StorageFile(context, file, false, null);
        }
        // lookUp() returns null when any name along the path is missing or a query fails, and the
        // handle is then built with that null.
        return new StorageFile(context, file, true, lookUp(context, Uri.parse(folderUri), relative));
    }

    /** Same as {@link #createFile} for a file. */
    public static StorageFile fromFile(File file, String folderPath, String folderUri) {
        return createFile(file, false, folderPath, folderUri, "*/*");
    }

    private static String relativePath(File file, String folderPath) {
        if (TextUtils.isEmpty(folderPath)) return null;
        String folder = new File(folderPath).getAbsolutePath();
        String path = file.getAbsolutePath();
        // The separator is appended so that a sibling folder sharing the prefix does not match.
        // With folder /sdcard/Download, the file /sdcard/Download2/a is outside it, while
        // /sdcard/Download/a/b.pdf gives "a/b.pdf". The folder itself gives null.
        if (!path.startsWith(folder + File.separator)) return null;
        return path.substring(folder.length() + 1);
    }

    /**
     * Walks the tree one name at a time; null when a part is missing.
     */
    private static Uri lookUp(Context context, Uri treeUri, String relative) {
        try {
            // Throws for a uri that is not a tree; the catch below turns that, and any query
            // failure, into null.
            String documentId = DocumentsContract.getTreeDocumentId(treeUri);
            for (String name : relative.split(File.separator)) {
                // Skips the empty parts that doubled separators leave.
                if (name.isEmpty()) continue;
                documentId = findChild(context, treeUri, documentId, name);
                if (documentId == null) return null;
            }
            return DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
        } catch (Exception e) {
            return null;
        }
    }

    private static String findChild(Context context, Uri treeUri, String parentId, String name) {
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, parentId);
        // One query per path part, each listing every child of the parent. The display name must
        // match exactly, with case, and the first child that matches wins.
        try (Cursor cursor = context.getContentResolver().query(children, new String[]{
                DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // Column 1 is the display name and column 0 the document id, as ordered in the
                // projection.
                if (name.equals(cursor.getString(1))) {
                    return cursor.getString(0);
                }
            }
        }
        return null;
    }
}
