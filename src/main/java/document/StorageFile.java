/*
 * Adds nothing to StorageDocument: the constructor passes the context, file, tree flag and
 * document uri straight through, so all behaviour comes from the parent class.
 */
package document;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import app.documents.StorageDocument;

/**
 * A file of the download folder as {@link app.storage.FileInfoUtil#createFile} and
 * {@link app.storage.FileInfoUtil#fromFile} hand it out: the same document handle as
 * {@link StorageDocument}.
 */
public class StorageFile extends StorageDocument {

    public StorageFile(Context context, File file, boolean inTree, Uri documentUri) {
        super(context, file, inTree, documentUri);
    }
}
