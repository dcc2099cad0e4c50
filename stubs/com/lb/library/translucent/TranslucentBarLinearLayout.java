// Stands in for the maker's translucent-bar layouts (com.lb.library.translucent).
package com.lb.library.translucent;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.WindowInsets;

import android.widget.LinearLayout;

/**
 * A LinearLayout padded at the bottom by the navigation bar height, the strip painted in the
 * navigation bar colour.
 */
public class TranslucentBarLinearLayout extends LinearLayout {
    private final TranslucentBarHelper helper;

    public TranslucentBarLinearLayout(Context context) {
        this(context, null);
    }

    public TranslucentBarLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new TranslucentBarHelper(this);
    }

    public void setAllowNavigationBarPadding(boolean allow) {
        helper.setAllowNavigationBarPadding(allow);
    }

    public void setNavigationBarColor(int color) {
        helper.setNavigationBarColor(color);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        return super.onApplyWindowInsets(helper.onApplyWindowInsets(insets));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        helper.draw(canvas);
    }
}
