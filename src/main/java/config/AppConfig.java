/*
 * A plain mutable holder of feature switches, run-time state and setting defaults: all public
 * fields and no logic. One instance is shared through AppConfigHolder, so a write to any field is
 * seen by every later reader of that instance. Nothing here stores the values or synchronises
 * access to them.
 */
package config;

/**
 * The app's build-time switches and the defaults of its settings. Settings stored in WebPrefs or
 * AppPreferences win; these fields are read where nothing was stored yet. A few fields
 * (fullScreen, notificationEnabled, brightness, autoPlay, autoLoad, startPage) are also written at
 * run time and then hold that state in memory only.
 */
public class AppConfig {

    // Features the build offers.
    /** Incognito mode is kept across starts (prisario_no_trace_mode). */
    public boolean noTraceEnabled = true;
    /** The page is offered reader mode whatever KEY_DETECT_READERABLE says. */
    public boolean readerModeEnabled = false;
    /** Ad marks are fetched and injected while browsing (see prisario_ad_block). */
    public boolean adBlockEnabled = true;
    /** JavaScript is turned on for every page, whatever prisario_js_enable says. */
    public boolean forceJavaScript = false;
    /** Offline pages saved in incognito go to the private folder. */
    public boolean privateOfflinePages = true;
    /** Screens hide the status bar (WebBaseActivity.initView); on the browser this also hides its bars. */
    public boolean translucentStatusBar = false;

    // Run-time state kept in memory.
    public boolean fullScreen = false;
    /**
     * Run-time fields such as this start from these values on every launch and change only when
     * code assigns them.
     */
    public boolean notificationEnabled = false;
    /** Video brightness in percent (0-100), -1 follows the system. */
    public int brightness = -1;
    public boolean autoPlay = true;
    public boolean autoLoad = true;
    public int startPage = 0;

    // Defaults of stored settings.
    public boolean adBlockDefault = true;
    public boolean allowScreenShotInTraceless = false;
    public boolean autoAdjustToolbarsColor = false;
    public boolean backgroundAudioPlayback = false;
    /** WebSettings cache mode; -1 is WebSettings.LOAD_DEFAULT. */
    public int cacheMode = -1;
    public boolean cookiesEnabled = true;
    /** 0 = mobile, 1 = desktop (prisario_web_view_agent). */
    public int defaultUserAgent = 0;
    public boolean detectReaderable = true;
    public boolean flashEnabled = false;
    public boolean flipTopEnabled = true;
    public boolean javaScriptEnabled = true;
    /** 0 = load images, 2 = no images (prisario_load_image_mode). */
    public int loadImageMode = 0;
    public boolean multiWindowEnabled = false;
    public boolean quickPageFlipEnabled = false;
    public int quickPageFlipIndex = 0;
    public boolean restoreTraceWeb = true;
    public boolean safeBrowsingEnabled = true;
    public boolean savePasswordEnabled = true;
    /** Index into the engine list, 0 = Google (prisario_search_engine). */
    public int searchEngine = 0;
    public boolean sideSlipBackForward = false;
    public boolean supportZoom = true;
    /** Text zoom in percent (prisario_text_size_change), never above maxTextSize. */
    public int textSize = 100;
    public int maxTextSize = 200;
}
