/*
 * onDraw paints the round background first, then lets the text view draw its text on top; the
 * constructor centres the gravity so the text lands in the middle of the shape.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A small count badge on a menu item (the number of resources found on the page): its text drawn
 * centred on a filled round background.
 */
public class AppWallCountView extends AppCompatTextView {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AppWallCountView(Context context) {
        this(context, null);
    }

    public AppWallCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        backgroundPaint.setColor(0xFFF44336);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Because the radius never exceeds half the width, left always works out to 0 and the
        // shape spans the full width: 60 by 40 gives a pill with radius 20, and 40 by 60 gives a
        // circle from top 10 to bottom 50.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float left = getWidth() / 2f - Math.max(radius, getWidth() / 2f);
        float right = getWidth() - left;
        canvas.drawRoundRect(left, getHeight() / 2f - radius, right, getHeight() / 2f + radius, radius, radius, backgroundPaint);
        // Called last, so the text is drawn over the background.
        super.onDraw(canvas);
    }
}
