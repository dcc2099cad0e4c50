/*
 * Handles WebView download requests in two ways. Ordinary URLs get a save dialog that hands the
 * file to DownloadManager or to an external downloader app. For blob: URLs, injected page
 * JavaScript reads the data and reports back through onBlobStart, onBlobChunk and onBlobFailed,
 * each message tagged with this handler's sessionId. After the user confirms, startBlobWriter
 * opens a local file and requestBlobChunk asks the page for data from offset 0. Each decoded chunk
 * is appended on a background thread and the next offset is requested on the main thread, until an
 * "EOF" marker closes the file and records a finished task. The blobPending and blobActive flags
 * gate this sequence so only one blob transfer runs at a time.
 */
package app.download2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Base64;
import android.webkit.DownloadListener;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.android.webviewlib.CustomWebView;
import com.lzy.okserver.model.ProgressExtra1;

import app.model.ComponentInfo;
import dialog.ActivityGuard;
import dialog.ConfirmDialog;
import org.greenrobot.eventbus.EventBus;
import app.events.DownloadEvent;
import executor.BackgroundExecutor;
import app.files.DownloadUtils;
import app.files.FileNameResolver;
import common.ClipboardHelper;
import model.DownloadInfo;
import app.prefs.WebPrefs;
import app.registry.ExternalAppRegistry;
import storage.StorageManager;
import tasks.DownloadTask;
import theme.ThemeManager;
import ui.CustomDialog;
import app.utils.KeyboardUtils;
import app.utils.Logger;
import app.utils.MainThreadHandler;
import app.utils.ToastUtil;
import app.utils.ViewUtils;
import app.webview.DialogViewIds;
import app.webview.DownloadKeys;
import app.webview.LayoutIds;
import app.webview.MessageKeys;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Registered as the WebView's DownloadListener; one instance owns at most one open dialog and one
 * blob transfer at a time.
 */
public class WebDownloadHandler implements DownloadListener {

    /**
     * Size in bytes found by the background probe; -1 means unknown. It is reset by fetchFileSize
     * and set by sizeListener.
     */
    private long fileSize = -1L;
    /**
     * Last dialog shown; onDownloadStart ignores new requests while it is showing. The show
     * methods return null when storage permission is missing, so this can be null after a request.
     */
    private CustomDialog dialog;
    private final Activity activity;
    private final CustomWebView webView;
    private final String downloadDir;
    /**
     * Random for each handler and prefixed to every message from the page, so callbacks carrying
     * another session's id are dropped.
     */
    private final String sessionId;
    /**
     * Loaded lazily and cached; while it stays empty, blob requests start nothing.
     */
    private String blobStartScript;
    private BlobWriter blobWriter;
    /**
     * True from startBlobWriter until EOF, failure or cancel. It is package-visible because the
     * static save dialog reads it through its handler argument.
     */
    boolean blobActive;
    /**
     * Set once the page has reported blob metadata; startBlobWriter refuses to run without it, so
     * a confirm with no preceding onBlobStart starts nothing.
     */
    private boolean blobPending;

