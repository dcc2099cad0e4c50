/*
 * Acts as the WebView's client. It routes navigations by URL scheme, shows dialogs for form
 * resubmission, HTTP auth and SSL errors, and watches every resource request to collect media
 * files the page loads and to inject ad-blocking scripts from time to time. Detected media go into
 * detectedFiles, which is cleared together with visibleFiles and the prompt flag whenever a page
 * starts or a navigation is overridden, so the list describes only the current page. Counts reach
 * the PageLifecycleListener through onProgress. SSL prompts are grouped per host through
 * SslErrorDispatcher, which is reset on every page start.
 */
package com.android.webviewlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.AppCompatEditText;

import com.prisario.browser.module.download.DownloadFile;

import app.files.DownloadUtils;
import webutils.SslErrorDispatcher;

import app.utils.ActivityLifecycleMonitor;
import app.utils.BitFlags;
import app.utils.Logger;
import app.utils.ToastUtil;
import app.utils.ViewUtils;

import app.webview.DialogViewIds;
import app.webview.DownloadKeys;
import app.webview.LayoutIds;
import app.webview.MessageKeys;
import app.webview.PageLifecycleListener;

import app.prefs.WebPrefs;

import theme.ThemeManager;

import dialog.ConfirmDialog;

import config.AppConfigHolder;

import executor.BackgroundExecutor;

import tasks.DownloadTask;

import common.ClipboardHelper;

import snackbar.SnackbarBuilder;

