/*
 * A WebChromeClient that connects a WebView to a host ChromeClient and to app dialogs. It forwards
 * progress, icons, titles, popup windows and file choosers to the host. It asks the user before
 * granting geolocation, camera or microphone access, and it runs video fullscreen through a
 * VideoFullscreenHelper. onProgressChanged caches the page URL in currentUrl, which is then reused
 * in the permission prompt texts and to pick fullscreen touch and picture-in-picture behaviour. A
 * media permission request goes through a confirm dialog, then either straight to a grant or
 * through an XXPermissions runtime request whose callback answers the stored pending request.
 */
package com.android.webviewlib;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.android.ijoysoftlib.base.BBaseActivity;
import com.hjq.permissions.permission.base.IPermission;

import com.hjq.permissions.permission.PermissionLists;
import dialog.ActivityGuard;
import dialog.ConfirmDialog;
import executor.BackgroundExecutor;
import app.files.DownloadUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import app.prefs.BookmarkManager;
import request.ReferrerConfig;
import theme.ThemeManager;
import app.utils.CollectionUtils;
import app.utils.Logger;
import app.webview.ChromeClient;
import app.webview.MessageKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * It is also a MediaPlayer completion listener, so the end of playback leaves fullscreen the same
 * way a WebView hide request does.
 */
public class CustomChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener {
    /**
     * Holds the request most recently given to onPermissionRequest, so permissionCallback can
     * answer it after the asynchronous runtime request. onPermissionRequestCanceled clears it only
     * when the same request is canceled.
     */
    private PermissionRequest pendingRequest;
    private final Activity activity;
    private final ChromeClient callback;
    /**
     * Last progress sent to the host, never below 10.
     */
    private int progress;
    /**
     * Refreshed on every progress event and null until the first one; used for prompt texts and
     * fullscreen settings.
     */
    private String currentUrl;

    /**
     * Non-null only while a custom view is shown; replaced on each onShowCustomView and set to
     * null in onHideCustomView.
     */
    private VideoFullscreenHelper fullscreenHelper;

