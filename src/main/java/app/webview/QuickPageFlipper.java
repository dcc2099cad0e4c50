/*
 * Shows a pair of previous and next buttons over a parent ViewGroup and turns taps into
 * FlipListener calls. The enabled flag and placement come from WebPrefs, falling back to app
 * config values. Position 2 adds the buttons vertically centred with default horizontal gravity,
 * position 3 at the end edge, and any other value adds nothing. A long press starts a FlipHandler
 * loop that repeats the flip every 300 ms until the finger lifts or the touch is cancelled. The
 * view is inflated once and reused across show and hide.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import app.utils.ViewUtils;

import app.prefs.WebPrefs;

import config.AppConfigHolder;

import java.lang.ref.WeakReference;

/**
 * 快速翻页
 */

public class QuickPageFlipper implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    /**
     * Message what 0 drives repeated next flips and what 1 repeated previous flips.
     */
    public final Handler handler;
    private boolean enabled;
    /**
     * Placement code read from prefs; show acts only on 2 and 3.
     */
    private int position;

    private ViewGroup parent;
    private View container;
    private FlipListener listener;

    public QuickPageFlipper(ViewGroup parent) {
        this.parent = parent;
        this.handler = new FlipHandler(this);

        readPreferences();
    }

    @SuppressLint("InflateParams")
    private View createView() {
        // Built once, so later calls return the same view with its listeners already attached.
        if (container == null) {
            // Inflated with no root, so the layout params come from the addView calls in show, not
            // from the layout's root.
            container = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.quickPageFlipper, null);
            AppCompatImageView nextButton = container.findViewById(DialogViewIds.nextButton);
            AppCompatImageView previousButton = container.findViewById(DialogViewIds.previousButton);

            ViewUtils.applyTouchFeedback(nextButton);
            ViewUtils.applyTouchFeedback(previousButton);

            nextButton.setOnClickListener(this);
            nextButton.setOnLongClickListener(this);
            nextButton.setOnTouchListener(this);

            previousButton.setOnClickListener(this);
            previousButton.setOnLongClickListener(this);
            previousButton.setOnTouchListener(this);
        }
        return container;
    }

    private void readPreferences() {
        this.enabled = WebPrefs.getInstance().getBoolean(
              "prisario_quick_page_flip_enable", AppConfigHolder.getInstance().getConfig().quickPageFlipEnabled);

        this.position = WebPrefs.getInstance().getInt(
              "prisario_quick_page_flip_index", AppConfigHolder.getInstance().getConfig().quickPageFlipIndex);
    }

    public void show() {
        // Adds only while detached, so repeated show calls never try to add a view that already
        // has a parent.
        if (container == null || container.getParent() == null) {
            if (position == 2) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_VERTICAL;
                parent.addView(createView(), lp);
            } else if (position == 3) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                parent.addView(createView(), lp);
            }
        }
    }

    /**
     * Hiding before showing re-adds the view with fresh layout params, so a changed position takes
     * effect; a disabled flipper just stays hidden.
     */
    public void refresh() {
        readPreferences();
        hide();
        if (enabled) {
            show();
        }
    }

    public void hide() {
        // Calling hide on a flipper that was never shown does nothing.
        if (container != null && container.getParent() != null) {
            parent.removeView(container);
        }
    }

    public void setListener(FlipListener flipListener) {
        listener = flipListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == DialogViewIds.nextButton) {
            if (listener != null) {
                listener.onNext();
            }
        } else if (id == DialogViewIds.previousButton) {
            if (listener != null) {
                listener.onPrevious();
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();

        // Returning true consumes the long press, so no click fires on release; the first flip is
        // posted at once.
        if (id == DialogViewIds.nextButton) {
            handler.sendEmptyMessage(0);
            return true;
        } else if (id == DialogViewIds.previousButton) {
            handler.sendEmptyMessage(1);
            return true;
        }

        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Lifting or cancelling the touch removes pending repeat messages, which ends a long-press
        // loop.
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            handler.removeMessages(0);
            handler.removeMessages(1);
        }

        // Calling the view's own onTouchEvent and returning its result keeps click, long-click and
        // pressed-state handling working even though this listener sees every event first.
        return v.onTouchEvent(event);
    }

    public interface FlipListener {
        // 看上一页
        void onPrevious();

        // 看下一页
        void onNext();
    }

    // 长按连续翻页的执行者
    private static class FlipHandler extends Handler {
        /**
         * Held weakly so queued delayed messages don't keep the flipper alive; once it is
         * collected, handleMessage returns and the loop stops.
         */
        private final WeakReference<QuickPageFlipper> ref;

        FlipHandler(QuickPageFlipper reference) {
            this.ref = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            QuickPageFlipper flipper = ref.get();
            if (flipper == null) {
                return;
            }

            if (msg.what == 0) {
                if (flipper.listener != null) {
                    flipper.listener.onNext();
                }

                // Reschedules itself every 300 ms, so a held button flips about three pages per
                // second until onTouch removes message 0.
                flipper.handler.sendEmptyMessageDelayed(0, 300L);
            } else if (msg.what == 1) {
                if (flipper.listener != null) {
                    flipper.listener.onPrevious();
                }

                flipper.handler.sendEmptyMessageDelayed(1, 300L);
            }
        }
    }
}
