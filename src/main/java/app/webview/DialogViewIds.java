/*
 * Gathers view ids from R.id under the names that the web view, download and video classes use.
 * Some names are aliases for the same id.
 */
package app.webview;

import org.easyweb.browser.R;

/**
 * The view ids that the web view, download and full-screen video classes look up.
 */
public final class DialogViewIds {
    /** HTTP sign-in dialog (layout http_auth_dialog). */
    public static final int username = R.id.username;
    public static final int password = R.id.password;
    /** Download dialog (layout download_dialog). */
    public static final int file_size = R.id.file_size;
    /**
     * Same id as file_size; both names find the same view.
     */
    public static final int FILE_SIZE = R.id.file_size;
    public static final int EDIT_TEXT = R.id.edit_text;
    /** Download notifications. */
    public static final int title = R.id.title;
    public static final int content = R.id.content;
    public static final int progressBar = R.id.progress_bar;
    public static final int actionButton = R.id.action_button;
    /** Full-screen video controls (layout bridge_full_controls). */
    public static final int pip_button = R.id.pip_button;
    public static final int controls_overlay = R.id.controls_overlay;
    public static final int controls_icon = R.id.controls_icon;
    public static final int controls_text = R.id.controls_text;
    /** The full-screen video container of the main screen. */
    public static final int web_view_video = R.id.web_view_video;
    /** Quick page flipper buttons (layout quick_page_flipper). */
    public static final int nextButton = R.id.next_button;
    public static final int previousButton = R.id.previous_button;

    private DialogViewIds() {
    }
}
