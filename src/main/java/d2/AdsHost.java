/*
 * Implemented by screens; true from isAdsDisabled means no ad belongs on that screen.
 */
package d2;

/**
 * A screen that can hold ads; it says whether ads are turned off on it.
 */
public interface AdsHost {
    boolean isAdsDisabled();
}
