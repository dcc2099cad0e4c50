// Stands in for the ads library's display gate, which counts the ads shown and holds them back
// after the user rated the app. This build shows no ads, so there is nothing to count or hold back.
package app.adconfig;

/**
 * When ads may show. No ad ever shows here.
 */
public final class AdDisplayManager {

    private AdDisplayManager() {
    }

    /** The user rated the app; would hold back the ads shown for rating. Nothing to do. */
    public static void onRated() {
    }

    /** A new placement config arrived; would restart the display counts. Nothing to do. */
    public static void reset() {
    }
}
