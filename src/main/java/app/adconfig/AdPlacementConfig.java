/*
 * Immutable value holder for one placement's settings: five fields set once in the constructor and
 * read through getters, with no checks or conversions.
 */
package app.adconfig;

/**
 * The settings of one ad placement (such as ADMOB_BANNER) in a config answer; AdPrefs stores them
 * under keys built from the position.
 */
public class AdPlacementConfig {
    private final String position;
    private final int mainInterval;
    private final int extraInterval;
    private final int interstitialFlags;
    /**
     * Kept as the raw string; splitting it into ids is left to the code that reads it.
     */
    private final String bannerIds;

    /**
     * @param bannerIds the app ids the banner is on for, separated by any non-digits ("12,34")
     */
    public AdPlacementConfig(String position, int mainInterval, int extraInterval, int interstitialFlags, String bannerIds) {
        this.position = position;
        this.mainInterval = mainInterval;
        this.extraInterval = extraInterval;
        this.interstitialFlags = interstitialFlags;
        this.bannerIds = bannerIds;
    }

    public String getPosition() {
        return position;
    }

    public int getMainInterval() {
        return mainInterval;
    }

    public int getExtraInterval() {
        return extraInterval;
    }

    public int getInterstitialFlags() {
        return interstitialFlags;
    }

    public String getBannerIds() {
        return bannerIds;
    }
}
