/*
 * Converts dp to raw pixels by multiplying by screen density, unrounded.
 */
package app.util;

import android.content.Context;

public class DisplayUtils {
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
