/*
 * Gives a FrameLayout a rounded background with a stroke and clips its content to the same 8dp
 * corners. A single GradientDrawable holds the radius, fill and stroke, and every setter changes
 * it in place. The outline provider together with clipToOutline clips the children to the rounded
 * shape.
 */
package com.prisario.browser.view.roundcorners;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * A FrameLayout with rounded corners (8dp) whose background is a fill colour with a stroke; its
 * children are clipped to the rounded outline.
 */
public class RoundFrameLayout extends FrameLayout {
    private final GradientDrawable background = new GradientDrawable();
    private final float radius;
    private int strokeWidth;
    private int strokeColor;

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        background.setCornerRadius(radius);
        background.setColor(0);
        // The drawable is installed once. Later colour changes go through setBackgroundColor,
        // which is overridden below to recolour it in place instead of replacing it.
        super.setBackground(background);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }

    /** Sets the fill colour inside the stroke. */
    @Override
    public void setBackgroundColor(int color) {
        // Only the fill changes; the stroke is kept.
        background.setColor(color);
    }

    /** Sets the stroke width in pixels; 0 draws no stroke. */
    public void setStrokeWidth(float width) {
        // Width and colour are both stored because setStroke takes them together. The rounding
        // means a width of 1.4 draws 1px.
        strokeWidth = Math.round(width);
        background.setStroke(strokeWidth, strokeColor);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        background.setStroke(strokeWidth, strokeColor);
    }
}
