package u2;

import org.easyweb.browser.R;

/**
 * Ids of the views the activity base and the gift classes look up in their layouts.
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

    /** Gift dialogs (gift_dialog*, gift_poster_dialog*): content area, icon, title, description,
     * close and action buttons, poster. */
    public static final int giftContent = R.id.gift_content;
    public static final int dialogIcon = R.id.dialog_icon;
    public static final int dialogTitle = R.id.dialog_title;
    public static final int dialogDescription = R.id.dialog_description;
    public static final int dialogClose = R.id.dialog_close;
    public static final int dialogAction = R.id.dialog_action;
    public static final int dialogPoster = R.id.dialog_poster;
    /** Gift prompts (gift_helper, gift_poster_helper). */
    public static final int helperIcon = R.id.helper_icon;
    public static final int helperTitle = R.id.helper_title;
    public static final int helperDescription = R.id.helper_description;
    public static final int helperClose = R.id.helper_close;
    public static final int helperAction = R.id.helper_action;
    public static final int helperPoster = R.id.helper_poster;
    /** One app-wall gift item. */
    public static final int giftIcon = R.id.gift_icon;
    public static final int giftTitle = R.id.gift_title;
    public static final int giftDesc = R.id.gift_desc;
    public static final int giftBadge = R.id.gift_badge;

    private ViewIds() {
    }
}
