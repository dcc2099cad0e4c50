// Stands in for the maker's view library class com.prisario.music.view.square.CornerFrameLayout:
// a FrameLayout whose content is clipped to rounded corners, radii given per corner.
package com.prisario.music.view.square;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CornerFrameLayout extends FrameLayout {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float[] radii;

    public CornerFrameLayout(Context context) {
        super(context);
    }

    public CornerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CornerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Radii of the corners: 4 values (top-left, top-right, bottom-right, bottom-left) or the 8
     * x/y values of {@link Path#addRoundRect(RectF, float[], Path.Direction)}; null clips nothing.
     */
    public void setRadiusArray(float[] radii) {
        if (radii != null && radii.length == 4) {
            radii = new float[]{radii[0], radii[0], radii[1], radii[1], radii[2], radii[2], radii[3], radii[3]};
        }
        this.radii = radii;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (radii == null || radii.length != 8) {
            super.dispatchDraw(canvas);
            return;
        }
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
