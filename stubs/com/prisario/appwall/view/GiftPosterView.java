// Stands in for the poster view of the maker's app-wall (cross-promotion) library: a plain image
// view for a gift's poster.
package com.prisario.appwall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a gift's poster.
 */
public class GiftPosterView extends ImageView {

    public GiftPosterView(Context context) {
        super(context);
    }

    public GiftPosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
