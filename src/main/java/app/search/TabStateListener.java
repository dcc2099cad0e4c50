package app.search;

import android.graphics.Bitmap;

/**
 * The home page as other screens reach it (through {@link WebViewManager#getListener()} or
 * {@code MainActivity.getHomePageLoader()}): its picture for the tab list, and reloading its items
 * after a change.
 *
 * <p>Not the same thing as {@code com.android.webviewlib.WebTabController.TabStateListener}, which
 * hears tab-count and back/forward changes.
 */
public interface TabStateListener {

    /** A picture of the home page for the tab list, or null when there is none. */
    Bitmap getSnapshot();

    /** The stored home-page items changed: show them again. */
    void onHomePageChanged();

    /** Sets the picked icon file of the home-page item being edited. */
    void setIconPath(String iconPath);

    /** Loads the home-page items. */
    void loadData();
}
