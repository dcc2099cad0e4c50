/*
 * Clips a LinearLayout to an 8dp rounded outline and draws a stroke along that outline after the
 * children, so the stroke sits on top of both background and content. The stroke is skipped while
 * its width or its colour is 0. Colour 0 is the starting value, so nothing shows until
 * setStrokeColor gives a colour.
 */
package com.prisario.browser.view.roundcorners;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

/**
 * A LinearLayout with rounded corners (8dp): its background and children are clipped to the
 * rounded outline, and a stroke (1dp by default) is drawn along it over whatever background is
 * set.
 */
public class RoundLinearLayout extends LinearLayout {
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF strokeRect = new RectF();
    private final float radius;

    public RoundLinearLayout(Context context) {
        this(context, null);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        strokePaint.setColor(0);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
        setWillNotDraw(false);
    }

    /** Sets the stroke width in pixels; 0 draws no stroke. */
    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children draw first, so the stroke covers any child that reaches the edge.
        super.dispatchDraw(canvas);
        float half = strokePaint.getStrokeWidth() / 2f;
        // Colour 0 is transparent black, and the check avoids a pointless draw. A colour with zero
        // alpha but other bits set is still drawn, though it cannot be seen.
        if (half > 0 && strokePaint.getColor() != 0) {
            // Insetting by half the width keeps the centred stroke fully inside the clip; a 2px
            // stroke covers the outer 2px of each edge.
            strokeRect.set(half, half, getWidth() - half, getHeight() - half);
            canvas.drawRoundRect(strokeRect, radius, radius, strokePaint);
        }
    }
}
