/*
 * Converts dp to pixels with the display density, and derives line height and a vertically centred
 * baseline from the paint's font metrics.
 */
package app.utils;

import android.content.Context;
import android.graphics.Paint;

/**
 * Conversions from dp to pixels and text metrics.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    /** dp to pixels, rounded to the nearest pixel. */
    public static int dp2px(Context context, float dp) {
        // For example, density 2.75 and 10 dp give 27.5, which rounds to 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Height of a line of the paint's text. */
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The ascent is negative, so subtracting it adds the space above the baseline to the space
        // below.
        return fm.descent - fm.ascent;
    }

    /** Baseline that centres the paint's text vertically on centerY. */
    public static float getBaselineY(Paint paint, float centerY) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // With ascent -30, descent 8 and centerY 100, the result is 100 - (-22 / 2) = 111, so the
        // glyph box is centred on 100.
        return centerY - (fm.ascent + fm.descent) / 2f;
    }
}
