/*
 * Turns a message carrying a WebView hit-test result into a context menu for an image, a link, an
 * image link or any other target, and provides the copy, open, share, save and wallpaper actions
 * those menus call back into. handleMessage first starts a background size lookup for the hit URL,
 * then builds and shows a menu action that is handed this handler. The lookup writes fileSize and
 * updates the size label of any download dialog that saveImage left open. saveImage passes the
 * current fileSize into the dialog, so it may receive -1 if the lookup has not yet finished.
 */
package com.android.webviewlib;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.files.DownloadUtils;

import app.utils.FileUtils2;
import app.utils.ToastUtil;

import app.webview.DialogViewIds;
import app.webview.MessageKeys;
import app.webview.NoTraceMode;

import app.download2.DownloadManager;
import app.download2.WebDownloadHandler;

import tasks.DownloadTask;
import tasks.FileTask;

import common.ClipboardHelper;

import executor.BackgroundExecutor;

import ui.CustomDialog;

import menu.DefaultMenuAction;
import menu.ImageAnchorMenuAction;
import menu.ImageMenuAction;
import menu.LinkMenuAction;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class WebViewMenuHandler extends Handler {
    /**
     * Resolved once when the class loads; setAsWallpaper appends the file name straight onto it.
     */
    public static final String tempDir = FileUtils2.getTempDir();
    private ContextMenuListener menuListener;
    /**
     * Weak, so queued messages do not keep the controller alive; handleMessage drops the message
     * once it has been cleared.
     */
    private final WeakReference<WebTabController> activityRef;
    /**
     * Last dialog opened by saveImage, read by fileSizeListener to fill in the size after the
     * dialog is already showing.
     */
    private CustomDialog dialog;
    /**
     * -1 means unknown; loadFileSize resets it before each lookup so a size from an earlier menu
     * is not reused.
     */
    private long fileSize = -1L;
    private final DownloadTask.ProgressListener fileSizeListener = new DownloadTask.ProgressListener() {
        @Override
        public void onProgress(long size) {
            fileSize = size;
            WebTabController controller = activityRef.get();
            // The label is only touched for a positive size while the controller is alive and the
            // dialog is still showing.
            if (controller != null && dialog != null && dialog.isShowing() && fileSize > 0L) {
                View view = dialog.findViewById(DialogViewIds.file_size);
                if (view instanceof TextView) {
                    ((TextView) view).setText(Formatter.formatFileSize(controller.activity, fileSize));
                }
            }
        }
    };

    WebViewMenuHandler(WebTabController controller) {
        activityRef = new WeakReference<>(controller);
    }
    /**
     * Prefers the hit result's extra and falls back to the bundle's "url", the reverse of
     * getLinkUrl.
     */
    public static String getImageUrl(Bundle data, WebView.HitTestResult result) {
        String _url = result.getExtra();
        if (TextUtils.isEmpty(_url)) _url = (String) data.get("url");
        return _url;
    }
    public static void downloadWithCallback(String downloadUrl, String fileName, final Runnable onFinishRunnable) {
        FileTask task = new FileTask(downloadUrl, fileName, new FileTask.ResultListener() {
            @Override
            public void onResult(int result) {
                // Any result other than 1 skips the callback silently.
                if (result == 1 && onFinishRunnable != null) onFinishRunnable.run();
            }
        });
        BackgroundExecutor.getIoExecutor().execute(task);
    }
    public void copyImageUrl(Bundle data, WebView.HitTestResult result, WebTabController controller) {
        String url = getImageUrl(data, result);
        ClipboardHelper.copy(controller.activity, url);
        ToastUtil.show(controller.activity, MessageKeys.copied);
    }
    public void copyLinkUrl(Bundle data, WebView.HitTestResult result, WebTabController controller) {
        String url = getLinkUrl(data, result);
        ClipboardHelper.copy(controller.activity, url);
        ToastUtil.show(controller.activity, MessageKeys.copied);
    }
    public void saveImage(Bundle data, WebView.HitTestResult result, WebTabController controller) {
        String url = getImageUrl(data, result);
        if (url != null) {
            String[] fileInfo = DownloadUtils.getFileName(url, "image/png");
            // The current tab's page URL is sent as referer, or null when there is no current tab.
            String referer = controller.getCurrentTab() != null ? controller.getCurrentTab().getPageUrl() : null;
            // fileSize is whatever the lookup has produced so far; a later lookup result still
            // reaches the dialog through fileSizeListener.
            dialog = WebDownloadHandler.showDownloadDialog(controller.activity, url, fileInfo[1], fileInfo[0], fileSize, null, referer);
        }
    }
    public void saveLinkAsHtml(Bundle data, WebView.HitTestResult result, WebTabController controller) {
        String url = getLinkUrl(data, result);
        if (url == null || TextUtils.isEmpty(url)) return;
        try {
            String str = url.split("\\?")[0];
            String[] array = str.split("/");
            String path = array.length > 1 ? array[array.length - 1] + ".html" : "DownloadLink.html";
            // Names of 30 characters or more, ".html" included, fall back to the fixed name.
            if (path.length() >= 30) path = "DownloadLink.html";
            DownloadManager.getInstance().download(url, path, "text/html", null);
        } catch (Exception ignored) {}
    }
    @Override
    public void handleMessage(Message msg) {
        WebTabController controller = activityRef.get();
        if (controller == null) return;
        Bundle data = msg.getData();
        // msg.obj must be a HitTestResult, or this cast throws.
        WebView.HitTestResult hitTestResult = (WebView.HitTestResult) msg.obj;
        switch (msg.what) {
            // Codes 5, 7 and 8 each start a size lookup before their menu is shown; the default
            // branch starts none, so fileSize keeps its previous value.
            case 5:
                loadFileSize(hitTestResult.getExtra());
                // Only this branch marks the current tab's hit type as an image.
                controller.getCurrentTab().setHitType(CustomWebView.HIT_TYPE_IMAGE);
                ImageAnchorMenuAction imageAnchorMenuAction = new ImageAnchorMenuAction(controller, this);
                imageAnchorMenuAction.setup(data, hitTestResult);
                imageAnchorMenuAction.show();
                break;
            case 7:
                loadFileSize(hitTestResult.getExtra());
                LinkMenuAction linkMenuAction = new LinkMenuAction(controller, this);
                linkMenuAction.setup(data, hitTestResult);
                linkMenuAction.show();
                break;
            case 8:
                loadFileSize(hitTestResult.getExtra());
                ImageMenuAction imageMenuAction = new ImageMenuAction(controller, this);
                imageMenuAction.setup(data, hitTestResult);
                imageMenuAction.show();
                break;
            default:
                DefaultMenuAction defaultMenuAction = new DefaultMenuAction(controller, this);
                defaultMenuAction.setup(data, hitTestResult);
                defaultMenuAction.show();
                break;
        }
    }
    public String getLinkUrl(Bundle data, WebView.HitTestResult result) {
        String _url = (String) data.get("url");
        // An empty or missing bundle "url" falls back to the hit result's extra.
        return TextUtils.isEmpty(_url) ? result.getExtra() : _url;
    }
    public ContextMenuListener getMenuListener() { return menuListener; }
    public void openLinkInTab(Bundle data, WebView.HitTestResult result, WebTabController controller, boolean background) {
        String url = getLinkUrl(data, result);
        // background decides whether the new tab opens behind the current one;
        // openLinkInNoTraceMode always passes true.
        controller.loadUrl(url, true, background, true, false, null);
    }
    public void openImageInTab(Bundle data, WebView.HitTestResult result, WebTabController controller) {
        String url = getImageUrl(data, result);
        controller.loadUrl(url, false, false, false, false, null);
    }
    public void openLinkInNoTraceMode(Bundle data, WebView.HitTestResult result, WebTabController controller, boolean enabled) {
        // The no-trace setting is global and stays changed after the link has been opened.
        if (NoTraceMode.getInstance().isEnabled() != enabled) {
            NoTraceMode.getInstance().setEnabled(enabled);
        }
        openLinkInTab(data, result, controller, true);
    }
    public void loadFileSize(String url) {
        // Reset before the empty check, so an empty URL still clears any stale size.
        fileSize = -1L;
        if (TextUtils.isEmpty(url)) return;
        // The result arrives later through fileSizeListener, not through a return value.
        BackgroundExecutor.getIoExecutor().execute(new DownloadTask(url, fileSizeListener));
    }
    public void setMenuListener(ContextMenuListener listener) { this.menuListener = listener; }
    public void setAsWallpaper(Bundle bundle, WebView.HitTestResult result, final WebTabController controller) {
        // The temp file has a fixed name, so each call overwrites the previous download.
        FileTask task = new FileTask(getImageUrl(bundle, result), tempDir + "WallpaperTmpImage.png", new FileTask.ResultListener() {
            @Override
            public void onResult(int result) {
                if (result == 1) {
                    WallpaperManager manager = WallpaperManager.getInstance(controller.activity);
                    try {
                        // An IOException from setBitmap is swallowed, so in that case no toast is
                        // shown.
                        manager.setBitmap(BitmapFactory.decodeFile(tempDir + "WallpaperTmpImage.png"));
                        ToastUtil.show(controller.activity, MessageKeys.wallpaper_set);
                    } catch (IOException ignored) {}
                }
            }
        });
        BackgroundExecutor.getIoExecutor().execute(task);
    }
    public void shareLink(Bundle data, WebView.HitTestResult result, WebTabController controller) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, controller.activity.getString(MessageKeys.share));
        // The shared text is the link URL; the share string serves as both the subject and the
        // chooser title.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getLinkUrl(data, result));
        controller.activity.startActivity(Intent.createChooser(shareIntent, controller.activity.getString(MessageKeys.share)));
    }
    /**
     * Stored by setMenuListener and returned by getMenuListener; nothing in this class invokes it.
     */
    public interface ContextMenuListener {
        void onMenuAction(int action, String url, Bundle data, WebView.HitTestResult hitTestResult);
    }
}
