/*
 * Keeps layout ids under named constants for the screens that inflate them. CONFIRM_DIALOG,
 * confirmDialogLayout and activityDialogLayout all resolve to the same confirm_dialog layout, so
 * editing that one layout changes the replace-file prompt and both dialog kinds built by
 * DownloadUtils at once.
 */
package app.webview;

import org.easyweb.browser.R;

/**
 * The layouts that the web view, download, dialog and gift classes inflate.
 */
public final class LayoutIds {
    /** Shell of a full-screen dialog: a close button over a translucent-bar body. */
    public static final int FULL_SCREEN_DIALOG = R.layout.full_screen_dialog;
    /** Body of the download dialog: the file name field and the file size. */
    public static final int DOWNLOAD_DIALOG = R.layout.download_dialog;
    /** The confirm dialog that asks to replace an existing file. */
    public static final int CONFIRM_DIALOG = R.layout.confirm_dialog;
    /** Confirm dialogs built by DownloadUtils. */
    public static final int confirmDialogLayout = R.layout.confirm_dialog;
    /** Sheet dialogs built by DownloadUtils. */
    public static final int activityDialogLayout = R.layout.confirm_dialog;
    /** Collapsed download notification: title and progress. */
    public static final int notificationSmall = R.layout.notification_download_small;
    /** Expanded download notification: title, progress, status text and pause/resume button. */
    public static final int notificationLarge = R.layout.notification_download_large;
    /** The floating previous/next page buttons. */
    public static final int quickPageFlipper = R.layout.quick_page_flipper;
    /** Body of the HTTP sign-in dialog: user name and password fields. */
    public static final int http_auth_dialog = R.layout.http_auth_dialog;
    /** Controls over full-screen video: picture-in-picture button and brightness/volume overlay. */
    public static final int bridge_full_controls = R.layout.bridge_full_controls;
    /** Gift dialog without a poster, portrait and landscape. */
    public static final int giftDialog = R.layout.gift_dialog;
    /**
     * Landscape counterpart of giftDialog, used in its place when the screen is landscape.
     */
    public static final int giftDialogLandscape = R.layout.gift_dialog_landscape;
    /** Gift dialog with a poster, portrait and landscape. */
    public static final int giftPosterDialog = R.layout.gift_poster_dialog;
    /**
     * Landscape counterpart of giftPosterDialog.
     */
    public static final int giftPosterDialogLandscape = R.layout.gift_poster_dialog_landscape;
    /** Gift prompt views without and with a poster. */
    public static final int giftHelper = R.layout.gift_helper;
    /**
     * Prompt view for a gift with a poster; giftHelper covers the gift without one.
     */
    public static final int giftPosterHelper = R.layout.gift_poster_helper;

    /**
     * Private constructor; only constants live here.
     */
    private LayoutIds() {
    }
}
