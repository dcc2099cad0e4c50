/*
 * Forwards touches that the container itself receives to a proxy view, moved into that view's
 * coordinates. A ViewGroup calls onTouchEvent only when no child took the touch, so only touches
 * outside the children, such as those on the pager's side margins, are passed on. Without a proxy,
 * the FrameLayout behaves as usual.
 */
package com.prisario.browser.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a narrow pager whose neighbouring pages show at its sides: touches on the sides, outside
 * the pager, are handed to the pager so that the whole width swipes.
 */
public class ThemeViewPagerContainer extends FrameLayout {

    private View touchProxyView;

    public ThemeViewPagerContainer(Context context) {
        super(context);
    }

    public ThemeViewPagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchProxyView(View view) {
        this.touchProxyView = view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchProxyView == null) {
            return super.onTouchEvent(event);
        }
        // A copy is shifted so the caller's event keeps its own coordinates, and the copy is
        // recycled after dispatch. Example: with the proxy's left edge at 40, a touch at x 10
        // reaches the proxy as x -30.
        MotionEvent copy = MotionEvent.obtain(event);
        copy.offsetLocation(-touchProxyView.getLeft(), -touchProxyView.getTop());
        boolean handled = touchProxyView.dispatchTouchEvent(copy);
        copy.recycle();
        return handled;
    }
}
