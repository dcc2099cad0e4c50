package u2;

import org.easyweb.browser.R;

/**
 * Ids of the views the activity base looks up in a screen's layout.
 */
public final class ViewIds {
    /** Spacer sized to the status bar height. */
    public static final int statusBarSpace = R.id.status_bar_space;
    /** The screen's top bar, hidden and shown by setTopBarVisibility. */
    public static final int topBar = R.id.top_bar;
    /** Spacer kept at the banner's height. */
    public static final int bannerSpace = R.id.banner_space;
    /** The banner ad container. */
    public static final int bannerContainer = R.id.banner_container;
    /** The content view that takes the fits-system-windows flag. */
    public static final int contentLayout = R.id.content_layout;
    /** The full-screen dialog's close button and its translucent frame. */
    public static final int CLOSE_BUTTON = R.id.close_button;
    public static final int TRANSLUCENT_LAYOUT = R.id.translucent_layout;

    private ViewIds() {
    }
}
