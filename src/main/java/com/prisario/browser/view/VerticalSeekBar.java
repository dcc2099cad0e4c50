/*
 * Shows a standard seek bar upright by swapping width and height wherever the superclass measures
 * or sizes, and by rotating the canvas a quarter turn when drawing. Touch is handled here rather
 * than by the superclass: the finger's y position is mapped to a progress value, and setProgress
 * stores it and re-runs the swapped size pass. Only changes made this way reach the extra
 * listener.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar standing upright: 0 at the top, the maximum at the bottom. Moves the user makes by
 * dragging are reported to the {@link OnSeekBarChangeExtraListener}; progress set in code is not.
 */
public class VerticalSeekBar extends AppCompatSeekBar {
    private OnSeekBarChangeExtraListener extraListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSeekBarChangeExtraListener(OnSeekBarChangeExtraListener listener) {
        this.extraListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass lays out its track for a horizontal bar, so it is given the height as its
        // width; this is what lets the rotated drawing fill the view.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The bar is measured as horizontal with the specs swapped, then the result is swapped
        // back. A bar measured 200 wide by 40 high therefore reports 40 wide by 200 high.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Drawn as a horizontal bar turned a quarter clockwise, so its start is at the top.
        canvas.rotate(90);
        // The rotation alone leaves the drawing to the left of the view; shifting by minus the
        // width in the rotated frame moves it back inside the bounds.
        canvas.translate(0, -getWidth());
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The horizontal drawing works on swapped sizes; this keeps the thumb in step.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The parent is asked not to intercept while the finger is down and is released on
                // up, so a scrolling parent cannot take over a vertical drag.
                getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
                int range = getHeight() - getPaddingTop() - getPaddingBottom();
                float y = Math.max(0, Math.min(range, event.getY() - getPaddingTop()));
                // y is clamped to the track, so progress stays within 0 to max. Example: max 100,
                // range 200px and y 50 give 25. A zero range yields 0 instead of a division by
                // zero.
                int progress = range > 0 ? Math.round(getMax() * y / range) : 0;
                if (progress != getProgress()) {
                    setProgress(progress);
                    if (extraListener != null) {
                        extraListener.onProgressChanged(this, progress);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return false;
        }
    }

    /** Told of each progress change the user makes by dragging. */
    public interface OnSeekBarChangeExtraListener {
        void onProgressChanged(VerticalSeekBar seekBar, int progress);
    }
}
