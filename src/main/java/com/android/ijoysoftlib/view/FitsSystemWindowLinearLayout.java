/*
 * A LinearLayout that applies system window insets on every side but the top. The legacy
 * fitSystemWindows path and onApplyWindowInsets both zero the top inset before LinearLayout
 * handles them, so with fitsSystemWindows set the layout pads left, right and bottom and leaves
 * the status bar area unpadded.
 */
package com.android.ijoysoftlib.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FitsSystemWindowLinearLayout extends LinearLayout {
    public FitsSystemWindowLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) { // 只处理top
        // Changes the passed Rect in place; the other three sides reach the superclass untouched.
        insets.top = 0;
        return super.fitSystemWindows(insets);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Builds new insets with a zero top and the original left, right and bottom values.
        return super.onApplyWindowInsets(insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(), 0, insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom()));
    }

    public FitsSystemWindowLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
