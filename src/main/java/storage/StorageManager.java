/*
 * Works out where downloads go and writes files there. refresh turns the SdCardPrefs choice into a
 * set of values that belong together: folderPath, folderUri (empty when files are reached by
 * path), the encoded relativePath and the isInternal flag. setSdcardUri saves a new tree choice
 * and then calls refresh. copyFile writes through openTarget, which uses a FileOutputStream when
 * folderUri is empty and otherwise creates a document in the tree through the ContentResolver. The
 * constructor calls refresh, so the first getInstance already reflects the saved preferences.
 */
package storage;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import app.sdcard.SdCardPrefs;
import app.utils.ActivityLifecycleMonitor;
import app.utils.Logger;

/**
 * The download folder. It is the Download folder of the primary shared storage (internal), or,
 * once chosen in the settings, the Download folder of the SD card or a folder picked through the
 * document-tree picker (external; SdCardPrefs keeps the choice and the tree URI).
 */
public class StorageManager {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile StorageManager instance;

    /** The folder is the internal Download folder, reachable with plain file APIs. */
    public boolean isInternal = true;
    /**
     * refresh, which is synchronized, sets this together with folderUri, relativePath and
     * isInternal on every path it takes.
     */
    private String folderPath;
    private String folderUri = "";
    private String relativePath;

    private StorageManager() {
        refresh();
    }

