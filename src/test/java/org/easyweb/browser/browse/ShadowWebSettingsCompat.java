/*
 * A Robolectric shadow that replaces one androidx.webkit static call, so browser code that allows
 * algorithmic darkening can run on the host.
 */
package org.easyweb.browser.browse;

import android.webkit.WebSettings;

import androidx.webkit.WebSettingsCompat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in: Robolectric has no WebView APK, so androidx.webkit's WebView-APK calls throw even
 * though WebViewFeature reports the feature from the framework level. The darkening switch is a no-op here.
 */
@Implements(WebSettingsCompat.class)
public class ShadowWebSettingsCompat {
    /**
     * The empty body means the setting is simply dropped.
     */
    @Implementation
    protected static void setAlgorithmicDarkeningAllowed(WebSettings settings, boolean allowed) {
    }
}
