// Stands in for the app-open ad helper of the maker's ads library: shows no ad.
package com.prisario.adv;

/**
 * App-open ad state of one screen. No ad is ever shown; a pending "ignore once" is used up by the
 * next resume, as it would be by a skipped ad.
 */
public class AppOpenHelper {
    private boolean ignoreOnce;

    public void setIgnoreOnce(boolean ignore) {
        ignoreOnce = ignore;
    }

    /**
     * The screen resumed; allowed says whether an ad could show over it. None is shown.
     */
    public void onResume(boolean allowed) {
        ignoreOnce = false;
    }
}