    public static StorageManager getInstance() {
        if (instance == null) {
            synchronized (StorageManager.class) {
                if (instance == null) {
                    instance = new StorageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Comes from the lifecycle monitor, so getExternalRoot and openTarget need the monitor to hold
     * the Application before they run.
     */
    private Context getContext() {
        return ActivityLifecycleMonitor.getInstance().getApplication();
    }

    /** Root of the primary shared storage, e.g. /storage/emulated/0. */
    public String getInternalRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Root of the removable SD card, e.g. /storage/1234-5678, or "" when there is none. */
    public String getExternalRoot() {
        File[] dirs = getContext().getExternalFilesDirs(null);
        // Entry 0 of getExternalFilesDirs is the primary storage, so the search starts at 1. A
        // null entry is a volume that is not available and is skipped.
        for (int i = 1; i < dirs.length; i++) {
            File dir = dirs[i];
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            // For example, /storage/1234-5678/Android/data/pkg/files gives /storage/1234-5678.
            // Requiring index > 0 skips paths that lack the marker (-1) and paths that begin with
            // it.
            if (index > 0) {
                return path.substring(0, index);
            }
        }
        return "";
    }

    /**
     * Reads the choice again from SdCardPrefs. A tree URI gives its folder; the SD card choice
     * without one gives the SD card's Download folder; otherwise the internal Download folder.
     */
    public synchronized void refresh() {
        SdCardPrefs prefs = SdCardPrefs.getInstance();
        String uri = prefs.getExternalSdcardUri();
        if (prefs.isSdStorageEnabled() && !TextUtils.isEmpty(uri)) {
            try {
                // A tree document id has the form volume:relative. For example,
                // primary:Download/Browser gives the internal root plus /Download/Browser, and
                // 1234-5678:Music gives /storage/1234-5678/Music. An id with no colon means the
                // root of the volume.
                String documentId = DocumentsContract.getTreeDocumentId(Uri.parse(uri));
                int colon = documentId.indexOf(':');
                String volume = colon < 0 ? documentId : documentId.substring(0, colon);
                String relative = colon < 0 ? "" : documentId.substring(colon + 1);
                String root = "primary".equalsIgnoreCase(volume) ? getInternalRoot() : "/storage/" + volume;
                isInternal = false;
                folderUri = uri;
                folderPath = relative.isEmpty() ? root : root + "/" + relative;
                // URLEncoder also turns spaces into + and other non-ASCII characters into %XX
                // escapes.
                relativePath = URLEncoder.encode(relative, "UTF-8");
                return;
            } catch (Exception e) {
                Logger.error("StorageManager", e);
            }
        }
        String external = getExternalRoot();
        // The SD card is chosen but no tree URI is set: the card's Download folder is used when a
        // card is found; otherwise the code falls back to the internal folder while the preference
        // stays on.
        if (prefs.isSdStorageEnabled() && !TextUtils.isEmpty(external)) {
            isInternal = false;
            folderUri = "";
            folderPath = external + "/" + Environment.DIRECTORY_DOWNLOADS;
        } else {
            isInternal = true;
            folderUri = "";
            folderPath = getInternalRoot() + "/" + Environment.DIRECTORY_DOWNLOADS;
        }
        // Both path-based cases use the plain folder name, which needs no encoding.
        relativePath = Environment.DIRECTORY_DOWNLOADS;
    }

    public String getFolderPath() {
        return folderPath;
    }

    /** The document-tree URI of the folder, or "" when it is reached by path. */
    public String getFolderUri() {
        return folderUri;
    }

    /** The folder relative to its volume root, URL-encoded (e.g. "Download%2FBrowser"). */
    public String getRelativePath() {
        return relativePath;
    }

    /**
     * Takes a folder picked with the document-tree picker as the download folder. Throws
     * IllegalArgumentException when the URI is not a document tree.
     */
    public boolean setSdcardUri(Uri treeUri) {
        // Called only to check the URI: it throws before anything is saved when the URI is not a
        // tree. Past that point the method always returns true.
        DocumentsContract.getTreeDocumentId(treeUri);
        SdCardPrefs.getInstance().setExternalSdcardUri(treeUri.toString());
        SdCardPrefs.getInstance().setSdStorageEnabled(true);
        refresh();
        return true;
    }

    /** Creates the folder when it is reached by path and is missing. */
    public void ensureFolder() {
        // A tree folder is handled by the document provider, so only a folder reached by path is
        // created here. A failed mkdirs is logged, not thrown.
        if (TextUtils.isEmpty(folderUri)) {
            File folder = new File(folderPath);
            if (!folder.exists() && !folder.mkdirs()) {
                Logger.log("StorageManager", "cannot create " + folderPath);
            }
        }
    }

    /**
     * Copies a file into the download folder: by path when possible, else as a new document of the
     * tree. The source is deleted afterwards when deleteSource is set and the copy succeeded.
     */
    public boolean copyFile(String sourcePath, String targetPath, boolean deleteSource) {
        File source = new File(sourcePath);
        File target = new File(targetPath);
        boolean copied;
        // try-with-resources closes both streams, including on the early return when openTarget
        // gives null.
        try (InputStream in = new FileInputStream(source); OutputStream out = openTarget(target)) {
            if (out == null) {
                // No document could be created; the source is kept.
                return false;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            copied = true;
        } catch (IOException e) {
            Logger.error("StorageManager", e);
            copied = false;
        }
        if (copied && deleteSource) {
            // The result of delete is ignored, so the copy is reported as done even when the
            // source file remains.
            source.delete();
        }
        return copied;
    }

    private OutputStream openTarget(File target) throws IOException {
        // targetPath is used as a full path only here; for a tree, only its file name is used.
        if (TextUtils.isEmpty(folderUri)) {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return new FileOutputStream(target);
        }
        ContentResolver resolver = getContext().getContentResolver();
        Uri tree = Uri.parse(folderUri);
        // The new document goes into the tree's root document, so any directories in targetPath
        // are not created.
        Uri parent = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree));
        String name = target.getName();
        String extension = MimeTypeMap.getFileExtensionFromUrl(name);
        // The MIME type comes from the file extension; when no type is known,
        // application/octet-stream is used.
        String mime = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        Uri document = DocumentsContract.createDocument(resolver, parent, mime == null ? "application/octet-stream" : mime, name);
        return document == null ? null : resolver.openOutputStream(document);
    }
}
