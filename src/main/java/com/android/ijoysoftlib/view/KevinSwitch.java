/*
 * A SwitchCompat that draws itself as one bitmap: the checked image, or the unchecked image, or
 * the night unchecked image when night mode is on. All three bitmaps are decoded and scaled once
 * during construction. The view always measures 36 dp by 36 dp, and in right-to-left layouts the
 * drawing is mirrored horizontally. setChecked and setNight trigger a redraw.
 */
package com.android.ijoysoftlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import app.utils.DensityUtils;
import app.utils.ReceiverRegistrar;

import u2.Drawables;

public class KevinSwitch extends SwitchCompat {
    private Bitmap checkedBitmap, uncheckedBitmap, nightBitmap;
    private Paint paint;
    /**
     * Fixed view size in pixels, 36 dp each; height is also used to centre the bitmaps vertically.
     */
    private int width, height;
    private boolean night = false;
    /**
     * Read once in init, so a later change of layout direction is not picked up.
     */
    private boolean isRtl;

    public KevinSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        width = DensityUtils.dp2px(getContext(), 36);
        height = DensityUtils.dp2px(getContext(), 36);
        checkedBitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), Drawables.switchChecked));
        uncheckedBitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), Drawables.switchUnchecked));
        nightBitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), Drawables.switchUncheckedNight));
        paint = new Paint();
        paint.setAntiAlias(true);
        isRtl = ReceiverRegistrar.isRtl(getContext());
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Scales both axes by the same factor, the target width divided by the bitmap width, which
     * keeps the aspect ratio. For example, a 72 x 40 bitmap with a 108 px target (36 dp at density
     * 3) gets factor 1.5 and becomes 108 x 60.
     */
    public Bitmap scaleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int targetWidth = this.width;
        float scale = (float) targetWidth / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isRtl) {
            canvas.save();
            // Flips the x axis around the canvas centre, so the left-anchored bitmap lands on the
            // mirrored side.
            canvas.scale(-1.f, 1.f, canvas.getWidth() / 2.f, canvas.getHeight() / 2.f);
            if (isChecked()) {
                // Drawn at x = 0 and centred vertically; a 60 px bitmap in a 108 px view is drawn
                // at y = (108 - 60) / 2 = 24.
                canvas.drawBitmap(checkedBitmap, 0, (height - checkedBitmap.getHeight()) / 2f, paint);
            } else {
                if (night) {
                    canvas.drawBitmap(nightBitmap, 0, (height - nightBitmap.getHeight()) / 2f, paint);
                } else {
                    canvas.drawBitmap(uncheckedBitmap, 0, (height - uncheckedBitmap.getHeight()) / 2f, paint);
                }
            }
            canvas.restore();
        } else {
            if (isChecked()) {
                canvas.drawBitmap(checkedBitmap, 0, (height - checkedBitmap.getHeight()) / 2f, paint);
            } else {
                if (night) {
                    canvas.drawBitmap(nightBitmap, 0, (height - nightBitmap.getHeight()) / 2f, paint);
                } else {
                    canvas.drawBitmap(uncheckedBitmap, 0, (height - uncheckedBitmap.getHeight()) / 2f, paint);
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, so the switch keeps its fixed size whatever layout
        // constraints apply.
        setMeasuredDimension(width, height);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Forces a redraw so the bitmap matches the new checked state.
        invalidate();
    }

    public void setNight(boolean night) {
        this.night = night;
        // Only the unchecked state uses the night bitmap; a checked switch looks the same in both
        // modes.
        invalidate();
    }

    public KevinSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
