/*
 * Holds WebView options as plain values, filled from WebPrefs with app config defaults by
 * createFromPrefs. Several fields are reachable under two getter names: imageLoadMode through
 * getCacheMode and getImageLoadMode, blockImage through isCacheEnabled and getBlockImage,
 * safeBrowsingEnabled through isDomStorageEnabled and isSafeBrowsingEnabled, so either name
 * returns the same value. Cookie acceptance is not stored here but applied straight to the
 * CookieManager singleton by setAcceptCookies and refresh.
 */
package app.webview;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import app.prefs.WebPrefs;

import config.AppConfigHolder;

/**
 * WebView 设置
 */

public class WebViewSettings {
    private boolean flash;
    private boolean multiWindow;
    private boolean savePassword;
    /**
     * Written by setDomStorageEnabled and read by isDomStorageEnabled and isSafeBrowsingEnabled;
     * starts true.
     */
    private boolean safeBrowsingEnabled;

    /**
     * Also the field behind getCacheMode and setCacheMode.
     */
    private int imageLoadMode;
    /**
     * Written by setCacheEnabled and read by isCacheEnabled and getBlockImage.
     */
    private boolean blockImage;
    private boolean javaScriptEnabled;

    private int agent;

    private int fontSize;
    private boolean supportZoom;
    private boolean displayZoomControls;

    private boolean privateMode;

    /**
     * Defaults: image load mode from the config's cacheMode, JavaScript and safe browsing on;
     * every other field starts false or 0.
     */
    public WebViewSettings() {
        this.imageLoadMode = AppConfigHolder.getInstance().getConfig().cacheMode;
        this.javaScriptEnabled = true;
        this.safeBrowsingEnabled = true;
    }

    public static void setAcceptCookies(Context context, boolean accept) {
        // Any exception is swallowed, so on failure the call silently leaves cookie acceptance
        // unchanged.
        try {
            CookieManager manager = CookieManager.getInstance();
            CookieSyncManager.createInstance(context);
            manager.setAcceptCookie(accept);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Each keyed preference falls back to the matching app config value when unset; text size,
     * image load mode, force zoom and safe browsing come from WebPrefs getters instead.
     */
    public static WebViewSettings createFromPrefs(boolean privateMode) {
        WebViewSettings ws = new WebViewSettings();

        WebPrefs prefs = WebPrefs.getInstance();

        ws.setAgent(prefs.getInt(
              "prisario_web_view_agent", AppConfigHolder.getInstance().getConfig().defaultUserAgent));

        ws.setFontSize(prefs.getTextSize());

        // Settings built here never block images, whatever the preferences say.
        ws.setCacheEnabled(false);

        ws.setJavaScriptEnabled(prefs.getBoolean(
                "prisario_js_enable", AppConfigHolder.getInstance().getConfig().javaScriptEnabled));

        ws.setMultiWindow(prefs.getBoolean(
              "prisario_window_enable", AppConfigHolder.getInstance().getConfig().multiWindowEnabled));

        ws.setFlashEnabled(prefs.getBoolean(
              "prisario_web_flash", AppConfigHolder.getInstance().getConfig().flashEnabled));

        ws.setSavePassword(prefs.getBoolean(
              "prisario_save_password", AppConfigHolder.getInstance().getConfig().savePasswordEnabled));

        // The image load mode from the preferences replaces the config value set by the constructor.
        ws.setCacheMode(prefs.getLoadImageMode());

        // Taken from the argument, not from prefs.
        ws.setPrivateMode(privateMode);

        // supportZoom is read from the prisario_web_force_zoom key, while displayZoomControls
        // takes prefs.isForceZoom().
        ws.setSupportZoom(prefs.getBoolean(
                "prisario_web_force_zoom", AppConfigHolder.getInstance().getConfig().supportZoom));

        ws.setDisplayZoomControls(prefs.isForceZoom());

        // Lands in safeBrowsingEnabled, so isDomStorageEnabled and isSafeBrowsingEnabled both
        // return this preference.
        ws.setDomStorageEnabled(prefs.isSafeBrowsingEnabled());

        return ws;
    }

    private void setSupportZoom(boolean supportZoom) {
        this.supportZoom = supportZoom;
    }

    public int getAgent() {
        return agent;
    }

    public int getFontSize() {
        return fontSize;
    }

    /**
     * Returns imageLoadMode, the same value getImageLoadMode gives.
     */
    public int getCacheMode() {
        return imageLoadMode;
    }

    /**
     * Returns the blockImage field, which createFromPrefs sets to false.
     */
    public boolean isCacheEnabled() {
        return blockImage;
    }

    public boolean isJavaScriptEnabled() {
        return javaScriptEnabled;
    }

    public boolean isFlashEnabled() {
        return flash;
    }

    /**
     * Returns safeBrowsingEnabled, the field setDomStorageEnabled writes.
     */
    public boolean isDomStorageEnabled() {
        return safeBrowsingEnabled;
    }

    public boolean isSavePassword() {
        return savePassword;
    }

    public boolean isMultiWindow() {
        return multiWindow;
    }

    public boolean isPrivateMode() {
        return privateMode;
    }

    public void setAgent(int agent) {
        this.agent = agent;
    }

    /**
     * Stores into blockImage.
     */
    public void setCacheEnabled(boolean blockImage) {
        this.blockImage = blockImage;
    }

    public void setDisplayZoomControls(boolean displayZoomControls) {
        this.displayZoomControls = displayZoomControls;
    }

    public void setJavaScriptEnabled(boolean javaScriptEnabled) {
        this.javaScriptEnabled = javaScriptEnabled;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setFlashEnabled(boolean flash) {
        this.flash = flash;
    }

    /**
     * Stores into safeBrowsingEnabled.
     */
    public void setDomStorageEnabled(boolean safeBrowsingEnabled) {
        this.safeBrowsingEnabled = safeBrowsingEnabled;
    }

    public void setSavePassword(boolean savePassword) {
        this.savePassword = savePassword;
    }

    public void setMultiWindow(boolean multiWindow) {
        this.multiWindow = multiWindow;
    }

    /**
     * Stores into imageLoadMode, replacing the value the constructor took from config.
     */
    public void setCacheMode(int imageLoadMode) {
        this.imageLoadMode = imageLoadMode;
    }

    public void setPrivateMode(boolean privateMode) {
        this.privateMode = privateMode;
    }

    // The names CustomWebView.setupPreferences reads the settings by.

    public boolean isSafeBrowsingEnabled() {
        return safeBrowsingEnabled;
    }

    /** Text zoom in percent (the text size preference). */
    public int getTextZoom() {
        return fontSize;
    }

    /** 0 = always load images, 1 = only on Wi-Fi, 2 = never (prisario_load_image_mode). */
    public int getImageLoadMode() {
        return imageLoadMode;
    }

    public boolean getBlockImage() {
        return blockImage;
    }

    public boolean isSavePasswordEnabled() {
        return savePassword;
    }

    public boolean isMultipleWindowsEnabled() {
        return multiWindow;
    }

    /** 0 = mobile, 1 = desktop (prisario_web_view_agent). */
    public int getUserAgentType() {
        return agent;
    }

    /**
     * Applies the process-wide part of the settings again: cookie acceptance
     * (prisario_cookies_enable).
     */
    public void refresh() {
        // Reads the cookie preference at call time; any exception is ignored, leaving cookie
        // acceptance as it was.
        try {
            CookieManager.getInstance().setAcceptCookie(WebPrefs.getInstance().isCookiesEnabled());
        } catch (Exception e) {
            // ignore
        }
    }
}