    /**
     * Receives the size found by a background DownloadTask and, if the dialog is still open,
     * replaces its size text; any error while finding or updating the view is ignored.
     */
    private final DownloadTask.ProgressListener sizeListener = new DownloadTask.ProgressListener() {
        @Override
        public void onFileSize(long bytes) {
            fileSize = bytes;
            if (fileSize > 0
                    && dialog != null
                    && dialog.isShowing()) {
                try {
                    TextView tvFileSize = dialog.findViewById(DialogViewIds.FILE_SIZE);
                    tvFileSize.setText(android.text.format.Formatter.formatFileSize(activity, fileSize));
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Generates the session id and reads downloadDir once; the handler stays bound to this
     * activity and web view.
     */
    public WebDownloadHandler(Activity activity, CustomWebView webView) {
        this.activity = activity;
        this.webView = webView;
        this.sessionId = UUID.randomUUID().toString();
        this.downloadDir = ClipboardHelper.readRaw(activity, DownloadKeys.DOWNLOAD_DIR);
    }

    @Override
    public void onDownloadStart(final String url, String userAgent, String contentDisposition, final String mimeType, long contentLength) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (Logger.enabled) {
            Logger.log("DownloadListener", "url: " + url
                    + "\nuserAgent: " + userAgent
                    + "\ncontentDisposition: " + contentDisposition
                    + " \nmimeType: " + mimeType
                    + " contentLength: " + contentLength);
        }
        // Runs the downloadDir value as script on every download start, before the blob and
        // non-blob branches split.
        webView.runScript(downloadDir);
        if (!url.startsWith("blob:") && contentLength <= 0) {
            fetchFileSize(url);
        }
        if (!url.startsWith("blob:")) {
            String fileName = FileNameResolver.resolveFileNameWithHeader("", mimeType, url, contentDisposition);
            dialog = showDownloadDialog(activity, url, fileName, mimeType, contentLength, userAgent, webView.getUrl());
            return;
        }
        if (blobActive) {
            ToastUtil.show(activity, MessageKeys.BLOB_BUSY);
            return;
        }
        blobPending = false;
        blobWriter = null;
        if (TextUtils.isEmpty(blobStartScript)) {
            blobStartScript = ClipboardHelper.readRaw(activity, DownloadKeys.BLOB_SCRIPT);
        }
        if (!TextUtils.isEmpty(blobStartScript)) {
            // The start call is appended to the cached script so both run in one evaluation; the
            // page is expected to answer through onBlobStart or onBlobFailed.
            String startCall = String.format("; startBlobDownload('%s', '%s');", url, sessionId);
            webView.evaluateJavascript("javascript:" + blobStartScript + startCall, null);
        }
    }

    // Expects "sessionId|||url|||mimeType|||size|||contentDisposition".
    public void onBlobStart(final String data) {
        // Page callbacks may arrive off the main thread; the method reposts itself so parsing and
        // showing the dialog always happen on the main thread.
        if (!BackgroundExecutor.isMainThread()) {
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    onBlobStart(data);
                }
            });
            return;
        }
        if (TextUtils.isEmpty(data) || !data.contains("|||")) {
            return;
        }
        int p0 = data.indexOf("|||");
        if (p0 == -1
                || !sessionId.equals(data.substring(0, p0))) {
            return;
        }
        // For "id|||blob:x|||image/png|||1024|||a.png", p0 to p3 split out blob:x, image/png, 1024
        // and a.png. With fewer than four separators p3 stays -1 and the message is dropped.
        int p1 = data.indexOf("|||", p0 + 3);
        int p2 = p1 == -1 ? -1 : data.indexOf("|||", p1 + 3);
        int p3 = p2 == -1 ? -1 : data.indexOf("|||", p2 + 3);
        if (p3 == -1) {
            return;
        }
        String blobUrl = data.substring(p0 + 3, p1);
        String mimeType = data.substring(p1 + 3, p2);
        String sizeValue = data.substring(p2 + 3, p3);
        String contentDisposition = data.substring(p3 + 3);
        // A size that does not parse leaves -1, which the dialog shows as an unknown size.
        long contentLength = -1L;
        try {
            contentLength = Long.parseLong(sizeValue);
        } catch (Exception e) {
        }
        // Marks the metadata as received so that the dialog's confirm can start the writer.
        blobPending = true;
        dialog = showSaveDialog(activity, blobUrl, mimeType, contentDisposition, contentLength, this);
    }

