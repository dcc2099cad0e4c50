/*
 * Builds colour values and GradientDrawable backgrounds. setAlphaComponent feeds blend, and the
 * single-colour rounded rectangle is the base that the stroked and pressed-state variants build
 * on. Every call returns a new drawable, so callers can change one without touching another.
 */
package app.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Colour arithmetic and the plain rounded backgrounds built from colours.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /** The colour with its alpha replaced (0..255). */
    public static int setAlphaComponent(int color, int alpha) {
        // The alpha is masked to 8 bits before shifting, so 300 becomes 44. Replacing the alpha of
        // 0x80FF0000 with 0x40 gives 0x40FF0000.
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    /** A rounded rectangle filled with the colour. */
    public static Drawable createRoundedDrawable(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    /** A rounded rectangle filled with the colour and outlined with a stroke. */
    public static Drawable createRoundedDrawable(float radius, int strokeWidth, int color, int strokeColor) {
        // The cast holds because the one-colour overload always returns a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) createRoundedDrawable(radius, color);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * A rounded background in {@code color} that, while pressed, shows {@code pressedOverlay}
     * laid over that colour.
     */
    public static Drawable createRoundRectDrawable(int color, int pressedOverlay, float radius) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed entry must be added before the empty-state entry, because a
        // StateListDrawable uses the first entry that matches and an empty state set matches
        // everything.
        drawable.addState(new int[]{android.R.attr.state_pressed},
                createRoundedDrawable(radius, androidx.core.graphics.ColorUtils.compositeColors(pressedOverlay, color)));
        drawable.addState(new int[]{}, createRoundedDrawable(radius, color));
        return drawable;
    }

    /**
     * {@code overlay} laid over {@code color}, the overlay's own alpha scaled by
     * {@code weight / 1000} (1000 lays it on as it is, 0 leaves {@code color} unchanged).
     */
    public static int blend(int color, int overlay, float weight) {
        // The weight is clamped to 0..1000 before scaling, so 1500 acts as 1000 and a negative
        // weight as 0.
        float w = Math.max(0f, Math.min(1000f, weight)) / 1000f;
        // The overlay's own alpha is scaled. For example, overlay alpha 128 with weight 500 gives
        // w 0.5 and alpha 64, which is then composited over color.
        int alpha = Math.round(((overlay >>> 24) & 0xFF) * w);
        return androidx.core.graphics.ColorUtils.compositeColors(setAlphaComponent(overlay, alpha), color);
    }
}
