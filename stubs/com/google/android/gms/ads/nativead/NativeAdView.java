// Stands in for AdMob's native ad view (play-services-ads-api, not served): a plain empty layout.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view a native ad is shown in. No ad is ever shown.
 */
public class NativeAdView extends FrameLayout {
    /**
     * Unlike AdMob's class, this stub has no setNativeAd or asset-view setters.
     */
    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
