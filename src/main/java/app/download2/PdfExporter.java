/*
 * Renders a web view's whole page into a multi-page PDF and lists it as a finished download.
 * export draws every page on the calling thread, since the view can only be drawn there, then
 * passes the in-memory document to the IO executor, which writes it into the storage folder and
 * always closes it. A main-thread post then shows the result toast and, only on success, calls
 * addTask. addTask registers the entry with DownloadManager and announces it with a DownloadEvent.
 */
package app.download2;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.webkit.WebView;

import com.lzy.okserver.model.ProgressExtra1;

import java.io.File;
import java.io.FileOutputStream;

import app.events.DownloadEvent;
import app.utils.Logger;
import app.utils.MainThreadHandler;
import app.utils.ToastUtil;
import org.greenrobot.eventbus.EventBus;
import executor.BackgroundExecutor;
import model.DownloadInfo;
import storage.StorageManager;

import org.easyweb.browser.R;

/**
 * Saves the page shown in a web view as a PDF file in the download folder: the whole page is drawn
 * at the view's width onto pages of A4 proportions, and the file is listed as a finished download
 * whose url is the page's address.
 */
public class PdfExporter {

    private static final String TAG = "PdfExporter";

    /** Draws the page now (on the main thread) and writes the file in the background. */
    public static void export(final Activity activity, WebView webView, String name) {
        // A page with no url gets an empty string, so the entry's url is never null.
        final String pageUrl = webView.getUrl() == null ? "" : webView.getUrl();
        // For example "Page" becomes "Page.pdf", while "a.pdf" is kept as it is.
        final String fileName = name.endsWith(".pdf") ? name : name + ".pdf";
        int width = webView.getWidth();
        // getContentHeight is in CSS pixels, so it is scaled by the density to match the width in
        // device pixels; 2000 at density 2.5 gives 5000.
        int contentHeight = (int) (webView.getContentHeight() * activity.getResources().getDisplayMetrics().density);
        // A view that is not laid out, or an empty page, ends here with the failure toast before
        // any document is created.
        if (width <= 0 || contentHeight <= 0) {
            ToastUtil.show(activity, R.string.save_as_pdf_failed);
            return;
        }
        // A4 is 1 : 1.414.
        int pageHeight = (int) (width * 1.414f);
        final PdfDocument document = new PdfDocument();
        // Ceiling division keeps a partial last page: width 1000 gives pageHeight 1414, and
        // contentHeight 5000 gives (5000 + 1413) / 1414 = 4 pages.
        int pageCount = (contentHeight + pageHeight - 1) / pageHeight;
        int scrollX = webView.getScrollX();
        int scrollY = webView.getScrollY();
        webView.scrollTo(0, 0);
        for (int i = 0; i < pageCount; i++) {
            PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(width, pageHeight, i + 1).create());
            Canvas canvas = page.getCanvas();
            // Moves the canvas up by i page heights so each page shows the next slice: with
            // pageHeight 1414, i = 1 shows content from y 1414 to 2828.
            canvas.translate(0, -i * pageHeight);
            webView.draw(canvas);
            document.finishPage(page);
        }
        webView.scrollTo(scrollX, scrollY);
        BackgroundExecutor.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The folder is read at write time on the background thread, and addTask reads it
                // again for the entry.
                final File file = new File(StorageManager.getInstance().getFolderPath(), fileName);
                boolean saved = false;
                try {
                    File folder = file.getParentFile();
                    if (folder != null && !folder.exists()) {
                        folder.mkdirs();
                    }
                    FileOutputStream out = new FileOutputStream(file);
                    document.writeTo(out);
                    out.close();
                    saved = true;
                } catch (Exception e) {
                    Logger.error(TAG, e);
                } finally {
                    // Closing in finally frees the document whether or not the write worked;
                    // nothing uses it after this point.
                    document.close();
                }
                // Copied into a final local so the main-thread runnable can read it.
                final boolean success = saved;
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            addTask(pageUrl, fileName, file);
                        }
                        ToastUtil.show(activity, success ? R.string.save_as_pdf_success : R.string.save_as_pdf_failed);
                    }
                });
            }
        });
    }

    /** Lists the saved file as a finished download of the page. */
    private static void addTask(String pageUrl, String fileName, File file) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.url = pageUrl;
        // A time-based tag, which also keys the ProgressExtra1 built below.
        downloadInfo.tag = "Pdf_" + System.currentTimeMillis();
        downloadInfo.folderPath = StorageManager.getInstance().getFolderPath();
        downloadInfo.fileName = fileName;
        downloadInfo.filePath = file.getPath();
        // Total and current size are both the file length, with progress 1.0, so the entry reads
        // as complete.
        downloadInfo.totalSize = file.length();
        downloadInfo.currentSize = file.length();
        downloadInfo.progress = 1.0f;
        downloadInfo.status = 5;
        downloadInfo.finishTime = System.currentTimeMillis();
        ProgressExtra1 extra = new ProgressExtra1(downloadInfo.tag);
        extra.mMimeType = "application/pdf";
        extra.mFolderAbsolutePath = StorageManager.getInstance().getFolderPath();
        extra.mFolderContentUri = StorageManager.getInstance().getFolderUri();
        downloadInfo.extra = extra;
        DownloadManager.getInstance().addTask(downloadInfo);
        EventBus.getDefault().post(new DownloadEvent(downloadInfo));
    }
}
