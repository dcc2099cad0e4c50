package utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;

/**
 * Rounded backgrounds for buttons and labels.
 */
public final class BackgroundUtils {

    private BackgroundUtils() {
    }

    /**
     * A rounded rectangle in {@code color} with a ripple in {@code rippleColor} when touched; a
     * radius larger than half the height draws a pill.
     */
    public static Drawable createRoundRipple(int color, int rippleColor, float radius) {
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), createRoundRect(radius, color), null);
    }

    /** A rounded rectangle filled with the colour. */
    public static Drawable createRoundRect(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }
}
