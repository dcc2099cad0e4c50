/*
 * Fullscreen video container that lays a gesture overlay over the video it hosts. Adding a child
 * also attaches the overlay, applies the saved brightness and reads the current music volume.
 * Removing a child detaches the overlay and restores brightness from the callback or the system
 * setting. While the overlay is shown, vertical drags on the left half of the screen change window
 * brightness and drags on the right half change music volume, with a percentage that fades out on
 * release. The picture-in-picture button's visibility and an intercept flag that turns off the
 * gestures and brightness changes are set from outside.
 */
package com.android.webviewlib;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import config.AppConfigHolder;

import app.files.PictureInPictureUtil;

import app.prefs.WebPrefs;

import app.utils.DimensionUtils;

import app.webview.Completion;
import app.webview.DialogViewIds;
import app.webview.DrawableIds;
import app.webview.LayoutIds;

/**
 * 控制webview全屏界面
 */
public class BridgeFullLayout extends FrameLayout implements View.OnClickListener {

    private final AppCompatImageView brightnessIcon;
    private final View controlsOverlay;
    private final FrameLayout.LayoutParams overlayParams;
    private final View overlayView;
    private final TextView percentText;
    private final View pipButton;

    /**
     * Set once a drag passes the vertical threshold and kept until the next touch down, so the
     * drag keeps adjusting even if it later turns sideways.
     */
    private boolean scrolling;
    /**
     * Pixels of vertical drag per one percent of brightness or volume, equal to 0.6% of the screen
     * height; a 2000-pixel screen gives 12.
     */
    private int pixelsPerPercent;
    private int screenWidth;
    private boolean interceptEnabled = false;
    private boolean overlayShown = false;
    private boolean pictureInPicture = false;
    private BrightnessCallback brightnessCallback;
    private ValueAnimator fadeAnimator;

    /**
     * Brightness and volume are both kept as 0 to 100 percentages, and the start values snapshot
     * them at touch down so that a drag is measured from there.
     */
    private int brightness;
    private int startBrightness;

    private int volume;
    private int startVolume;

    private final int maxVolume;

    private float touchStartX;
    private float touchStartY;

    private final AudioManager audioManager;

    public BridgeFullLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BridgeFullLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        screenWidth = DimensionUtils.getScreenWidth(context);
        float percent;
        float height;
        percent = 0.6f;
        height = DimensionUtils.getScreenHeight(context);
        pixelsPerPercent = (int) (height * percent / 100f);

