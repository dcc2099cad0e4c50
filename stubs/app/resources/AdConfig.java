// Stands in for the ads SDK's placement config (which ad placements, such as ADMOB_APP_OPEN or
// ADMOB_INTERSTITIAL_MAIN, are switched on): this build has no ads, so none is.
package app.resources;

/**
 * The ad placements that are switched on. No placement ever is.
 */
public final class AdConfig {
    private static final AdConfig INSTANCE = new AdConfig();

    private AdConfig() {
    }

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    /** Whether the named ad placement is switched on; always false. */
    public boolean isEnabled(String placement) {
        return false;
    }
}
