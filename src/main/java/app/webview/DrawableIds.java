/*
 * Keeps drawable ids that several screens share under named constants, with no state and no
 * behaviour.
 */
package app.webview;

import org.easyweb.browser.R;

/**
 * The drawables that the download, dialog, gift and full-screen video classes show.
 */
public final class DrawableIds {
    /** Small icon of the download notifications. */
    public static final int notificationIcon = R.drawable.download_notification_icon;
    /** Dialog header icon in night and day mode. */
    public static final int iconNight = R.drawable.dialog_icon_night;
    /**
     * Day variant of the dialog header icon; callers choose between this and iconNight by the
     * current mode.
     */
    public static final int iconDay = R.drawable.dialog_icon_day;
    /** Input field underline, tinted by state (focused or not). */
    public static final int stateIcon = R.drawable.input_state_underline;
    /** Badges on gift items. */
    public static final int primaryBadge = R.drawable.gift_badge_primary;
    public static final int secondaryBadge = R.drawable.gift_badge_secondary;
    /** Icons of the brightness and volume overlay over full-screen video. */
    public static final int ic_brightness = R.drawable.video_overlay_brightness;
    public static final int ic_volume = R.drawable.video_overlay_volume;

    /**
     * Private constructor; the class only holds constants.
     */
    private DrawableIds() {
    }
}
