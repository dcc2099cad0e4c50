package com.prisario.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round control of a download row: a ring with the part done as an arc, and in its middle
 * what a tap does. State 1 waiting (ring only), 2 loading (arc and pause bars), 3 paused (arc and
 * a play triangle), 4 error (a retry triangle in red), 5 finished (nothing).
 */
public class DownloadProgress extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final Path path = new Path();
    private int state;
    private float progress;

    public DownloadProgress(Context context) {
        this(context, null);
    }

    public DownloadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 2 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(0x33808080);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFF1E88E5);
        iconPaint.setStyle(Paint.Style.FILL);
        iconPaint.setColor(0xFF808080);
    }

    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
            invalidate();
        }
    }

    /** The part done, 0 to 1. */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == 5) {
            return;
        }
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = size / 2f - ringPaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, radius, ringPaint);
        if (state == 2 || state == 3) {
            arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            canvas.drawArc(arcRect, -90f, 360f * progress, false, arcPaint);
        }
        float icon = radius * 0.45f;
        if (state == 2) {
            float bar = icon * 0.35f;
            canvas.drawRect(cx - icon * 0.6f, cy - icon * 0.7f, cx - icon * 0.6f + bar, cy + icon * 0.7f, iconPaint);
            canvas.drawRect(cx + icon * 0.6f - bar, cy - icon * 0.7f, cx + icon * 0.6f, cy + icon * 0.7f, iconPaint);
        } else if (state == 3 || state == 4) {
            iconPaint.setColor(state == 4 ? 0xFFDE2424 : 0xFF808080);
            path.reset();
            path.moveTo(cx - icon * 0.5f, cy - icon * 0.7f);
            path.lineTo(cx + icon * 0.7f, cy);
            path.lineTo(cx - icon * 0.5f, cy + icon * 0.7f);
            path.close();
            canvas.drawPath(path, iconPaint);
            iconPaint.setColor(0xFF808080);
        }
    }
}
