/*
 * Launches the system document picker to create or open a document, then turns the picker's result
 * into an event bus post. The host activity starts the picker with createDocument or openDocument
 * and a request code. It then passes the result to handleBackupResult or handleImportResult. Each
 * handler acts only when its own fixed request code, RESULT_OK and a non-null data Uri all match,
 * and it posts a backup or bookmark-import event that carries that Uri.
 */
package app.browser2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import app.utils.Logger;
import org.greenrobot.eventbus.EventBus;
import app.event.BackupRequestEvent;
import app.event.BookmarkSelectionEvent;

/**
 * 选择文档
 */
public class DocumentPicker {
    public static void handleBackupResult(final Activity a, int request, int result, Intent d) {
        // Any other request code is ignored, so both handlers can receive the same result and at
        // most one of them posts.
        if (request == 710) {
            if (result == Activity.RESULT_OK && d != null) {
                Uri uri = d.getData();
                if (uri != null) {
                    Logger.log("DebugLog", "备份书签 = " + uri);
                    EventBus.getDefault().post(new BackupRequestEvent(uri));
                }
            }
        }
    }

    public static void handleImportResult(final Activity a, int request, int result, Intent d) {
        if (request == 720) {
            if (result == Activity.RESULT_OK && d != null) {
                Uri uri = d.getData();
                if (uri != null) {
                    Logger.log("DebugLog", "导入书签 = " + uri);
                    EventBus.getDefault().post(new BookmarkSelectionEvent(uri));
                }
            }
        }
    }

    public static void createDocument(Activity a, String fn, String mime, int request) {
        Intent i = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        i.setType(mime);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.putExtra(Intent.EXTRA_TITLE, fn);
        a.startActivityForResult(i, request);
    }

    public static void openDocument(Activity a, String mime, int request) {
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        i.setType(mime);

        // EXTRA_INITIAL_URI exists only from API 26, so on older versions the picker opens in its
        // own default location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            i.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("content://com.android.externalstorage.documents/document/primary:Download"));
        }
        a.startActivityForResult(i, request);
    }
}
