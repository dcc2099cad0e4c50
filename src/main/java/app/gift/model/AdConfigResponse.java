/*
 * Holds one config answer's ad placements and gift timing values, filled once in the constructor.
 * Afterwards only the getters read them; AdPrefs and GiftPrefs pull the parts each keeps.
 */
package app.gift.model;

import java.util.ArrayList;
import java.util.List;

import app.adconfig.AdPlacementConfig;

/**
 * The ad and gift settings a config answer carries: the placements (read by AdPrefs.applyConfig)
 * and the gift refresh intervals (read by GiftPrefs.saveConfig). A negative gift dialog interval
 * count means "keep the stored one".
 */
public class AdConfigResponse {
    private final List<AdPlacementConfig> placements = new ArrayList<>();
    private final int giftDialogIntervalCount;
    private final int maxClickCount;
    private final long interval;
    private final long subInterval;

    /**
     * @param interval    milliseconds between full gift list refreshes
     * @param subInterval milliseconds between the shorter gift checks
     */
    public AdConfigResponse(List<AdPlacementConfig> placements, int giftDialogIntervalCount, int maxClickCount,
                            long interval, long subInterval) {
        // A null list leaves the placements empty rather than failing. The given list's entries
        // are copied, so later changes to the caller's list do not show here.
        if (placements != null) {
            this.placements.addAll(placements);
        }
        this.giftDialogIntervalCount = giftDialogIntervalCount;
        this.maxClickCount = maxClickCount;
        this.interval = interval;
        this.subInterval = subInterval;
    }

    /**
     * The internal list itself, not a copy; changes made through it change this response.
     */
    public List<AdPlacementConfig> getPlacements() {
        return placements;
    }

    public int getGiftDialogIntervalCount() {
        return giftDialogIntervalCount;
    }

    public int getMaxClickCount() {
        return maxClickCount;
    }

    public long getInterval() {
        return interval;
    }

    public long getSubInterval() {
        return subInterval;
    }
}