    // Expects "sessionId|||offset|||base64Chunk"; an offset of "EOF" ends the transfer.
    public void onBlobChunk(String data) {
        // Unlike the other callbacks, the checks run on the calling thread and only the decode and
        // write move to BackgroundExecutor. A message is dropped when it lacks the session prefix,
        // no writer is open, or a separator is missing.
        if (!TextUtils.isEmpty(data)) {
            if (!data.startsWith(sessionId)) {
                return;
            }
            if (blobWriter == null) {
                return;
            }
            int p0 = data.indexOf("|||");
            if (p0 == -1) {
                return;
            }
            int p1 = data.indexOf("|||", p0 + 3);
            if (p1 == -1) {
                return;
            }
            final String offsetValue = data.substring(p0 + 3, p1);
            final String base64Chunk = data.substring(p1 + 3);
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                public void run() {
                    try {
                        // The writer is detached and blobActive cleared before finish, so any
                        // later requestBlobChunk does nothing. Finish closes the file and records
                        // the completed task.
                        if ("EOF".equals(offsetValue)) {
                            BlobWriter writer = blobWriter;
                            blobWriter = null;
                            blobActive = false;
                            if (writer != null) {
                                writer.finish();
                            }
                            return;
                        }
                        // Each reply triggers exactly one next request at offset plus decoded
                        // length. For example, offset 0 with 262144 decoded bytes asks for 262144
                        // next.
                        long offset = Long.parseLong(offsetValue);
                        byte[] chunk = Base64.decode(base64Chunk, Base64.DEFAULT);
                        final BlobWriter writer = blobWriter;
                        if (writer != null) {
                            writer.write(chunk);
                            final long nextOffset = offset + chunk.length;
                            MainThreadHandler.getInstance().post(new Runnable() {
                                public void run() {
                                    requestBlobChunk(nextOffset);
                                }
                            });
                        }
                    } catch (Exception e) {
                        cancelBlobWriter();
                        MainThreadHandler.getInstance().post(new Runnable() {
                            public void run() {
                                ToastUtil.show(activity, MessageKeys.DOWNLOAD_FAILED);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Reposts itself to the main thread and checks the session prefix. It then discards any
     * partial file, clears blobPending so a later confirm cannot start a writer, and closes an
     * open dialog.
     */
    public void onBlobFailed(final String data) {
        if (!BackgroundExecutor.isMainThread()) {
            MainThreadHandler.getInstance().post(new Runnable() {
                public void run() {
                    onBlobFailed(data);
                }
            });
            return;
        }
        if (TextUtils.isEmpty(data) || !data.startsWith(sessionId)) {
            return;
        }
        cancelBlobWriter();
        blobPending = false;
        ToastUtil.show(activity, MessageKeys.DOWNLOAD_FAILED);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Resets the size to unknown first, so a value from an earlier URL is never shown. The probe
     * runs on the download executor and reports through sizeListener.
     */
    public void fetchFileSize(String url) {
        fileSize = -1L;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        BackgroundExecutor.getDownloadExecutor().execute(new DownloadTask(url, sizeListener));
    }

    /**
     * Builds the blob save dialog; handler is the instance whose flags and writer the Save button
     * drives. When storage permission is missing it shows nothing and returns null, after
     * requesting the permission directly or through the registered click handler.
     */
    @SuppressLint("InflateParams")
    public static CustomDialog showSaveDialog(Activity activity, final String url, String mimeType, String contentDisposition, long contentLength, final WebDownloadHandler handler) {
        ActivityGuard.check(activity);
        if (!DownloadUtils.hasStoragePermission(activity)) {
            if (DownloadManager.getInstance().getClickHandler() == null) {
                activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 999);
            } else {
                DownloadManager.getInstance().getClickHandler().requestStoragePermission();
            }
            return null;
        }
        // Both cancel options are off, so the dialog closes only through its buttons or
        // onBlobFailed.
        final CustomDialog.DialogParams params = DownloadUtils.buildPickerConfig(activity);
        params.cancelable = false;
        params.canceledOnTouchOutside = false;
        params.title = activity.getString(MessageKeys.SAVE);
        params.customView = activity.getLayoutInflater().inflate(LayoutIds.DOWNLOAD_DIALOG, null);
        final AppCompatEditText text = params.customView.findViewById(DialogViewIds.EDIT_TEXT);
        text.setFilters(createNameFilters(activity));
        TextView fileSizeView = params.customView.findViewById(DialogViewIds.FILE_SIZE);
        ViewUtils.setBackground(text, DownloadUtils.createStateDrawable(activity.getResources()));
        // The name comes from the page-supplied disposition, the MIME type and the blob URL, and
        // is truncated before it is shown.
        String resolvedName = FileNameResolver.resolveFileName("", mimeType, url, contentDisposition);
        text.setText(FileNameResolver.truncateName(resolvedName));
        fileSizeView.setText(contentLength <= 0 ? activity.getString(MessageKeys.UNKNOWN_SIZE) : Formatter.formatFileSize(activity, contentLength));
        params.positiveText = activity.getString(MessageKeys.SAVE);
        params.negativeText = activity.getString(MessageKeys.CANCEL);
        params.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final String fileName = ClipboardHelper.getText(text);
                // A name made only of spaces counts as empty, and the dialog stays open.
                if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(fileName.replaceAll(" ", ""))) {
                    ToastUtil.show(activity, MessageKeys.EMPTY_INPUT);
                    return;
                }
                // A click while a transfer is running is ignored and leaves the dialog open.
                if (handler.blobActive) {
                    return;
                }
                // If another package is selected, the URL is sent as ACTION_SEND text to each of
                // its registered activities in turn until one starts. If the package is unknown or
                // none start, the code falls through to saving here.
                final String externalDownloader = WebPrefs.getInstance().getSelectedDownloader();
                if (!externalDownloader.equals(activity.getPackageName())) {
                    ComponentInfo componentInfo = ExternalAppRegistry.findByPackage(externalDownloader);
                    String[] activities = componentInfo != null ? componentInfo.getActivities() : null;
                    if (activities != null) {
                        Intent downloadIntent = new Intent();
                        downloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        downloadIntent.setType("text/plain");
                        downloadIntent.setAction(Intent.ACTION_SEND);
                        downloadIntent.putExtra(Intent.EXTRA_TEXT, url);
                        for (String activity2 : activities) {
                            try {
                                downloadIntent.setComponent(new ComponentName(externalDownloader, activity2));
                                activity.startActivity(downloadIntent);
                                dialog.dismiss();
                                return;
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                // When a task for this URL already exists, the user confirms first. Confirming
                // hides the old task and starts the writer; that inner dialog is the confirm
                // dialog, so only it is dismissed.
                final DownloadInfo existDownloadInfo = DownloadManager.getInstance().findTask(url);
                if (existDownloadInfo != null) {
                    ActivityGuard.check(activity);
                    ConfirmDialog.DialogBuilder params = buildConfirmDialog(activity);
                    params.positiveListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DownloadManager.getInstance().hideTask(existDownloadInfo);
                            handler.startBlobWriter(url, mimeType, fileName);
                            dialog.dismiss();
                        }
                    };
                    new ConfirmDialog(activity, params).show();
                } else {
                    DownloadUtils.requestNotificationPermission(activity);
                    handler.startBlobWriter(url, mimeType, fileName);
                    dialog.dismiss();
                }
            }
        };
        params.negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        params.dismissListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(null, activity);
            }
        };
        ThemeManager.getInstance().applyTo(params.customView);
        CustomDialog dialog = new CustomDialog(activity, params);
        dialog.show();
        return dialog;
    }

    /**
     * Returns two filters that run in order: a 200-character length cap, then a
     * forbidden-character check.
     */
    private static InputFilter[] createNameFilters(final Activity activity) {
        return new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // keep is the number of characters still allowed after the selected range is
                // replaced. With 195 characters and 10 pasted without a selection, keep is 5, so
                // the first 5 are kept and a toast is shown. At 200 characters keep is 0, and the
                // input is rejected.
                int keep = 200 - (dest.length() - (dend - dstart));
                if (keep <= 0) {
                    ToastUtil.showLongToast(activity, activity.getString(MessageKeys.TOO_LONG));
                    return "";
                }
                // Returning null accepts the source unchanged.
                if (keep >= end - start) {
                    return null;
                }
                ToastUtil.showLongToast(activity, activity.getString(MessageKeys.TOO_LONG));
                return source.subSequence(start, keep + start);
            }
        }, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // matches() tests the whole inserted text, so input is rejected only when it is
                // exactly one character from the bracketed set.
                Pattern pattern = Pattern.compile("[\\[\\\\/:*?\"<>|\\]]");
                if (pattern.matcher(source.toString()).matches()) {
                    ToastUtil.showLongToast(activity, String.format(activity.getString(MessageKeys.INVALID_CHARS), "[\\/:*?\"<>|]"));
                    return "";
                }
                return null;
            }
        }};
    }

    /**
     * Requires metadata to be pending and no transfer to be active. blobActive is set at once on
     * the main thread, so a second click is ignored before the background work begins. The
     * background step ensures the folder, picks a unique name, opens the file and then requests
     * offset 0 on the main thread; a failure discards the file and shows a toast.
     */
    final void startBlobWriter(final String url, final String mimeType, final String fileName) {
        if (!blobPending || blobActive) {
            return;
        }
        blobActive = true;
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            public void run() {
                try {
                    StorageManager.getInstance().ensureFolder();
                    String uniqueName = DownloadUtils.getUniqueFileName(StorageManager.getInstance().getFolderPath(), fileName);
                    blobWriter = new BlobWriter(url, mimeType, uniqueName);
                    blobWriter.open();
                    MainThreadHandler.getInstance().post(new Runnable() {
                        public void run() {
                            requestBlobChunk(0L);
                        }
                    });
                } catch (Exception e) {
                    cancelBlobWriter();
                    MainThreadHandler.getInstance().post(new Runnable() {
                        public void run() {
                            ToastUtil.show(activity, MessageKeys.DOWNLOAD_FAILED);
                        }
                    });
                }
            }
        });
    }

    /**
     * Clears blobActive first so that queued chunk requests stop, then closes and deletes any
     * partial file. It is called from both background and main threads.
     */
    private void cancelBlobWriter() {
        blobActive = false;
        if (blobWriter != null) {
            blobWriter.discard();
            blobWriter = null;
        }
    }

    /**
     * Does nothing once the transfer is inactive or has no writer, which ends the request loop
     * after EOF, failure or cancel. The call passes the session id, the offset and a fixed 262144
     * to the page's readBlobChunk.
     */
    private void requestBlobChunk(long offset) {
        if (!blobActive || blobWriter == null) {
            return;
        }
        String script = String.format(Locale.ROOT, "javascript:readBlobChunk('%s', %d, %d);", sessionId, offset, Integer.valueOf(262144));
        webView.evaluateJavascript(script, null);
    }

    /**
     * Holds one output file for a transfer, used in the order open, write repeatedly, then finish
     * or discard. downloadId holds the blob URL it was given.
     */
    private class BlobWriter {
        private final String downloadId;
        private final String mimeType;
        private final String fileName;
        private final String filePath;
        private FileOutputStream stream;

        BlobWriter(String url, String mimeType, String fileName) {
            this.downloadId = url;
            this.mimeType = mimeType;
            this.fileName = fileName;
            // The path uses the folder current at construction; the unique name was chosen in that
            // same folder.
            this.filePath = StorageManager.getInstance().getFolderPath() + File.separator + fileName;
        }

        void open() throws FileNotFoundException {
            // Passing false truncates any existing file instead of appending to it.
            stream = new FileOutputStream(filePath, false);
        }

        void write(byte[] data) throws IOException {
            if (stream == null) {
                throw new IllegalStateException("Blob chunk writer is not started");
            }
            stream.write(data);
        }

        /**
         * Flushes and closes the stream, then records the file using its on-disk length as its
         * size.
         */
        void finish() throws IOException {
            if (stream != null) {
                stream.flush();
                stream.close();
                stream = null;
            }
            File downloadFile = new File(filePath);
            enqueueDownload(downloadId, mimeType, fileName, filePath, downloadFile.length());
        }

        /**
         * Cleanup is best-effort: errors from close and delete are ignored.
         */
        void discard() {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
                stream = null;
            }
            try {
                new File(filePath).delete();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Registers a file that is already complete. The key joins the URL and the current
     * milliseconds, so repeated saves of one URL get distinct keys. Both sizes equal the file
     * length and progress is 1.0, then the task is added, the media scanner is called and a
     * DownloadEvent is posted.
     */
    private void enqueueDownload(String url, String mimeType, String fileName, String filePath, long contentLength) {
        String downloadId = url + "_" + System.currentTimeMillis();
        ProgressExtra1 extra = new ProgressExtra1(downloadId);
        extra.mFolderAbsolutePath = StorageManager.getInstance().getFolderPath();
        extra.mFolderContentUri = StorageManager.getInstance().getFolderUri();
        extra.mMimeType = DownloadManager.getInstance().getMimeType(fileName, mimeType);
        DownloadInfo info = new DownloadInfo();
        info.url = url;
        info.key = downloadId;
        info.folder = StorageManager.getInstance().getFolderPath();
        info.fileName = fileName;
        info.filePath = filePath;
        info.totalSize = contentLength;
        info.currentSize = contentLength;
        info.progress = 1.0f;
        info.status = 5;
        info.date = System.currentTimeMillis();
        info.extra = extra;
        DownloadManager manager = DownloadManager.getInstance();
        manager.addTask(info);
        manager.scanMediaFile(filePath, filePath);
        EventBus.getDefault().post(new DownloadEvent(info));
    }

    /**
     * Uses the same permission check and layout as showSaveDialog, but takes a name already
     * resolved and adds a Copy button. The save is handed to DownloadManager.downloadFile with the
     * user agent and the page URL as referer.
     */
    @SuppressLint("InflateParams")
    public static CustomDialog showDownloadDialog(Activity activity, final String url, String fileName, final String mimeType, long contentLength, final String userAgent, final String referer) {
        ActivityGuard.check(activity);
        if (!DownloadUtils.hasStoragePermission(activity)) {
            if (DownloadManager.getInstance().getClickHandler() == null) {
                activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 999);
            } else {
                DownloadManager.getInstance().getClickHandler().requestStoragePermission();
            }
            return null;
        }
        final CustomDialog.DialogParams params = DownloadUtils.buildPickerConfig(activity);
        params.cancelable = false;
        params.canceledOnTouchOutside = false;
        params.title = activity.getString(MessageKeys.SAVE);
        params.customView = activity.getLayoutInflater().inflate(LayoutIds.DOWNLOAD_DIALOG, null);
        final AppCompatEditText text = params.customView.findViewById(DialogViewIds.EDIT_TEXT);
        text.setFilters(createNameFilters(activity));
        TextView fileSizeView = params.customView.findViewById(DialogViewIds.FILE_SIZE);
        ViewUtils.setBackground(text, DownloadUtils.createStateDrawable(activity.getResources()));
        text.setText(FileNameResolver.truncateName(fileName));
        fileSizeView.setText(contentLength <= 0 ? activity.getString(MessageKeys.UNKNOWN_SIZE) : Formatter.formatFileSize(activity, contentLength));
        params.neutralText = activity.getString(MessageKeys.COPY);
        params.positiveText = activity.getString(MessageKeys.SAVE);
        params.negativeText = activity.getString(MessageKeys.CANCEL);
        // Copy puts the URL on the clipboard and closes the dialog without downloading.
        params.neutralListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ClipboardHelper.copy(activity, url);
                ToastUtil.show(activity, MessageKeys.COPIED);
                dialog.dismiss();
            }
        };
        params.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final String fileName = ClipboardHelper.getText(text);
                if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(fileName.replaceAll(" ", ""))) {
                    ToastUtil.show(activity, MessageKeys.EMPTY_INPUT);
                    return;
                }
                String externalDownloader = WebPrefs.getInstance().getSelectedDownloader();
                if (!externalDownloader.equals(activity.getPackageName())) {
                    ComponentInfo componentInfo = ExternalAppRegistry.findByPackage(externalDownloader);
                    String[] activities = componentInfo != null ? componentInfo.getActivities() : null;
                    if (activities != null) {
                        Intent downloadIntent = new Intent();
                        downloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        downloadIntent.setType("text/plain");
                        downloadIntent.setAction(Intent.ACTION_SEND);
                        downloadIntent.putExtra(Intent.EXTRA_TEXT, url);
                        for (String activity2 : activities) {
                            try {
                                downloadIntent.setComponent(new ComponentName(externalDownloader, activity2));
                                activity.startActivity(downloadIntent);
                                dialog.dismiss();
                                return;
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                final DownloadInfo existDownloadInfo = DownloadManager.getInstance().findTask(url);
                if (existDownloadInfo != null) {
                    // The replace confirmation opens on top; the save dialog is not dismissed on
                    // this path.
                    confirmReplaceDownload(activity, url, fileName, mimeType, userAgent, referer, existDownloadInfo);
                } else {
                    DownloadUtils.requestNotificationPermission(activity);
                    DownloadManager.getInstance().downloadFile(url, fileName, mimeType, userAgent, referer);
                    dialog.dismiss();
                }
            }
        };
        params.negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        params.dismissListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(null, activity);
            }
        };
        ThemeManager.getInstance().applyTo(params.customView);
        CustomDialog dialog = new CustomDialog(activity, params);
        dialog.show();
        return dialog;
    }

    /**
     * On confirm, hides the existing task and starts a new download with the same arguments; the
     * shared negative button only closes the dialog.
     */
    public static void confirmReplaceDownload(Activity activity, final String url, final String fileName, final String mimeType, final String userAgent, final String referer, final DownloadInfo existDownloadInfo) {
        ActivityGuard.check(activity);
        ConfirmDialog.DialogBuilder params = buildConfirmDialog(activity);
        params.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DownloadManager.getInstance().hideTask(existDownloadInfo);
                DownloadManager.getInstance().downloadFile(url, fileName, mimeType, userAgent, referer);
                dialog.dismiss();
            }
        };
        new ConfirmDialog(activity, params).show();
    }

    /**
     * Builds the shared replace confirmation with its title, message, buttons and a cancel that
     * dismisses; callers add their own positiveListener.
     */
    public static ConfirmDialog.DialogBuilder buildConfirmDialog(Activity activity) {
        ConfirmDialog.DialogBuilder params = DownloadUtils.buildDialogConfig(activity);
        params.title = activity.getString(MessageKeys.REPLACE_TITLE);
        params.message = activity.getString(MessageKeys.REPLACE_MESSAGE);
        params.positiveText = activity.getString(MessageKeys.REPLACE_CONFIRM);
        params.negativeText = activity.getString(MessageKeys.CANCEL);
        params.layoutRes = LayoutIds.CONFIRM_DIALOG;
        params.negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        return params;
    }
}
