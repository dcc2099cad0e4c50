// Stands in for the native ad container of the maker's ads library: shows no ad.
package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * An empty container where a native ad would go. No ad is loaded, so the listener is never told
 * of an ad view.
 */
public class NativeAdsContainer extends FrameLayout {
    private OnNativeViewChangedListener onNativeViewChangedListener;

    public NativeAdsContainer(Context context) {
        super(context);
    }

    public NativeAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnNativeViewChangedListener(OnNativeViewChangedListener listener) {
        onNativeViewChangedListener = listener;
    }

    public interface OnNativeViewChangedListener {
        /** nativeAdView is null when no ad is shown. */
        void onNativeViewChanged(NativeAdView nativeAdView);
    }
}
