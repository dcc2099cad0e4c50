/*
 * Holds the rotation state of one gift slot: start index, shows so far and the show limit, all set
 * by the constructor and changed through setters. The default methods ignore the slot id, so every
 * new item starts at index 0 with no shows and a limit of 3.
 */
package app.gift.model;

/**
 * How one gift slot (a widget that shows gifts in turn, such as a home tile or a prompt) rotates
 * through the gifts: where it starts, how often the current gift has shown, and how often one may
 * show before the next takes its place. GiftPrefs keeps these per slot id.
 */
public class GiftConfigItem {
    /** Shows of one gift before the slot moves on, when no config set it. */
    private static final int DEFAULT_SHOW_LIMIT = 3;

    /**
     * Position in the gift list where the slot's rotation begins.
     */
    private int startIndex;
    /**
     * Shows of the current gift, compared against showLimit.
     */
    private int showCount;
    private int showLimit;

    public GiftConfigItem(String widgetId) {
        startIndex = defaultStartIndex(widgetId);
        showCount = defaultShowCount(widgetId);
        showLimit = defaultShowLimit(widgetId);
    }

    public static int defaultStartIndex(String widgetId) {
        return 0;
    }

    public static int defaultShowCount(String widgetId) {
        return 0;
    }

    public static int defaultShowLimit(String widgetId) {
        return DEFAULT_SHOW_LIMIT;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public int getShowLimit() {
        return showLimit;
    }

    /**
     * Any value is accepted; no range is checked here.
     */
    public void setShowLimit(int showLimit) {
        this.showLimit = showLimit;
    }
}
