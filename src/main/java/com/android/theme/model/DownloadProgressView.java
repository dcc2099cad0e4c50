/*
 * Round download indicator whose look is picked by an integer state: 0 draws a down arrow, 1 two
 * lines from the center, 2 a progress arc with percentage text, and 3 hides the view. Each visible
 * state first draws a full ring in the default color inside a square computed in onSizeChanged,
 * then its figure on top. Setters store a value and invalidate, and setState also toggles
 * visibility.
 */
package com.android.theme.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.utils.DensityUtils;

public class DownloadProgressView extends View {

    private RectF arcRect;
    private Paint strokePaint;
    private Paint textPaint;

    private float progress = 0;          // 百分比数据
    private int state = 0;               // 状态
    private int defaultColor = 0xccffffff;  // 默认颜色
    private int progressColor = 0xff40ff88; // 进度颜色
    private String progressText = "0%";

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The stroke width is 2 dp converted to pixels, and the round cap gives the ring, arc and
        // lines rounded ends.
        strokePaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2f));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(10);

        arcRect = new RectF();
    }

    /**
     * Draws a vertical shaft over the middle 40% of the height and two 10-pixel heads from its
     * lower tip. With height 100, the shaft runs from y 30 to 70 and the heads end at y 60, 10
     * pixels to either side.
     */
    private void drawDownArrow(Canvas canvas) {
        int length = 10;
        float w2 = getWidth() / 2;
        float h10 = getHeight() * 0.4f;
        float startY = (getHeight() + h10) / 2;
        canvas.drawLine(w2, (getHeight() - h10) / 2, w2, startY, strokePaint);
        startY -= length;
        canvas.drawLine(w2, startY + length, w2 - length, startY, strokePaint);
        canvas.drawLine(w2, startY + length, w2 + length, startY, strokePaint);
    }

    private void drawProgressArc(Canvas canvas) {
        strokePaint.setColor(progressColor);
        // The sweep starts at 270 degrees, the top, and runs clockwise by the progress fraction,
        // so progress 0.25 sweeps 90 degrees.
        canvas.drawArc(arcRect, 270f, 360f * progress, false, strokePaint);
        if (null != progressText) {
            textPaint.setColor(defaultColor);
            canvas.drawText(progressText,
                    getWidth() / 2,
                    DensityUtils.getBaselineY(textPaint, getHeight() / 2),
                    textPaint);
        }
    }

    private void drawRotatingLine(Canvas canvas) {
        float halfWidth = getWidth() / 2;
        float halfHeight = getHeight() / 2;
        float lineLength = getHeight() * 0.25f;
        canvas.drawLine(halfWidth, halfHeight, halfWidth, halfHeight - lineLength, strokePaint);
        // Saving and restoring confines the 115 degree rotation about the center to the second,
        // slightly longer line.
        canvas.save();
        float angle = 115.0f;
        canvas.rotate(angle, halfWidth, halfHeight);
        canvas.drawLine(halfWidth, halfHeight, halfWidth, halfHeight - getHeight() * 0.28f, strokePaint);
        canvas.restore();
    }

    public int getState() {
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // State 3 draws nothing, and setState has already made the view gone.
        if (3 == state) {
            return;
        }
        strokePaint.setColor(defaultColor);
        canvas.drawArc(arcRect, 270f, 360f, false, strokePaint);
        if (0 == state) {
            drawDownArrow(canvas);
        } else if (1 == state) {
            drawRotatingLine(canvas);
        } else if (2 == state) {
            drawProgressArc(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The box is the smaller of the padded width and height, centered in the full view. For w
        // 100, h 80 and no padding it is 80, giving the rect 10, 0, 90, 80.
        int boxSize = Math.min(
                w - getPaddingLeft() - getPaddingRight(),
                h - getPaddingTop() - getPaddingBottom());
        arcRect.set((w - boxSize) / 2,
                (h - boxSize) / 2,
                (w + boxSize) / 2,
                (h + boxSize) / 2);
    }

    public void setDefaultColor(int color) {
        defaultColor = color;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // Progress is a fraction and the text truncates, so 0.427 shows 42%.
        progressText = (int) (this.progress * 100f) + "%";
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setState(int state) {
        // Repeating the current state does nothing, so visibility is not reset and no redraw is
        // requested.
        if (this.state != state) {
            this.state = state;
            if (3 == state)
                setVisibility(View.GONE);
            else
                setVisibility(View.VISIBLE);
            invalidate();
        }
    }

    public void setTextSize(int size) {
        // Size is given in sp and converted with the display metrics, so it follows the user's
        // font scale.
        textPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        invalidate();
    }
}
