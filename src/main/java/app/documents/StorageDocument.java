/*
 * Wraps one File and, for tree storage, its document uri. Calls to exists, delete and renameTo go
 * either to java.io.File or to DocumentsContract through the content resolver. The uri is the only
 * mutable state: delete clears it and renameTo swaps in the renamed one, so later calls follow the
 * document. Outside a tree those calls ignore the uri, though getUri still prefers it.
 */
package app.documents;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;

/**
 * A file of the download folder: a document of the folder's tree (chosen through the system
 * picker) when it has a document uri, else a plain file.
 */
public class StorageDocument {
    protected final Context context;
    protected final File file;
    protected final boolean inTree;
    protected Uri documentUri;

    /**
     * @param inTree      whether the file lies in a document tree (then a null uri means the
     *                    document does not exist)
     * @param documentUri the file's document uri, or null
     */
    public StorageDocument(Context context, File file, boolean inTree, Uri documentUri) {
        this.context = context;
        this.file = file;
        this.inTree = inTree;
        this.documentUri = documentUri;
    }

    public File getFile() {
        return file;
    }

    /** The document uri in a tree, else the file uri. */
    public Uri getUri() {
        return documentUri != null ? documentUri : Uri.fromFile(file);
    }

    public boolean exists() {
        if (!inTree) return file.exists();
        if (documentUri == null) return false;
        // Only the document id column is asked for; any row means the document exists, and a null
        // cursor or a provider error counts as missing.
        try (Cursor cursor = context.getContentResolver().query(documentUri,
                new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null)) {
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean delete() {
        if (!inTree) return file.delete();
        if (documentUri == null) return false;
        try {
            boolean deleted = DocumentsContract.deleteDocument(context.getContentResolver(), documentUri);
            // Clearing the uri makes later exists, delete and renameTo calls answer false without
            // asking the provider.
            if (deleted) documentUri = null;
            return deleted;
        } catch (Exception e) {
            return false;
        }
    }

    /** Gives the file a new name in the same folder. */
    public boolean renameTo(String newName) {
        // The file field keeps the old path after a rename, in a tree or not; only the document
        // uri follows the new name.
        if (!inTree) return file.renameTo(new File(file.getParentFile(), newName));
        if (documentUri == null) return false;
        try {
            // The provider may answer with a different uri for the renamed document, so that uri
            // replaces the stored one.
            Uri renamed = DocumentsContract.renameDocument(context.getContentResolver(), documentUri, newName);
            if (renamed == null) return false;
            documentUri = renamed;
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
