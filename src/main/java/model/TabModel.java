/*
 * Keeps two tab lists for one page, the full set and the shown subset, and returns both by
 * reference so callers change them in place. getPendingTabs returns the same object as
 * getDisplayTabs, so a change through one shows through the other. removeTab keeps the two lists
 * in step when a tab closes.
 */
package model;

import java.util.ArrayList;

import tab.BrowserTab;

/**
 * The tabs of one tab-manager page (normal or private). {@link #getDisplayTabs()} holds every tab
 * of the page; {@link #getTabs()} holds the ones shown, which a tab search narrows. The adapter and
 * the deck read {@link #getTabs()} directly, so both lists are changed in place.
 */
public class TabModel {
    private final ArrayList<BrowserTab> tabs = new ArrayList<>();
    private final ArrayList<BrowserTab> displayTabs = new ArrayList<>();

    /** The tabs shown (the search result, or every tab of the page when there is no search). */
    public ArrayList<BrowserTab> getTabs() {
        return tabs;
    }

    /** Every tab of the page, whatever the search. */
    public ArrayList<BrowserTab> getDisplayTabs() {
        return displayTabs;
    }

    /** The tabs still open on the page: the same list as {@link #getDisplayTabs()}. */
    public ArrayList<BrowserTab> getPendingTabs() {
        return displayTabs;
    }

    /** Takes a closed tab out of both lists. */
    public void removeTab(BrowserTab tab) {
        // Both removes are needed: removing the tab only from the shown list would leave it in
        // getDisplayTabs and getPendingTabs. Removing a tab that is not in a list leaves that list
        // unchanged.
        tabs.remove(tab);
        displayTabs.remove(tab);
    }
}
