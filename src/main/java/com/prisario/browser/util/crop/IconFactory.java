/*
 * Static drawing only. createTextIcon asks getIconSize for the side length, fills a rounded
 * square, then draws the text centred on it. Nothing is cached, so every call allocates a new
 * bitmap.
 */
package com.prisario.browser.util.crop;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * Draws the icons the app makes itself, for pages that have no usable favicon.
 */
public class IconFactory {

    private IconFactory() {
    }

    /**
     * A square launcher-size bitmap: a rounded square in {@code backgroundColor} with {@code text}
     * (usually one letter) centred on it in {@code textColor}.
     */
    public static Bitmap createTextIcon(Context context, int backgroundColor, String text, int textColor) {
        int size = getIconSize(context);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        background.setColor(backgroundColor);
        // The corner radius is a fifth of the side: 38.4 px on a 192 px icon.
        float radius = size / 5f;
        canvas.drawRoundRect(new RectF(0, 0, size, size), radius, radius, background);

        // Null or empty text gives just the coloured square.
        if (text != null && !text.isEmpty()) {
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(textColor);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            // The text is half the side tall: 96 px on a 192 px icon.
            textPaint.setTextSize(size / 2f);
            textPaint.setTextAlign(Paint.Align.CENTER);
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            // drawText's y is the baseline. Subtracting the bounds' exact centre, which is
            // negative above the baseline, moves the glyphs' own centre onto the middle: bounds
            // from top -70 to bottom 0 give a centre of -35, so the baseline sits at 96 + 35 =
            // 131.
            canvas.drawText(text, size / 2f, size / 2f - bounds.exactCenterY(), textPaint);
        }
        return bitmap;
    }

    private static int getIconSize(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or a non-positive size falls back to 48 dp in pixels, for example 144
        // at density 3.
        int size = manager != null ? manager.getLauncherLargeIconSize() : 0;
        if (size <= 0) {
            size = Math.round(48 * context.getResources().getDisplayMetrics().density);
        }
        return size;
    }
}
