/*
 * Moves a WebView's custom fullscreen view into the activity's BridgeFullLayout and back.
 * enterFullscreen saves the requested orientation and system UI flags, switches to immersive mode,
 * adds the view and keeps the screen on. exitFullscreen removes the added views, restores the
 * saved state and tells the WebView, through its callback, that the custom view is hidden. A
 * fullscreen flag makes both calls no-ops when repeated. When the custom view contains a
 * VideoView, the helper listens for its completion and errors.
 */
package com.android.webviewlib;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import app.utils.Logger;
import app.utils.ToastUtil;

import app.webview.DialogViewIds;
import app.webview.MessageKeys;

import java.util.LinkedList;
import java.util.List;

/**
 * 控制WebView全屏的具体动作类
 */
public class VideoFullscreenHelper implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Shared by all instances, these params make the view fill the layout.
     */
    private final static FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
    );

    private final BridgeFullLayout fullscreenLayout;
    private final Activity activity;
    /**
     * Holds the views added to the layout in enterFullscreen, which are removed from the front on
     * exit.
     */
    private final List<View> addedViews = new LinkedList<>();

    private int savedSystemUiVisibility;
    private int savedOrientation = -1;

    private WebChromeClient.CustomViewCallback customViewCallback;
    private boolean fullscreen = false;
    private VideoView videoView;
    private MediaPlayer.OnCompletionListener completionListener;

    VideoFullscreenHelper(Activity activity) {
        this.activity = activity;
        fullscreenLayout = (BridgeFullLayout) activity.findViewById(DialogViewIds.web_view_video);
        if (fullscreenLayout == null) {
            Logger.log("DemoLog", "BridgeFullView\uff1aActivity\u4e2d\u6ca1\u6709\u627e\u5230id = web_view_video");
            // Throwing null raises a NullPointerException, so no helper is built when the activity
            // lacks the layout.
            throw null;
        }
    }

    /**
     * Depth-first search that returns the first VideoView in child order, or null when there is
     * none.
     */
    private VideoView findVideoView(View v) {
        if (v instanceof VideoView) {
            return (VideoView) v;
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            VideoView video;
            for (int i = 0, cnt = g.getChildCount(); i < cnt; i++) {
                video = findVideoView(g.getChildAt(i));
                if (null != video) {
                    return video;
                }
            }
        }
        return null;
    }

    /**
     * 开启全屏时使用
     *
     * @param view               当前显示视频的view
     * @param requestedOrientation 横屏或竖屏
     * @param callback           退出全屏时使用
     */
    public void enterFullscreen(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        // Ignored while already fullscreen, so a second call does not overwrite the saved
        // orientation and UI flags.
        if (null == fullscreenLayout || isFullscreen()) {
            return;
        }
        this.fullscreen = true;
        this.customViewCallback = callback;
        videoView = findVideoView(view);
        if (null != videoView) {
            videoView.setOnCompletionListener(this);
            videoView.setOnErrorListener(this);
        }
        this.savedOrientation = this.activity.getRequestedOrientation();
        if (savedOrientation != requestedOrientation) {
            // 设置做横竖屏控制
            this.activity.setRequestedOrientation(requestedOrientation);
        }
        // The current flags are saved before the immersive flags replace them, so exit can put
        // them back.
        savedSystemUiVisibility = fullscreenLayout.getSystemUiVisibility();
        fullscreenLayout.setBackgroundColor(Color.BLACK);
        fullscreenLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        // Adding through the layout also attaches its gesture overlay and applies the saved
        // brightness.
        fullscreenLayout.addView(view, fullScreenParams);
        this.addedViews.add(view);
        fullscreenLayout.setKeepScreenOn(true);
    }

    /**
     * 退出全屏时使用
     */
    public void exitFullscreen() {
        if (null == fullscreenLayout || !isFullscreen()) {
            return;
        }
        fullscreenLayout.setOnKeyListener(null);
        this.fullscreen = false;
        if (null != videoView) {
            videoView.setOnCompletionListener(null);
            videoView.setOnErrorListener(null);
        }
        this.completionListener = null;
        // Each removal goes through the layout, which also detaches the overlay and restores
        // brightness.
        while (!this.addedViews.isEmpty()) {
            this.fullscreenLayout.removeView(this.addedViews.remove(0));
        }
        this.fullscreenLayout.setSystemUiVisibility(savedSystemUiVisibility);
        if (
                Integer.MIN_VALUE != savedOrientation
                        && savedOrientation != this.activity.getRequestedOrientation()
        ) {
            this.activity.setRequestedOrientation(savedOrientation);
        }
        this.fullscreenLayout.setSystemUiVisibility(savedSystemUiVisibility);
        this.fullscreenLayout.setBackgroundColor(0);
        this.fullscreenLayout.setKeepScreenOn(false);
        // Exceptions from the callback are swallowed so cleanup finishes, and the callback is
        // cleared so it runs once per fullscreen session.
        if (null != this.customViewCallback) {
            try {
                this.customViewCallback.onCustomViewHidden();
            } catch (Exception ignore) {
            }
            this.customViewCallback = null;
        }
        this.activity.getWindow().getDecorView().requestFocus();
    }

    public boolean isFullscreen() {
        return this.fullscreen;
    }

    public void onPlaybackPrepared(boolean pipEnabled) {
    }

    /**
     * Forwards to the layout, which then passes touches through without gestures.
     */
    public void setTouchInterceptEnabled(boolean enabled) {
        if (null != fullscreenLayout) {
            this.fullscreenLayout.setInterceptEnable(enabled);
        }
    }

    /**
     * The activity entered or left picture-in-picture while the video is full screen: the
     * brightness and volume gestures are off in the small window.
     */
    public void onPictureInPictureChanged(boolean inPictureInPicture) {
        setTouchInterceptEnabled(inPictureInPicture);
    }

    public void setPictureInPictureEnabled(boolean enabled) {
        if (null != fullscreenLayout) {
            this.fullscreenLayout.setPictureInPictureEnabled(enabled);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (completionListener != null) {
            completionListener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so the player does not also report
        // completion.
        ToastUtil.show(activity, MessageKeys.video_play_error);
        return true;
    }
}
