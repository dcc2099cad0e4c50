/*
 * Draws a row of circleCount horizontal segments with round caps, centred in the view, with the
 * segment at selectedPosition in the selected colour. The setters store the new value and request
 * a redraw.
 */
package com.android.ijoysoftlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.utils.DensityUtils;

public class PagerIndicator extends View {
    private int selectedColor = Color.WHITE;
    private int unselectedColor = 0x66FFFFFF;
    private int selectedPosition;
    private int circleCount = 1;

    private Paint paint;
    private int circleDiameter;
    private int circleSpacing;

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each segment is 28 dp long with a 10 dp gap between segments; the 3 dp stroke with round
        // caps gives each segment rounded ends.
        circleDiameter = DensityUtils.dp2px(context, 28);
        circleSpacing = DensityUtils.dp2px(context, 10);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(DensityUtils.dp2px(context, 3));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * For example, 3 segments at density 1 give 3 * 28 + 2 * 10 = 104 px.
     */
    private int getCircleWidth() {
        return circleCount * circleDiameter + (circleCount - 1) * circleSpacing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centres the row horizontally; the segments are drawn along the view's vertical centre
        // line.
        int left = (getWidth() - getCircleWidth()) / 2;
        int top = getHeight() / 2;
        for (int i = 0; i < circleCount; i++) {
            // A selectedPosition outside 0 to circleCount - 1 leaves every segment in the
            // unselected colour.
            if (i == selectedPosition) {
                paint.setColor(selectedColor);
            } else {
                paint.setColor(unselectedColor);
            }
            int x = left + i * (circleDiameter + circleSpacing);
            canvas.drawLine(x, top, x + circleDiameter, top, paint);
        }
    }

    public void setCircleCount(int count) {
        this.circleCount = count;
        // postInvalidate allows these setters to be called from threads other than the UI thread.
        postInvalidate();
    }

    public void setSelectPosition(int selectPosition) {
        this.selectedPosition = selectPosition;
        postInvalidate();
    }
}
