/*
 * Draws three concentric rings that grow from the centre and fade as they grow, driven by a
 * repeating 1.5s linear animator that moves phase from 0 to 1. Each ring is offset from the next
 * by a third of a cycle, so one is always starting. startScanAnimation replaces any running
 * animator. stopScanAnimation, which also runs on detach, cancels it and redraws a still frame.
 */
package com.prisario.browser.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The "scanning" picture of the Wi-Fi speed test: rings that grow from the centre and fade out,
 * over and over, while the animation runs.
 */
public class WifiScanAnimationView extends View {
    private static final int RINGS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public WifiScanAnimationView(Context context) {
        this(context, null);
    }

    public WifiScanAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f * getResources().getDisplayMetrics().density);
        paint.setColor(0xff2196f3);
    }

    public void startScanAnimation() {
        // Stopping first keeps two animators from both writing phase when start is called twice.
        stopScanAnimation();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopScanAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // With phase at 0, the still frame shows rings at 0, 1/3 and 2/3 of the radius, whatever
        // frame the cancel fell on.
        phase = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScanAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius leaves room for the stroke, so the largest ring stays inside the view; a view
        // too small for that draws nothing.
        float max = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
        if (max <= 0) {
            return;
        }
        for (int i = 0; i < RINGS; i++) {
            // Example: phase 0.5 gives ring positions 0.5, 0.833 and 0.167. Alpha falls as the
            // radius grows, so the ring at 0.833 gets alpha 42.
            float t = (phase + (float) i / RINGS) % 1f;
            paint.setAlpha((int) (255 * (1f - t)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * t, paint);
        }
    }
}
