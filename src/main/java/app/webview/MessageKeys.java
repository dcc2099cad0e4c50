/*
 * Names string resource ids for messages, grouped by the feature that shows them. Several pairs
 * are aliases of one string: CANCEL and cancel, COPIED and copied, DOWNLOAD_FAILED and
 * downloadFailed. Callers that use either name therefore see the same text, and a change to the
 * string reaches both.
 */
package app.webview;

import org.easyweb.browser.R;

/**
 * The strings that the web view, download and incognito classes show in toasts, dialogs,
 * snackbars and notifications.
 */
public final class MessageKeys {
    /** Dialog buttons and short actions. */
    public static final int CANCEL = R.string.cancel;
    /**
     * Same id as CANCEL; either name may be used.
     */
    public static final int cancel = R.string.cancel;
    public static final int confirm = R.string.confirm;
    public static final int proceed = R.string.proceed;
    public static final int login = R.string.login;
    public static final int SAVE = R.string.save;
    public static final int COPY = R.string.copy;
    public static final int open = R.string.open;
    public static final int share = R.string.share;
    public static final int COPIED = R.string.copied;
    /**
     * Same id as COPIED.
     */
    public static final int copied = R.string.copied;

    /** Download dialogs and the download notification. */
    public static final int BLOB_BUSY = R.string.download_blob_busy;
    public static final int DOWNLOAD_FAILED = R.string.download_failed;
    /**
     * Same id as DOWNLOAD_FAILED.
     */
    public static final int downloadFailed = R.string.download_failed;
    public static final int downloadComplete = R.string.download_complete;
    /**
     * Labels of the pause/resume button in the expanded download notification.
     */
    public static final int pause = R.string.download_pause;
    public static final int resume = R.string.download_resume;
    /**
     * Shown where a download's size is not known.
     */
    public static final int UNKNOWN_SIZE = R.string.unknown_size;
    /** File name checks; INVALID_CHARS takes the forbidden characters as its argument. */
    public static final int EMPTY_INPUT = R.string.file_name_empty;
    public static final int TOO_LONG = R.string.file_name_too_long;
    public static final int INVALID_CHARS = R.string.file_name_invalid_chars;
    /**
     * Title, message and confirm label of the prompt that asks to replace an existing file of the
     * same name.
     */
    public static final int REPLACE_TITLE = R.string.file_replace_title;
    public static final int REPLACE_MESSAGE = R.string.file_replace_message;
    public static final int REPLACE_CONFIRM = R.string.file_replace_confirm;

    /** Site permission prompts; the camera and microphone ones take the page address. */
    public static final int geolocationPrompt = R.string.geolocation_prompt;
    public static final int cameraPrompt = R.string.camera_prompt;
    public static final int microphonePrompt = R.string.microphone_prompt;
    public static final int cameraAndMicrophonePrompt = R.string.camera_and_microphone_prompt;
    /**
     * Allow and deny labels shared by all the permission prompts above.
     */
    public static final int positiveButton = R.string.permission_allow;
    public static final int negativeButton = R.string.permission_deny;

    /** Page and link handling; open_with_app takes the app's name. */
    public static final int open_with_app = R.string.open_with_app;
    public static final int dial_failed = R.string.dial_failed;
    public static final int mail_failed = R.string.mail_failed;
    /**
     * Title and message of the prompt shown before a form is sent again.
     */
    public static final int form_resubmit_title = R.string.form_resubmit_title;
    public static final int form_resubmit_message = R.string.form_resubmit_message;
    /**
     * Title of the security warning whose body is ssl_error_message.
     */
    public static final int security_title = R.string.security_title;
    public static final int ssl_error_message = R.string.ssl_error_message;
    public static final int ZOOM_NOT_SUPPORTED = R.string.zoom_not_supported;
    public static final int video_play_error = R.string.video_play_error;
    public static final int wallpaper_set = R.string.wallpaper_set;

    /** Tabs and incognito mode. */
    public static final int TAB_LIMIT_WARNING = R.string.tab_limit_warning;
    /**
     * Messages of the traceless mode: a general change message, then one message for each state.
     */
    public static final int TRACELESS_MODE_CHANGED = R.string.traceless_mode_changed;
    public static final int noTraceOn = R.string.no_trace_mode_on;
    public static final int noTraceOff = R.string.no_trace_mode_off;

    /**
     * Private constructor; the class only holds ids.
     */
    private MessageKeys() {
    }
}