import adblock.AdMarkFetcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CustomWebViewClient extends WebViewClient {
    /**
     * Both templates are read once, when the class loads, through the application held by
     * ActivityLifecycleMonitor, so that application must already be set before this class is first
     * touched. Each template holds the placeholder PRISARIO_AD_MARK, which shouldInterceptRequest
     * replaces with a fetched mark.
     */
    private static final String adBlockScriptTemplate = ClipboardHelper.readRaw(ActivityLifecycleMonitor.getInstance().getApplication(), DownloadKeys.ad_block_script);
    private static final String privateAdBlockScriptTemplate = ClipboardHelper.readRaw(ActivityLifecycleMonitor.getInstance().getApplication(), DownloadKeys.private_ad_block_script);
    private final Activity activity;
    private final PackageManager packageManager;
    private final PageLifecycleListener webViewCallback;
    /**
     * Counts intercepted requests only while ad blocking is enabled in the config; every 30th one
     * triggers a mark fetch.
     */
    private final AtomicInteger requestCounter = new AtomicInteger();
    /**
     * Written from shouldInterceptRequest, which WebView calls off the UI thread, and cleared on
     * the UI thread, hence the synchronized list.
     */
    private final List<DownloadFile> detectedFiles;
    /**
     * This class only clears this list on each new page or navigation; callers fill and read it
     * through getVisibleFiles.
     */
    private final ArrayList<DownloadFile> visibleFiles;
    /**
     * Set back to true whenever a new media file is detected or a navigation starts, so the prompt
     * is offered again for the new content.
     */
    private boolean downloadPromptEnabled = true;
    private final SslErrorDispatcher sslErrorDispatcher = new SslErrorDispatcher();

    CustomWebViewClient(Activity activity, PageLifecycleListener onWebViewCallback) {
        this.activity = activity;
        this.packageManager = activity.getPackageManager();
        this.webViewCallback = onWebViewCallback;
        // Plain ArrayList wrapped with Collections.synchronizedList; check-then-add sequences
        // still need an explicit lock on the list itself, as detectDownload takes.
        detectedFiles = Collections.synchronizedList(new ArrayList<>());
        visibleFiles = new ArrayList<>();
    }
    static String getAdBlockScriptTemplate() { return adBlockScriptTemplate; }
    private void dialPhoneNumber(String url) {
        if (!DownloadUtils.openDial(activity, url))
            ToastUtil.show(activity, MessageKeys.dial_failed);
    }
    /**
     * Reloads the current page only when the mail handoff succeeds; otherwise the page is left as
     * is and a toast is shown.
     */
    private void handleMailto(WebView webView, String url) {
        if (DownloadUtils.sendEmail(activity, url)) {
            webView.reload();
            return;
        }
        ToastUtil.show(activity, MessageKeys.mail_failed);
    }
    /**
     * Prefixes for app-specific schemes; shouldOverrideUrlLoading keeps a URL in the WebView only
     * when this returns false.
     */
    private boolean isExternalScheme(String url) {
        return url.startsWith("vnd.") || url.startsWith("rtsp://") || url.startsWith("itms://") || url.startsWith("youku://") || url.startsWith("xlscheme://") || url.startsWith("itpc://");
    }
    private void detectDownload(String url) {
        if (url == null) return;
        try {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String mimeType = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
            if (Logger.DEBUG) Logger.log("shouldInterceptRequest", "mimeType: " + mimeType + "; url: " + url);
            if (TextUtils.isEmpty(mimeType) || TextUtils.isEmpty(url) || url.contains(".youtube.com")) {}
            else if (DownloadUtils.isVideoMime(mimeType) || DownloadUtils.isAudioMime(mimeType) || DownloadUtils.isImageMime(mimeType)) {
                // Holds the list's lock across the whole duplicate scan and add, so two request
                // threads cannot both add the same URL.
                synchronized (detectedFiles) {
                    addDownloadFile(detectedFiles, url, mimeType);
                }
                // Reports the current total, not the number added, so the listener can show the
                // count directly.
                webViewCallback.onProgress(detectedFiles.size());
                downloadPromptEnabled = true;
            } else DownloadUtils.isDocumentMime(mimeType);
        } catch (Exception ignore) {}
    }
    /**
     * The size lookup runs on the IO executor, so the entry is usually listed before setSize is
     * called and its size is unset until the callback arrives.
     */
    private void fetchFileSize(DownloadFile downloadFile, String url) {
        if (TextUtils.isEmpty(url)) return;
        BackgroundExecutor.getIoExecutor().execute(new DownloadTask(url, new DownloadTask.ProgressListener() {
            @Override
            public void onProgress(long size) {
                downloadFile.setSize(size);
            }
        }));
    }
    /**
     * Drops the new entry if its URL is already listed, or if the file name derived from the URL
     * matches an existing entry's name. getFileName returns the MIME type at index 0 and the file
     * name at index 1. The caller must hold the list's lock when the list is shared.
     */
    public void addDownloadFile(List<DownloadFile> downloadFiles, String url, String mimeType) {
        DownloadFile entry = new DownloadFile(System.currentTimeMillis());
        for (int i = 0; i < downloadFiles.size(); i++) {
            if (url.equals(downloadFiles.get(i).getUrl())) return;
        }
        entry.setUrl(url);
        String[] parts = DownloadUtils.getFileName(url, mimeType);
        entry.setFileName(parts[1]);
        entry.setMimeType(parts[0]);
        fetchFileSize(entry, url);
        for (int i = 0; i < downloadFiles.size(); i++) {
            if (downloadFiles.get(i).getFileName().equals(entry.getFileName())) return;
        }
        downloadFiles.add(entry);
    }
    public ArrayList<DownloadFile> getVisibleFiles() { return visibleFiles; }
    public List<DownloadFile> getDetectedFiles() { return detectedFiles; }
    public boolean isDownloadPromptEnabled() { return downloadPromptEnabled; }
    public void openIntentUrl(View view, String url) {
        Context context = view.getContext();
        Intent intent;
        try {
            // Flag 1 is Intent.URI_INTENT_SCHEME, which parses the "intent:" form.
            intent = Intent.parseUri(url, 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory("android.intent.category.BROWSABLE");
            // Clearing component and selector means only the intent's action, data and categories
            // decide the target, so the URL cannot name a specific component directly; BROWSABLE
            // further limits matches to activities that accept web links.
            intent.setComponent(null);
            intent.setSelector(null);
            PackageManager pm = context.getPackageManager();
            ActivityInfo info = intent.resolveActivityInfo(pm, PackageManager.GET_META_DATA);
            if (info != null) {
                // When the resolved package is "android", the match is the system itself rather
                // than an app, so a fixed label replaces the application name.
                String message = "android".equals(info.packageName) ? "Android" : context.getString(MessageKeys.open_with_app, pm.getApplicationLabel(info.applicationInfo).toString());
                String openText = view.getContext().getString(MessageKeys.open);
                SnackbarBuilder.make(view.getContext(), message, openText).setDuration(5000L).setAction(v -> context.startActivity(intent)).show();
            }
        } catch (Exception ignore) {}
    }
    @Override
    public void onFormResubmission(final WebView webView, final Message dontResend, final Message resend) {
        ConfirmDialog.DialogBuilder builder = DownloadUtils.buildDialogConfig(activity);
        builder.title = activity.getString(MessageKeys.form_resubmit_title);
        builder.message = activity.getString(MessageKeys.form_resubmit_message);
        builder.positiveText = activity.getString(MessageKeys.confirm);
        builder.negativeText = activity.getString(MessageKeys.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                resend.sendToTarget();
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dontResend.sendToTarget();
            }
        };
        ConfirmDialog.show(activity, builder);
    }
    @Override
    public void onPageFinished(WebView webView, String url) {
        // Readability checking runs when either the global config or the user preference turns it
        // on, and never for data: pages.
        if (AppConfigHolder.getInstance().getConfig().readerModeEnabled || WebPrefs.getInstance().isDetectReadable()) {
            if (webView instanceof CustomWebView && !url.startsWith("data:")) {
                CustomWebView customWebView = (CustomWebView) webView;
                customWebView.getReaderModeManager().checkReaderable();
            }
        }
        // Page completion is forwarded to the listener as onLoadResource, not as a page-finished
        // event.
        if (webViewCallback != null) webViewCallback.onLoadResource(webView, url);
    }
    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // Starts SSL error grouping afresh for the new page.
        sslErrorDispatcher.reset();
        // The custom script is injected only into real pages; empty, data: and about: URLs are
        // skipped.
        if (webView instanceof CustomWebView && !TextUtils.isEmpty(url) && !url.startsWith("data:") && !url.startsWith("about:")) {
            CustomWebView custom = (CustomWebView) webView;
            custom.injectCustomScript();
        }
        if (AppConfigHolder.getInstance().getConfig().readerModeEnabled || WebPrefs.getInstance().isDetectReadable()) {
            if (webView instanceof CustomWebView && !url.startsWith("data:")) {
                CustomWebView customWebView = (CustomWebView) webView;
                customWebView.getReaderModeManager().onPageStarted(url);
            }
        }
        // Resets all per-page download state and reports a count of zero before the listener hears
        // about the new page.
        detectedFiles.clear();
        webViewCallback.onProgress(0);
        visibleFiles.clear();
        downloadPromptEnabled = true;
        if (webViewCallback != null) webViewCallback.onPageStarted(webView, url, favicon);
    }
    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Logged only in debug builds; the error always goes to the superclass and then to the
        // listener.
        if (Logger.DEBUG) Log.e("CustomWebViewClient", "onReceivedError->errorCode:" + errorCode + "\ndescription:" + description + "\nfailingUrl:" + failingUrl);
        super.onReceivedError(webView, errorCode, description, failingUrl);
        if (webViewCallback != null) webViewCallback.onReceivedError(webView, errorCode, description, failingUrl);
    }
    @Override
    @SuppressLint("InflateParams")
    public void onReceivedHttpAuthRequest(WebView webView, final HttpAuthHandler handler, String host, String realm) {
        // Builds a login dialog from an inflated layout; Login passes the entered username and
        // password to handler.proceed, Cancel calls handler.cancel.
        ConfirmDialog.DialogBuilder builder = DownloadUtils.buildDialogConfig(activity);
        builder.title = activity.getString(MessageKeys.security_title);
        View layout = activity.getLayoutInflater().inflate(LayoutIds.http_auth_dialog, null);
        builder.contentView = layout;
        final AppCompatEditText usernameView = layout.findViewById(DialogViewIds.username);
        final AppCompatEditText passwordView = builder.contentView.findViewById(DialogViewIds.password);
        ViewUtils.setBackground(usernameView, DownloadUtils.createStateDrawable(activity.getResources()));
        ViewUtils.setBackground(passwordView, DownloadUtils.createStateDrawable(activity.getResources()));
        // Masks the password as it is typed.
        passwordView.setTransformationMethod(new PasswordTransformationMethod());
        builder.positiveText = activity.getString(MessageKeys.login);
        builder.negativeText = activity.getString(MessageKeys.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String username = ClipboardHelper.getText(usernameView);
                String password = ClipboardHelper.getText(passwordView);
                handler.proceed(username, password);
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                handler.cancel();
            }
        };
        // The theme is applied to the inflated content before the dialog is shown, so the fields
        // match the current theme.
        ThemeManager.getInstance().applyTo(builder.contentView);
        ConfirmDialog.show(activity, builder);
    }
    @Override
    public void onReceivedSslError(final WebView webView, SslErrorHandler handler, final SslError error) {
        // Error kinds the user chose to ignore are accepted without asking
        if (error != null && error.getPrimaryError() >= 0 && BitFlags.hasFlag(WebPrefs.getInstance().getIgnoreSslError(), 1 << error.getPrimaryError())) {
            handler.proceed();
            return;
        }
        // Code 3 is SslError.SSL_UNTRUSTED; an untrusted certificate whose issuer name contains
        // both listed strings is refused outright, without a dialog.
        if (error != null && error.getCertificate() != null && error.getPrimaryError() == 3 && error.getCertificate().getIssuedBy() != null) {
            String issuer = error.getCertificate().getIssuedBy().getDName();
            if (!TextUtils.isEmpty(issuer) && issuer.contains("Russian Trusted Sub CA") && issuer.contains("The Ministry of Digital Development and Communications")) {
                handler.cancel();
                return;
            }
        }
        if (error != null) {
            String errorUrl = error.getUrl();
            String pageUrl = webView.getUrl();
            if (!TextUtils.isEmpty(errorUrl) && !TextUtils.isEmpty(pageUrl)) {
                try {
                    android.net.Uri errorUri = android.net.Uri.parse(errorUrl);
                    android.net.Uri pageUri = android.net.Uri.parse(pageUrl);
                    String errorHost = errorUri.getHost();
                    String pageHost = pageUri.getHost();
                    int primaryError = error.getPrimaryError();
                    // An error on a subresource from a host other than the page's is cancelled
                    // silently, unless the primary error is 2 (SslError.SSL_IDMISMATCH), which
                    // still goes on to the dialog. For example, a page on a.com loading a script
                    // from cdn.b.com with an expired certificate is just blocked.
                    if (!TextUtils.isEmpty(errorHost) && !TextUtils.isEmpty(pageHost) && !errorHost.equals(pageHost) && primaryError != 2) {
                        Logger.log("CustomWebViewClient", "跨域子资源 SSL 错误自动取消，避免频繁弹窗");
                        handler.cancel();
                        return;
                    }
                } catch (Exception ignore) {}
            }
        }
        // The grouping key is the host of the failing URL, then the host of the page URL, then
        // "unknown".
        String host = null;
        if (error != null && error.getUrl() != null) {
            try {
                android.net.Uri uri = android.net.Uri.parse(error.getUrl());
                host = uri.getHost();
            } catch (Exception ignore) {}
        }
        if (TextUtils.isEmpty(host)) host = webView.getUrl() != null ? android.net.Uri.parse(webView.getUrl()).getHost() : "unknown";
        final String sslHost = host;
        // Handlers for the same host wait on a single dialog
        if (sslErrorDispatcher.enqueue(sslHost, error, handler)) {
            Logger.log("CustomWebViewClient", "已有同组 handler 在等待时不重复弹窗");
            return;
        }
        ConfirmDialog.DialogBuilder builder = DownloadUtils.buildDialogConfig(activity);
        builder.title = activity.getString(MessageKeys.security_title);
        builder.message = activity.getString(MessageKeys.ssl_error_message);
        // The dialog cannot be dismissed without a choice, so every queued handler is always
        // resolved by one of the two buttons.
        builder.cancelable = false;
        builder.positiveText = activity.getString(MessageKeys.proceed);
        builder.negativeText = activity.getString(MessageKeys.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Resolves the handler that triggered the dialog and every handler queued for the
                // same host since then.
                sslErrorDispatcher.proceedAll(sslHost, error);
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sslErrorDispatcher.cancelAll(sslHost, error);
            }
        };
        ConfirmDialog.show(activity, builder);
    }
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // When the renderer dies and a listener exists, the cache is cleared (memory only, since
        // false is passed), the event is reported as error code 0, and true is returned to tell
        // WebView the app handled the crash; without a listener the superclass result decides.
        Logger.error("CustomWebViewClient", "onRenderProcessGone .... url:" + (view == null ? "" : view.getUrl()));
        if (webViewCallback != null) {
            String url = "about:blank";
            if (view != null) {
                url = view.getUrl();
                view.clearCache(false);
            }
            webViewCallback.onReceivedError(view, 0, "onRenderProcessGone", url);
            return true;
        }
        return super.onRenderProcessGone(view, detail);
    }
    @Override
    public void onScaleChanged(WebView webView, float oldScale, float newScale) {
        // Redraws only when the view is on screen; a hidden view redraws when it is shown again.
        if (webView.isShown()) webView.postInvalidate();
        super.onScaleChanged(webView, oldScale, newScale);
    }
    public void setDownloadPromptEnabled(boolean downloadPromptEnabled) { this.downloadPromptEnabled = downloadPromptEnabled; }
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (AppConfigHolder.getInstance().getConfig().adBlockEnabled) {
            // Every 30th intercepted request (30, 60, 90, ...) fetches marks for the page's params
            // URL when the user preference, which defaults to the config's default, is on. Each
            // non-empty mark is put into its template and the script is run in the page. The cast
            // assumes the view is a CustomWebView.
            int count = requestCounter.incrementAndGet();
            if (count != 0 && count % 30 == 0 && WebPrefs.getInstance().getBoolean("prisario_ad_block", AppConfigHolder.getInstance().getConfig().adBlockDefault)) {
                CustomWebView webView = (CustomWebView) view;
                if (webView != null && webView.getParamsUrl() != null) {
                    BackgroundExecutor.getSingleExecutor().execute(new AdMarkFetcher(webView.getParamsUrl(), new AdMarkFetcher.AdMarkListener() {
                        @Override
                        public void onResult(String adMark, String privateAdMark) {
                            if (!TextUtils.isEmpty(adMark)) {
                                Logger.log("AlexLog", "广告屏蔽 标记 = " + adMark);
                                webView.runScript(getAdBlockScriptTemplate().replace("PRISARIO_AD_MARK", adMark));
                            }
                            if (!TextUtils.isEmpty(privateAdMark)) {
                                Logger.log("AlexLog", "私有 广告屏蔽 标记 = " + privateAdMark);
                                webView.runScript(privateAdBlockScriptTemplate.replace("PRISARIO_AD_MARK", privateAdMark));
                            }
                        }
                    }));
                }
            }
        }
        // Detection runs for every request whether or not ad blocking is on; the superclass
        // returns null, so WebView always loads the resource itself.
        detectDownload(request.getUrl().toString());
        return super.shouldInterceptRequest(view, request);
    }
    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) { return super.shouldOverrideKeyEvent(view, event); }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Clears per-page download state before routing. A return of true means the WebView does
        // not load the URL; false lets it load normally.
        detectedFiles.clear();
        webViewCallback.onProgress(0);
        visibleFiles.clear();
        downloadPromptEnabled = true;
        if (url.startsWith("mailto:")) {
            handleMailto(view, url);
            return true;
        } else if (url.startsWith("tel:")) {
            dialPhoneNumber(url);
            return true;
        } else if (url.startsWith("about:blank")) {
            return true;
        } else if (url.startsWith("magnet:") || url.startsWith("intent://")) {
            if (url.startsWith("intent://www.google.com")) return true;
            else {
                openIntentUrl(view, url);
                return true;
            }
        } else if (url.startsWith("market://")) {
            // market: links open in the Play Store app when that works; otherwise the WebView is
            // left to load the URL.
            if (DownloadUtils.launchApp(activity, "com.android.vending", url)) return true;
            boolean result = super.shouldOverrideUrlLoading(view, url);
            if (Logger.DEBUG && !result) Log.e("CustomWebViewClient", "shouldOverrideUrlLoading false -->" + url);
            return false;
        } else if ((url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://") || url.startsWith("javascript://") || url.startsWith("inline://")) && !isExternalScheme(url)) {
            // The superclass call only feeds the debug log; web-style URLs always load inside the
            // WebView.
            boolean result = super.shouldOverrideUrlLoading(view, url);
            if (Logger.DEBUG && !result) Log.e("CustomWebViewClient", "shouldOverrideUrlLoading false -->" + url);
            return false;
        } else {
            // For any other scheme, an app that can view it is offered through a snackbar and the
            // WebView load is blocked; with no such app the URL is blocked too, except cid: URLs,
            // which the WebView is left to load.
            ResolveInfo resolveInfo = DownloadUtils.resolveViewActivity(packageManager, url);
            if (resolveInfo != null) {
                String message = String.format(view.getContext().getString(MessageKeys.open_with_app), resolveInfo.activityInfo.loadLabel(packageManager));
                String openText = view.getContext().getString(MessageKeys.open);
                SnackbarBuilder.make(view.getContext(), message, openText).setDuration(5000L).setAction(v -> DownloadUtils.openUri(activity, url)).show();
                return true;
            }
            if (!url.startsWith("cid:")) return true;
            boolean result = super.shouldOverrideUrlLoading(view, url);
            if (Logger.DEBUG && !result) Log.e("CustomWebViewClient", "shouldOverrideUrlLoading false -->" + url);
            return false;
        }
    }
}