    CustomChromeClient(Activity activity, ChromeClient callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Returns null when no video is in fullscreen.
     */
    public VideoFullscreenHelper getFullscreenHelper() {
        return fullscreenHelper;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return super.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (Logger.enabled) Log.e("CustomChromeClient", "getVideoLoadingProgressView");
        // A new small spinner is built on each call and shown while the video loads.
        return new ProgressBar(activity, null,
                android.R.attr.progressBarStyleSmall);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        this.onHideCustomView();
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Only popups opened by a user gesture that carry a result message are offered to the
        // host; everything else falls through to the default WebChromeClient handling.
        if (isUserGesture && callback != null && resultMsg != null) {
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            if (transport != null) {
                WebView container = callback.onCreateWindow(view);
                if (container != null) {
                    // Attaching the host's WebView to the transport and sending the message makes
                    // the popup load there; returning true tells the WebView that a window was
                    // created.
                    transport.setWebView(container);
                    resultMsg.sendToTarget();
                    return true;
                }
            }
        }
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Raises the quota to the estimated size plus the total already used, with no prompt. For
        // example, an estimate of 2 MB with 3 MB used gives 5 MB.
        quotaUpdater.updateQuota(estimatedSize + totalUsedQuota);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        ActivityGuard.release();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(
            String origin, GeolocationPermissions.Callback geoCallback
    ) {
        if (geoCallback != null) {
            BookmarkManager manager = BookmarkManager.getInstance();
            // The mode is stored per origin: -1 denies, 1 allows and 0 shows a dialog. Any other
            // value leaves the callback uninvoked. Passing true as the last argument asks the
            // WebView to retain the decision.
            int mode = manager.getMode(origin);
            Logger.log("TraceLog", "GeolocationPermissions url = " + origin + " mode = " + mode);
            if (mode == -1) {
                geoCallback.invoke(origin, false, true);
            } else if (mode == 0) {
                ConfirmDialog.DialogBuilder config = DownloadUtils.buildDialogConfig(activity);
                // The message is the quoted base URL of the origin followed by the localized
                // geolocation prompt.
                config.message = "\"" + DownloadUtils.getBaseUrl(origin) + "\" " + activity.getString(MessageKeys.geolocationPrompt);
                config.positiveText = activity.getString(MessageKeys.positiveButton);
                config.negativeText = activity.getString(MessageKeys.negativeButton);
                config.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        geoCallback.invoke(origin, true, true);
                        // Saving 1 here, or -1 in the negative branch, makes later requests from
                        // this origin skip the dialog.
                        BookmarkManager.getInstance().setMode(origin, 1);
                    }
                };
                config.negativeListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        geoCallback.invoke(origin, false, true);
                        BookmarkManager.getInstance().setMode(origin, -1);
                    }
                };
                ConfirmDialog.show(activity, config);
            } else if (mode == 1) {
                geoCallback.invoke(origin, true, true);
            }
        }
    }

    @Override
    public void onHideCustomView() {
        if (Logger.enabled) Log.e("CustomChromeClient", "onHideCustomView");
        // The null check makes repeated hide calls do nothing.
        if (fullscreenHelper != null) {
            fullscreenHelper.exitFullscreen();
            fullscreenHelper = null;
        }
    }

    /**
     * Ignores the granted and denied lists and rechecks the real OS state for each resource the
     * pending request asked for. Only video and audio capture count. It grants the granted subset,
     * or denies when nothing is left. When the request reports no resources at all, it neither
     * grants nor denies.
     */
    private final OnPermissionCallback permissionCallback = new OnPermissionCallback() {
        @Override
        public void onResult(List<IPermission> granted, List<IPermission> denied) {
            if (pendingRequest != null) {
                String[] requestedResources = pendingRequest.getResources();
                List<String> grantedResourcesFinal = new ArrayList<>();
                if (requestedResources != null) {
                    for (String requestedResource : requestedResources) {
                        if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(requestedResource) && XXPermissions.isGrantedPermission(activity, PermissionLists.getCameraPermission())) {
                            grantedResourcesFinal.add(requestedResource);
                        } else if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(requestedResource) && XXPermissions.isGrantedPermission(activity, PermissionLists.getRecordAudioPermission())) {
                            grantedResourcesFinal.add(requestedResource);
                        }
                    }
                    if (!CollectionUtils.isEmpty(grantedResourcesFinal)) {
                        pendingRequest.grant(grantedResourcesFinal.toArray(new String[0]));
                    } else {
                        pendingRequest.deny();
                    }
                }
            }
        }
    };

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        pendingRequest = request;
        final String[] requestedResources = request.getResources();
        List<IPermission> permissions = new ArrayList<>();
        boolean requestedVideo = false;
        boolean requestedAudio = false;
        // Only video and audio capture map to OS permissions. Any other resource adds nothing, and
        // a request holding no capture resource is denied at once in the else branch.
        for (String requestedResource : requestedResources) {
            if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(requestedResource)) {
                permissions.add(PermissionLists.getCameraPermission());
                requestedVideo = true;
            } else if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(requestedResource)) {
                permissions.add(PermissionLists.getRecordAudioPermission());
                requestedAudio = true;
            }
        }

        if (!permissions.isEmpty()) {
            // Counts the requested OS permissions that are already granted. For example, if camera
            // and microphone are requested and only the camera is granted, count is 1 of 2, so
            // allGranted is false.
            int count = 0;
            boolean grantedVideo = false, grantedAudio = false;
            for (IPermission permission : permissions) {
                if (Manifest.permission.CAMERA.equals(permission.getPermissionName()) && permission.isGrantedPermission(activity)) {
                    count++;
                    grantedVideo = true;
                } else if (Manifest.permission.RECORD_AUDIO.equals(permission.getPermissionName()) && permission.isGrantedPermission(activity)) {
                    count++;
                    grantedAudio = true;
                }
            }
            final boolean allGranted = count == permissions.size();
            ConfirmDialog.DialogBuilder config = DownloadUtils.buildDialogConfig(activity);
            // When everything is granted, the message names every requested device. Otherwise it
            // names what is missing: both missing gives the combined text, a missing microphone
            // gives the microphone text, and any other case gives the camera text.
            if (allGranted) {
                if (requestedVideo && requestedAudio) {
                    config.message = activity.getString(MessageKeys.cameraAndMicrophonePrompt, currentUrl);
                } else if (requestedAudio) {
                    config.message = activity.getString(MessageKeys.microphonePrompt, currentUrl);
                } else {
                    config.message = activity.getString(MessageKeys.cameraPrompt, currentUrl);
                }
            } else if (requestedVideo && !grantedVideo && requestedAudio && !grantedAudio) {
                config.message = activity.getString(MessageKeys.cameraAndMicrophonePrompt, currentUrl);
            } else if (requestedAudio && !grantedAudio) {
                config.message = activity.getString(MessageKeys.microphonePrompt, currentUrl);
            } else {
                config.message = activity.getString(MessageKeys.cameraPrompt, currentUrl);
            }
            // Index 0 marks the positive button and index 1 the negative one. Each flag is set
            // before dismiss() runs, because the dismiss listener uses the flags to deny only when
            // the dialog closes without a button. This way the request is answered once.
            final boolean[] handled = new boolean[2];
            config.positiveText = activity.getString(MessageKeys.positiveButton);
            config.negativeText = activity.getString(MessageKeys.negativeButton);
            config.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    handled[0] = true;
                    dialogInterface.dismiss();
                    // The OS already allows everything asked for, so the camera and microphone
                    // resources are granted without a runtime request.
                    if (allGranted) {
                        // Only capture resources are granted; any other resource in the request is
                        // left out.
                        List<String> captureResources = new ArrayList<>();
                        for (String resource : requestedResources) {
                            if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource) || PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                                captureResources.add(resource);
                            }
                        }
                        request.grant(captureResources.toArray(new String[0]));
                        return;
                    }
                    if (activity instanceof BBaseActivity) {
                        ((BBaseActivity) activity).ignoreNextAppOpen(true);
                    }
                    // The runtime result reaches permissionCallback, which answers through
                    // pendingRequest rather than through the request captured here.
                    XXPermissions.with(activity)
                            .permissions(permissions)
                            .description(new ReferrerConfig(currentUrl))
                            .request(permissionCallback);
                }
            };
            config.negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    handled[1] = true;
                    dialogInterface.dismiss();
                    // 通知 WebView 拒絕請求
                    request.deny();
                }
            };
            config.dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (!handled[0] && !handled[1]) {
                        request.deny();
                    }
                }
            };
            // The theme is applied to the dialog view before it is shown.
            ThemeManager.getInstance().applyTo(config.view);
            ConfirmDialog.show(activity, config);
        } else {
            request.deny();
        }
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        // A cancel for some other request leaves the current pending request in place.
        if (pendingRequest != null && pendingRequest.equals(request)) {
            pendingRequest = null;
        }
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // currentUrl therefore holds the URL as of the latest progress event, not necessarily the
        // one present when a later prompt is shown.
        currentUrl = view.getUrl();
        // Clamps the value, so 3 becomes 10 and 60 stays 60. The host never sees progress below
        // 10.
        this.progress = Math.max(progress, 10);
        if (callback != null) {
            callback.onProgressChanged(view, this.progress);
        }
        if (Logger.enabled) Log.e("CustomWebViewClient", "onProgressChanged:" + this.progress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        if (callback != null) {
            callback.onReceivedIcon(view, icon);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        try {
            String url = view.getUrl();

            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                // 标题开头已包含在 URL 开头中时不提交标题
                int url_length = url.length();
                int title_length = title.length();
                // Compares the title against the URL using up to the first 31 characters of each,
                // since min(length, 32) - 1 is the end index. If the title prefix appears in the
                // URL prefix, the title is dropped. A 24-character URL gives 23 characters. A
                // one-character title gives an empty prefix, which every URL contains, so it is
                // never forwarded.
                if (!url.substring(0, Math.min(url_length, 32) - 1).contains(title.substring(0, Math.min(title_length, 32) - 1))) {
                    if (callback != null) {
                        callback.onReceivedTitle(view, title);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the check is logged, and the title is not forwarded.
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        if (callback != null) {
            // The host receives the touch icon URL here, not the page URL.
            callback.onPageUrlChanged(view, url);
        }
        // The page URL is read before the background task starts, because the WebView is read on
        // the thread running this callback, not on the executor.
        String baseUrl = view.getUrl();
        BackgroundExecutor.execute(() -> {
            // The same icon URL is stored both as the touch icon and as the icon URL for the page.
            BookmarkManager.getInstance().saveTouchIcon(baseUrl, url);
            BookmarkManager.getInstance().saveIconUrl(baseUrl, url);
        });
    }


    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback customViewCallback) {
        if (Logger.enabled) {
            Log.e(
                    "CustomChromeClient", "onShowCustomView:" + view.getClass().getName()
            );
            Log.e(
                    "CustomChromeClient", "onShowCustomView requestedOrientation:" +
                            requestedOrientation
            );
        }

        // Leaves any earlier fullscreen before a new helper replaces it.
        if (fullscreenHelper != null) {
            fullscreenHelper.exitFullscreen();
        }

        fullscreenHelper = new VideoFullscreenHelper(activity);
        if (currentUrl == null) {
            fullscreenHelper.setTouchInterceptEnabled(true);
            fullscreenHelper.setPictureInPictureEnabled(false);
        } else {
            String lowerUrl = currentUrl.toLowerCase();
            fullscreenHelper.setTouchInterceptEnabled(lowerUrl.contains(".youtube.com"));
            fullscreenHelper.setPictureInPictureEnabled(!lowerUrl.contains(".youtube.com"));
        }
        // requestedOrientation is only logged; fullscreen always uses sensor landscape.
        fullscreenHelper.enterFullscreen(view, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, customViewCallback);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // The two-argument overload delegates with sensor landscape, which the three-argument
        // version uses anyway.
        onShowCustomView(view, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, callback);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The host is asked first. If it is absent or declines, the default WebChromeClient
        // handling decides.
        return (callback != null && callback.onShowFileChooser(filePathCallback, fileChooserParams))
                || super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
}
