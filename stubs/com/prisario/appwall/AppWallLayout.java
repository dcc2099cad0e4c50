// Stands in for the app-wall item layout of the maker's app-wall (cross-promotion) library: a
// plain frame for one gift item's views; it shows no promotion by itself.
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame that holds one app-wall item's views.
 */
public class AppWallLayout extends FrameLayout {

    public AppWallLayout(Context context) {
        super(context);
    }

    public AppWallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
