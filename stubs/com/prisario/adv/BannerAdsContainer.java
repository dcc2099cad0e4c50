// Stands in for the banner ad container of the maker's ads library: shows no ad.
package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import r9.OnViewSizeChangeListener;

/**
 * An empty container where a banner would go. It never loads an ad; the listener hears only the
 * size changes of the empty container itself.
 */
public class BannerAdsContainer extends FrameLayout {
    private OnViewSizeChangeListener onViewSizeChangeListener;

    public BannerAdsContainer(Context context) {
        super(context);
    }

    public BannerAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewSizeChangeListener(OnViewSizeChangeListener listener) {
        onViewSizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onViewSizeChangeListener != null) {
            onViewSizeChangeListener.onViewSizeChanged(w, h);
        }
    }
}
