/*
 * Notifies a listener of each gesture whose first touch falls outside a target view, then
 * dispatches the event normally, so the listener only observes and never consumes. Only
 * ACTION_DOWN is checked, which gives one call per gesture. The target's bounds come from its
 * global visible rect, compared against the raw screen coordinates of the touch.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A container that reports every touch that starts outside a target view, before the touch goes on
 * to its children as usual.
 */
public class TouchView extends FrameLayout {
    private final Rect targetRect = new Rect();
    private View target;
    private TouchListener listener;

    public TouchView(Context context) {
        super(context);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Reports the touches that start outside target (all touches when target is null). */
    public void setTouchListener(View target, TouchListener listener) {
        this.target = target;
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listener != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A hidden target, or one with no visible area, counts as absent, so every touch is
            // reported. Raw coordinates are used because the visible rect is in screen terms.
            boolean inTarget = target != null && target.isShown() && target.getGlobalVisibleRect(targetRect)
                    && targetRect.contains((int) ev.getRawX(), (int) ev.getRawY());
            if (!inTarget) {
                listener.onTouch(this, ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface TouchListener {
        void onTouch(View v, MotionEvent ev);
    }
}
