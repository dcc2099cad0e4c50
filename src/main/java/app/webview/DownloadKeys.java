/*
 * Gathers the raw resource ids of scripts and templates under named constants, so callers pick a
 * resource by name and read its text themselves. The class keeps no state and runs no code of its
 * own.
 */
package app.webview;

import org.easyweb.browser.R;

/**
 * The JavaScript and text resources (res/raw) that the web view, download, ad-block and reader
 * classes read through {@code ClipboardHelper.readRaw}.
 */
public final class DownloadKeys {
    /** Hides common ad containers of the page (run when a page finishes). */
    public static final int HIDE_AD = R.raw.hide_ad;
    /** Reports the selected text through JSWebViewInterface ("Get_Selected_Text"). */
    public static final int SELECTED_TEXT = R.raw.selected_text;
    /** Reports the viewport meta content ("PrisaRio_Web_Support_Zoom") after a pinch. */
    public static final int PINCH_ZOOM_OUT = R.raw.pinch_zoom_out;
    /** Scrolls the page to the top. */
    public static final int SCROLL = R.raw.scroll;
    /** Returns the page's theme colour (meta theme-color), or null. */
    public static final int FIND_TEXT = R.raw.find_text;
    /** Lets the user zoom pages that forbid it (force zoom). */
    public static final int NAVIGATION = R.raw.navigation;
    /** Lays the page out at desktop width (desktop user agent). */
    public static final int AGENT = R.raw.agent;
    /** Injected at every page start: reports the page's images ("GetContentImage"). */
    public static final int CUSTOM_SCRIPT = R.raw.custom_script;
    /** Ad-block templates; PRISARIO_AD_MARK is replaced with the fetched marks. */
    public static final int ad_block_script = R.raw.ad_block_script;
    /**
     * A second ad-block template, kept as its own raw resource next to ad_block_script.
     */
    public static final int private_ad_block_script = R.raw.private_ad_block_script;
    /** Reader mode scripts and templates. */
    public static final int READER_CORE_SCRIPT = R.raw.reader_core;
    /**
     * The reader page template. It and the five ids after it are each a separate raw file of the
     * reader group.
     */
    public static final int READER_TEMPLATE = R.raw.reader_template;
    public static final int PAGE_STATE_SCRIPT = R.raw.reader_page_state;
    public static final int DISABLE_SCRIPT = R.raw.reader_disable;
    public static final int FORCE_MODE_SCRIPT = R.raw.reader_force_mode;
    public static final int DEFAULT_STYLE = R.raw.reader_default_style;
    /**
     * The readability script belongs to the reader group even though its resource name has no
     * reader prefix.
     */
    public static final int READABILITY_SCRIPT = R.raw.readability;
    /** Downloads: run before a download starts, and the blob download script. */
    public static final int DOWNLOAD_DIR = R.raw.download_dir;
    /**
     * Script that performs blob downloads, separate from the pre-download script above it.
     */
    public static final int BLOB_SCRIPT = R.raw.blob_download;

    /**
     * Private constructor: the class only holds constants, so no code outside it can create an
     * instance.
     */
    private DownloadKeys() {
    }
}