        // The overlay is inflated without a parent and attached on the first addView.
        overlayView = View.inflate(context, LayoutIds.bridge_full_controls, null);
        overlayParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pipButton = overlayView.findViewById(DialogViewIds.pip_button);
        pipButton.setOnClickListener(this);
        controlsOverlay = overlayView.findViewById(DialogViewIds.controls_overlay);
        brightnessIcon = controlsOverlay.findViewById(DialogViewIds.controls_icon);
        percentText = controlsOverlay.findViewById(DialogViewIds.controls_text);

    }

    /**
     * One animator is created lazily and reused, and a running fade is cancelled before it
     * restarts. Both end and cancel hide the controls and reset alpha to 1, so the next drag shows
     * them opaque.
     */
    private void fadeOutOverlay() {
        if (null != fadeAnimator && fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
        }
        if (null == fadeAnimator) {
            fadeAnimator = ValueAnimator.ofFloat(1f, 0f);
            fadeAnimator.setDuration(300);
            fadeAnimator.setInterpolator(new LinearInterpolator());
            fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    controlsOverlay.setAlpha((float) animation.getAnimatedValue());
                }
            });
            fadeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {
                    controlsOverlay.setAlpha(1f);
                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    controlsOverlay.setVisibility(GONE);
                    controlsOverlay.setAlpha(1f);
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {
                    controlsOverlay.setVisibility(GONE);
                    controlsOverlay.setAlpha(1f);
                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {

                }
            });
        }
        fadeAnimator.start();
    }

    /**
     * -1 maps to the window's no-override value, so the system brightness applies. Any other value
     * is a percentage, so 40 becomes 0.4. Nothing changes while touch interception is on or when
     * the context is not an activity.
     */
    private void setBrightness(float value) {
        if (interceptEnabled) {
            return;
        }
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            float target;
            if (-1f == value) {
                target = -1f;
            } else {
                target = value / 100f;
            }
            layoutParams.screenBrightness = target;
            activity.getWindow().setAttributes(layoutParams);
        }
    }

    @SuppressLint("SetTextI18n")
    private void setBrightnessOrVolume(MotionEvent event) {
        if (touchStartX <= screenWidth / 2f) {
            // The cast applies before the division, so the dragged pixels are divided as integers.
            // With 12 pixels per percent, dragging up 125 pixels from 50 gives 50 + 10 = 60;
            // dragging down lowers the value, and the result is clamped to 0 to 100.
            brightness = startBrightness + (int) (touchStartY - event.getY()) / pixelsPerPercent;
            brightness = Math.max(0, Math.min(100, brightness));
            percentText.setText(brightness + "%");
            setBrightness(brightness);

        } else {
            volume = startVolume + (int) (touchStartY - event.getY()) / pixelsPerPercent;
            volume = Math.max(0, Math.min(100, volume));
            percentText.setText(volume + "%");
            // The percentage is scaled to the stream's steps and truncated, so 50% of a maximum of
            // 15 sets step 7. Flag 0 shows no system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    (int) (volume / 100f * maxVolume), 0);
        }
    }

    /**
     * The button shows only when picture-in-picture is enabled, the background playback setting is
     * PLAYBACK_AUTO and the argument is false.
     */
    private void setPictureInPictureVisible(boolean paused) {
        if (pictureInPicture) {
            if (WebPrefs.getInstance().getBackgroundPlaybackValue() == WebPrefs.PLAYBACK_AUTO) {
                pipButton.setVisibility(paused ? GONE : VISIBLE);
            } else {
                pipButton.setVisibility(GONE);
            }
        } else {
            pipButton.setVisibility(GONE);
        }
    }

    /**
     * Calling addView here re-enters this method with the overlay. The overlay then already has a
     * parent, so the recursion stops and the overlay sits above the video. The remaining setup
     * runs for both calls.
     */
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        if (null == overlayView.getParent()) {
            addView(overlayView, overlayParams);
        }
        this.overlayShown = true;
        brightness = AppConfigHolder.getInstance().getConfig().brightness;
        // Converts the current music volume to a percentage; step 5 of 15 gives 33.
        volume = (int) ((float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / this.maxVolume * 100f);
        setBrightness(brightness);
        setPictureInPictureVisible(PictureInPictureUtil.isInPictureInPictureMode(getContext()));
    }

    public void setPictureInPictureEnabled(boolean enabled) {
        this.pictureInPicture = enabled;
        setPictureInPictureVisible(PictureInPictureUtil.isInPictureInPictureMode(getContext()));
    }

    public void updatePictureInPictureVisible(boolean paused) {
        setPictureInPictureVisible(paused);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With interception on, touches go straight to the children and the overlay never reacts.
        if (interceptEnabled) {
            return super.dispatchTouchEvent(ev);
        }
        if (overlayShown) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch stops any fade, which hides the controls, and snapshots the
                    // position and values. The icon is chosen by which half of the screen was
                    // touched.
                    if (null != fadeAnimator && fadeAnimator.isRunning()) {
                        fadeAnimator.cancel();
                    }
                    scrolling = false;
                    touchStartX = ev.getX();
                    touchStartY = ev.getY();
                    startBrightness = brightness;
                    startVolume = volume;
                    if (touchStartX <= (screenWidth / 2f)) {
                        brightnessIcon.setImageResource(DrawableIds.ic_brightness);
                    } else {
                        brightnessIcon.setImageResource(DrawableIds.ic_volume);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float difX = Math.abs(touchStartX - ev.getX());
                    float difY = Math.abs(touchStartY - ev.getY());
                    // A drag counts only after 10 pixels of vertical travel that also exceeds the
                    // horizontal travel.
                    if (difY >= 10f && difY > difX) {
                        // 说明为第一次进入滑动事件，需要进行显示控制界面的操作
                        controlsOverlay.setVisibility(VISIBLE);
                        scrolling = true;
                    }
                    if (scrolling) {
                        setBrightnessOrVolume(ev);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The fade runs on every release, and the final position is applied once more.
                    // Only a brightness drag is saved to the config, since volume lives in the
                    // audio stream.
                    fadeOutOverlay();
                    performClick();
                    if (scrolling) {
                        setBrightnessOrVolume(ev);
                        if (touchStartX <= (screenWidth / 2f)) {
                            AppConfigHolder.getInstance().getConfig().brightness = brightness;
                        }
                    }
                    break;
            }
        }
        // Every event, handled or not, still reaches the children.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Unless background playback is off, children are always told the window is visible, so hiding
     * the window does not reach the video.
     */
    public void dispatchWindowVisibilityChanged(int visibility) {
        // 如果后台播放未关闭，那么其VISIBILITY一直为VISIBLE，阻止系统暂停
        if (WebPrefs.getInstance().getBackgroundPlaybackValue() != WebPrefs.PLAYBACK_OFF) {
            super.dispatchWindowVisibilityChanged(VISIBLE);
        } else {
            super.dispatchWindowVisibilityChanged(visibility);
        }
    }


    @Override
    public void onClick(View v) {
        // The hosting context is notified only if it implements Completion.
        if (v.getId() == DialogViewIds.pip_button) {
            Context context = getContext();
            if (context instanceof Completion) {
                ((Completion) context).onComplete();
            }
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the fade so it does not keep animating the overlay after detachment.
        if (null != fadeAnimator && fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
        }
    }

    public boolean performClick() {
        return super.performClick();
    }

    /**
     * As with addView, the nested call removes the overlay and re-enters once. Brightness then
     * returns to the callback's value, or to the system setting when no callback is set.
     */
    public void removeView(View view) {
        super.removeView(view);
        if (null != overlayView.getParent()) {
            removeView(overlayView);
        }
        setBrightness(null == brightnessCallback ? -1f : brightnessCallback.getBrightness());
        this.overlayShown = false;
    }

    /**
     * Passing false reapplies the current brightness, while passing true leaves the window
     * brightness as it is.
     */
    public void setInterceptEnable(boolean interceptEnable) {
        this.interceptEnabled = interceptEnable;
        setBrightness(brightness);
    }

    public void setOnBrightnessCallback(BrightnessCallback callback) {
        this.brightnessCallback = callback;
    }

    public interface BrightnessCallback {
        float getBrightness();
    }
}
