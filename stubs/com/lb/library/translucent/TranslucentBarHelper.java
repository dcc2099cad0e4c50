// Stands in for the maker's translucent-bar layouts (com.lb.library.translucent): shared part.
package com.lb.library.translucent;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.WindowInsets;

/**
 * Pads a layout at the bottom by the navigation bar height (when allowed) and paints that strip
 * in the navigation bar colour, so content drawn behind a translucent navigation bar stays
 * visible.
 */
final class TranslucentBarHelper {
    private final View view;
    private final Paint paint = new Paint();
    private boolean allowNavigationBarPadding = true;
    private int navigationBarColor;
    private int navigationBarHeight;
    private final int basePaddingBottom;

    TranslucentBarHelper(View view) {
        this.view = view;
        this.basePaddingBottom = view.getPaddingBottom();
        view.setWillNotDraw(false);
    }

    void setAllowNavigationBarPadding(boolean allow) {
        if (allowNavigationBarPadding != allow) {
            allowNavigationBarPadding = allow;
            updatePadding();
        }
    }

    void setNavigationBarColor(int color) {
        navigationBarColor = color;
        view.invalidate();
    }

    WindowInsets onApplyWindowInsets(WindowInsets insets) {
        navigationBarHeight = insets.getSystemWindowInsetBottom();
        updatePadding();
        return insets;
    }

    private void updatePadding() {
        int bottom = basePaddingBottom + (allowNavigationBarPadding ? navigationBarHeight : 0);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
    }

    void draw(Canvas canvas) {
        if (allowNavigationBarPadding && navigationBarHeight > 0 && navigationBarColor != 0) {
            paint.setColor(navigationBarColor);
            canvas.drawRect(0, view.getHeight() - navigationBarHeight, view.getWidth(), view.getHeight(), paint);
        }
    }
}
