/*
 * Wraps the platform WebView as a browser tab's page view, answering the same page and chrome
 * callback interfaces it forwards to. Page events from CustomChromeClient and CustomWebViewClient
 * arrive here, update the per-page record in WebViewParams (URL, title, progress, history,
 * extras), and are then passed on to the listener set by setWebViewClientInterface and
 * setWebChromeClientInterface. App-wide state is sent out as MessageEvent objects on the default
 * EventBus. Settings are applied by setupPreferences, which changes only the WebSettings that
 * differ from the last WebViewSettings it applied. Touch handling feeds vertical drags to a
 * nested-scrolling parent, and the text-selection menu's search item is routed through page
 * JavaScript before the platform handles it.
 */
package com.android.webviewlib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

import com.prisario.browser.entity.UserHistoryItem;

import app.webview.ChromeClient;
import app.webview.DownloadKeys;
import app.webview.MessageKeys;
import app.webview.NoTraceMode;
import app.webview.PageLifecycleListener;
import app.webview.WebPageLoader;
import app.webview.WebViewBinder;
import app.webview.WebViewParams;
import app.webview.WebViewSettings;

import org.greenrobot.eventbus.EventBus;
import callback.ParamCallback;
import executor.BackgroundExecutor;
import common.ClipboardHelper;
import app.files.BoundaryHelper;
import app.files.DownloadUtils;
import config.AppConfigHolder;
import app.download2.WebDownloadHandler;
import event.MessageEvent;
import tab.BrowserTab;
import androidx.webkit.UserAgentMetadata;
import reader.ReaderModeController;
import app.prefs.BookmarkManager;
import app.prefs.WebPrefs;
import theme.ThemeManager;
import app.utils.ActivityLifecycleMonitor;
import app.utils.DateUtil;
import app.utils.Logger;
import app.utils.StringUtils;
import app.utils.ToastUtil;
import app.utils.ViewUtils;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

/**
 * Core wrapper around {@link WebView} that coordinates settings, gestures, and
 * state between UI and the underlying Chromium stack.
 */
public class CustomWebView extends WebView implements ChromeClient, PageLifecycleListener, NestedScrollingChild {

    /**
     * Shared by every instance: the "javascript:"-prefixed custom script, built on the first
     * injectCustomScript call and reused after that.
     */
    public static String javascriptUrl;

    /** Hit type a tab records when an image on its page is long-pressed. */
    public static final int HIT_TYPE_IMAGE = WebView.HitTestResult.IMAGE_TYPE;

    /**
     * These scripts are read once, when the class is first loaded, from the application returned
     * by ActivityLifecycleMonitor, so that application must already be available before any
     * CustomWebView is created.
     */
    public static final String hideAdScript = ClipboardHelper.readRaw(ActivityLifecycleMonitor.getInstance().getApplication(), DownloadKeys.HIDE_AD);
    public static final String selectedTextScript = ClipboardHelper.readRaw(ActivityLifecycleMonitor.getInstance().getApplication(), DownloadKeys.SELECTED_TEXT);
    public static final String pinchZoomOutScript = ClipboardHelper.readRaw(ActivityLifecycleMonitor.getInstance().getApplication(), DownloadKeys.PINCH_ZOOM_OUT);
    public static final String scrollScript = ClipboardHelper.readRaw(ActivityLifecycleMonitor.getInstance().getApplication(), DownloadKeys.SCROLL);
    public static final String findTextScript = ClipboardHelper.readRaw(ActivityLifecycleMonitor.getInstance().getApplication(), DownloadKeys.FIND_TEXT);
    public static final String navigationScript = ClipboardHelper.readRaw(ActivityLifecycleMonitor.getInstance().getApplication(), DownloadKeys.NAVIGATION);
    public static final String agentScript = ClipboardHelper.readRaw(ActivityLifecycleMonitor.getInstance().getApplication(), DownloadKeys.AGENT);

    /**
     * Raw screen Y of the previous touch event; ACTION_MOVE subtracts the current Y from it to get
     * the step passed to nested pre-scroll.
     */
    private int lastTouchY;
    /**
     * Raw screen position of ACTION_DOWN; ACTION_MOVE measures the total drag from here to decide
     * whether the gesture is a horizontal swipe.
     */
    private int downX;
    private int downY;
    /**
     * Set once a one-finger drag has gone farther sideways than touchSlop and farther sideways
     * than vertically; after that, the gesture sends no more nested pre-scrolls.
     */
    private boolean isSwiping;
    /**
     * Set when a second finger lifts, so the next one-finger move resets lastTouchY and the
     * remaining finger's position is not read as a jump.
     */
    private boolean isFirstMove;
    /**
     * True after a horizontal clamp in onOverScrolled while attached to a parent; each ACTION_DOWN
     * resets it to whether getUrl() is null.
     */
    private boolean isAtEdge;

    private CustomChromeClient customChromeClient;
    private CustomWebViewClient customWebViewClient;
    private WebDownloadHandler downloadHandler;

    /**
     * URL at which progress last reached 100; onPageStarted resets it to "" so the next page's
     * completion is noticed.
     */
    private String lastUrl = "";
    /**
     * Makes sure the progress event (code 8) goes out only once per page from onProgressChanged;
     * it is cleared when progress reaches 100 on a new URL.
     */
    private boolean progressReported = false;

    /**
     * Holds a URL passed to loadUrl while the home page is still loading; onLoadResource,
     * onReceivedError and restoreState call finish() on it.
     */
    private final WebPageLoader urlInterceptor;
    /**
     * Per-page record (URL, title, progress, history items, extras) that the listeners read from
     * through the notify methods.
     */
    private final WebViewParams pageStore;
    private final ReaderModeController readerModeManager;
    private ChromeClient chromeListener;
    private PageLifecycleListener viewClientListener;
    private final NestedScrollingChildHelper nestedScrollHelper;

    private final int touchSlop;
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];

    /**
     * Returned by isLoading: set to true only by onReceivedError and set back to false by
     * onPageStarted.
     */
    private boolean loadingFlag = false;
    /**
     * True from goBack/goForward until resetZoomRunnable runs 500 ms later; while it is true,
     * onLoadResource leaves the zoom state as it is.
     */
    private boolean isBackForward;
    private boolean isIdle = true;
    /**
     * Posted by postResetZoom and also removed by resetZoomState, so a navigation's delayed reset
     * cannot fire after a newer one has already reset the state.
     */
    private final Runnable resetZoomRunnable = () -> {
        isBackForward = false;
        isIdle = true;
    };
    /**
     * Last visibility reported by setFlipTopVisibility, compared with View.GONE/VISIBLE in
     * onTouchEvent; it starts at -1, so nothing is reported until it is set.
     */
    private int flipTopState = -1;
    private GestureHelper gestureHelper;

    /**
     * Mode and item kept so that ActionHandler can replay a search click into the wrapped callback
     * once the selected-text script has answered.
     */
    private ActionMode activeActionMode;
    private ActionMode.Callback actionModeCallback;
    private MenuItem pendingMenuItem;
    /**
     * Created on the constructing thread's looper; JsInterface posts message 0 to it from the
     * JavaScript thread, so the replay runs on that looper.
     */
    private final Handler handler = new ActionHandler(this);
    private boolean notHomepage = false;
    private boolean fromUser = true;
    /**
     * Distance in pixels between the two fingers when the second one went down, compared when a
     * finger lifts.
     */
    private double pinchDistance;
    /**
     * Set when the page reports that it has no usable selected text, so the next search click
     * skips the script and goes straight to the wrapped callback.
     */
    private boolean selectedTextInvalid = false;
    /**
     * Night-mode overlay strength (0 to 100) from WebPrefs, applied in onDraw; -1 means no
     * overlay.
     */
    private int tintColor = -1;
    /**
     * True for pages whose URL matches both substrings checked in onPageStarted; while it is set,
     * onTouchEvent skips pinch handling.
     */
    private boolean ignoreZoomToast = false;
    /**
     * WebViewSettings last applied by setupPreferences; null only before the first call, which is
     * how setupPreferences tells the first call from later ones.
     */
    private WebViewSettings prefs;
    private boolean createdByWebSet;
    /**
     * When set, onWindowVisibilityChanged treats any window visibility as VISIBLE, so the view
     * stays enabled and the page is not told that it is hidden.
     */
    private boolean backgroundAudio = false;
    private boolean resumed = false;
    private int lastThumbnailColor = 0;
    private OnCustomScrollListener scrollListener;
    private OnLeftRightSlideListener slideListener;
    private final Context context;

    /**
     * Rebuilds settings keeping this view's current private-mode flag; the next runnable uses the
     * global NoTraceMode flag instead.
     */
    private final Runnable prefsRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            setupPreferences(WebViewSettings.createFromPrefs(isPrivateMode()));
        }
    };

    private final Runnable defaultPrefsRunnable = new Runnable() {
        @Override
        public void run() {
            setupPreferences(WebViewSettings.createFromPrefs(NoTraceMode.getInstance().isEnabled()));
        }
    };

    public void loadHomePage() {
        super.loadUrl("file:///android_asset/home/home_page.html");
    }

    /**
     * The first load of this view shows the (blank) home page; WebPageLoader holds the address
     * asked for until that page has finished.
     */
    public void onFirstLoad() {
        loadHomePage();
    }

    /**
     * Rewrites the client-hint metadata to match the user-agent string: the platform and mobile
     * flag come from the first marker found. For example, a string containing "Windows NT 10.0"
     * gives platform "Windows", mobile false, and drops every brand whose name contains "Android".
     * Any failure returns baseMetadata unchanged.
     */
    private Map<String, Object> filterUserAgentClientHints(String userAgent, Map<String, Object> baseMetadata) {
        try {
            UserAgentMetadata metadata = BoundaryHelper.fromMap(baseMetadata);
            String platform;
            boolean mobile;

            // Checked in this order, so a string containing both "Android" and "Windows" counts as
            // Android.
            if (userAgent.contains("Android")) {
                platform = "Android";
                mobile = true;
            } else if (userAgent.contains("Windows")) {
                platform = "Windows";
                mobile = false;
            } else if (userAgent.contains("iPhone") || userAgent.contains("iPad")) {
                platform = "iOS";
                mobile = false;
            } else if (userAgent.contains("Macintosh")) {
                platform = "macOS";
                mobile = false;
            } else {
                platform = "Unknown";
                mobile = false;
            }

            // This is the list passed to setBrandVersionList: every brand when mobile, otherwise
            // only the brands without "Android" in the name.
            List<UserAgentMetadata.BrandVersion> removeList;
            if (mobile) {
                removeList = metadata.getBrandVersionList();
            } else {
                removeList = new ArrayList<>();
                List<UserAgentMetadata.BrandVersion> brands = metadata.getBrandVersionList();
                for (UserAgentMetadata.BrandVersion brand : brands) {
                    if (!brand.getBrand().contains("Android")) {
                        removeList.add(brand);
                    }
                }
            }

            metadata = new UserAgentMetadata.Builder(metadata).setPlatform(platform).setMobile(mobile).setBrandVersionList(removeList).build();
            return BoundaryHelper.toMap(metadata);
        } catch (Exception e) {
            Logger.error("WanKaiLog", e);
            return baseMetadata;
        }
    }

    /**
     * Shows a toast when the viewport meta content turns off scaling. "width=device-width,
     * user-scalable = no" matches because whitespace is allowed around "="; "user-scalable=0" does
     * not match.
     */
    private void checkScalableMeta(String content) {
        if (Pattern.matches(".*(user-scalable)(|\\s|\\n)+(=)(|\\s|\\n)+(no).*", content)) {
            ToastUtil.show(
                    ActivityLifecycleMonitor.getInstance().getApplication(),
                    MessageKeys.ZOOM_NOT_SUPPORTED);
        }
    }

    /**
     * Clears the navigation flags now and cancels any pending delayed reset, so that reset cannot
     * land later.
     */
    private void resetZoomState() {
        removeCallbacks(resetZoomRunnable);
        isBackForward = false;
        isIdle = true;
    }

    /**
     * When a pinch ends with the finger gap changed by at least 36 px in either direction, runs
     * pinchZoomOutScript. For example, 100 px at pointer-down and 150 px at pointer-up gives 50 ≥
     * 36, so the script runs.
     */
    private void handlePinchZoom(MotionEvent event) {
        // 5 is HitTestResult.IMAGE_TYPE: pinches over an image, or with force-zoom on, are left to
        // the page.
        if (getHitTestResult().getType() == 5 ||
                WebPrefs.getInstance().isForceZoom()) {
            return;
        }

        int pointerCount = event.getPointerCount();
        // The low byte is the masked action; 5 and 6 are ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP, and each is checked with exactly two pointers.
        int action = event.getAction() & 0xFF;

        if (action == 5 && pointerCount == 2) {
            int dx = Math.abs((int) event.getX(0) - (int) event.getX(1));
            int dy = Math.abs((int) event.getY(0) - (int) event.getY(1));
            pinchDistance = Math.sqrt((double) dx * dx + (double) dy * dy);
        } else if (action == 6 && pointerCount == 2) {
            int dx = Math.abs((int) event.getX(0) - (int) event.getX(1));
            int dy = Math.abs((int) event.getY(0) - (int) event.getY(1));
            double newDistance = Math.sqrt((double) dx * dx + (double) dy * dy);
            if (Math.abs(newDistance - pinchDistance) >= 36.0) {
                runScript(pinchZoomOutScript);
            }
        }
    }

    /**
     * Restarts the 500 ms timer, so quick repeated back/forward taps keep isBackForward set until
     * 500 ms after the last one.
     */
    private void postResetZoom() {
        removeCallbacks(resetZoomRunnable);
        postDelayed(resetZoomRunnable, 500L);
    }

    public CustomWebView(Context context) {
        this(context, null);
    }

    /**
     * Holds the view weakly, so a queued message does not keep a destroyed view alive; message 0
     * sends the stored search item back through actionModeCallback.
     */
    private static class ActionHandler extends Handler {
        private final WeakReference<CustomWebView> webViewRef;

        ActionHandler(CustomWebView actionMode) {
            super();
            webViewRef = new WeakReference<>(actionMode);
        }

        @Override
        public void handleMessage(Message msg) {
            CustomWebView webView = webViewRef.get();
            // actionModeCallback is the wrapper; with selectedTextInvalid now set, the wrapper
            // clears the flag and passes the click on to the original callback.
            if (webView != null && msg.what == 0) {
                webView.actionModeCallback.onActionItemClicked(webView.activeActionMode, webView.pendingMenuItem);
            }
        }
    }

    /**
     * The WebView is built on the context returned by DownloadUtils.getAppContext, but the given
     * context is kept and cast to Activity in initClients, so it must be an Activity.
     */
    public CustomWebView(Context context, AttributeSet attrs) {
        super(DownloadUtils.getAppContext(context), attrs);
        long start = System.currentTimeMillis();

        this.context = context;
        urlInterceptor = new WebPageLoader();
        pageStore = new WebViewParams();
        readerModeManager = new ReaderModeController(this);

        // Settings go in before the clients are attached; setupPreferences runs first so that
        // prefs is not null for the later calls that read it.
        configureDrawingCache();
        setupPreferences(WebViewSettings.createFromPrefs(NoTraceMode.getInstance().isEnabled()));
        configureSettings();
        initClients();
        applyLayerWorkaround();

        // The helper must exist before setNestedScrollingEnabled, which is overridden to call it.
        nestedScrollHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Any exception from the cookie manager is ignored, so construction still finishes.
        try {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        } catch (Exception ignored) {
        }

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        if (Logger.DEBUG) {
            Logger.info(
                    "WanKaiLog",
                    "WebView:" + (System.currentTimeMillis() - start));
        }
    }

    private void initClients() {
        // Both clients and the download listener get the Activity and this view; JsInterface later
        // reaches customWebViewClient and downloadHandler.
        Activity baseContext = (Activity) context;
        applyBackground();

        customChromeClient = new CustomChromeClient(baseContext, this);
        customWebViewClient = new CustomWebViewClient(baseContext, this);
        setWebChromeClient(customChromeClient);
        setWebViewClient(customWebViewClient);

        downloadHandler = new WebDownloadHandler(baseContext, this);
        setDownloadListener(downloadHandler);
    }

    /**
     * Database and geolocation files go under the app files directory; geolocation is turned on
     * only when ClipboardHelper reports location as enabled.
     */
    private void configureSettings() {
        WebSettings settings = getSettings();
        String storagePath = DownloadUtils.getFilesDirPath(context);

        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(storagePath + "/databases");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowContentAccess(true);

        if (ClipboardHelper.isLocationEnabled(context)) {
            settings.setGeolocationEnabled(true);
            settings.setGeolocationDatabasePath(storagePath);
        } else {
            settings.setGeolocationEnabled(false);
        }

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    }

    /**
     * Drops to software rendering only for the listed device models on API level 27; every other
     * device keeps the default layer type.
     */
    private void applyLayerWorkaround() {
        String model = Build.MODEL;
        if (!TextUtils.isEmpty(model) && (model.contains("PBAM00") || model.contains("V1818A")) && Build.VERSION.SDK_INT == 27) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Goes through the androidx boundary interfaces to reach the user-agent metadata map of this
     * view's settings and writes back the filtered map; any failure is logged and the metadata
     * stays as it was.
     */
    private void updateUserAgentMetadata() {
        try {
            WebkitToCompatConverterBoundaryInterface converter = BoundaryHelper.cast(WebkitToCompatConverterBoundaryInterface.class, BoundaryHelper.cast(WebViewProviderFactoryBoundaryInterface.class, BoundaryHelper.getFactory()).getWebkitToCompatConverter());
            WebSettings settings = getSettings();
            WebSettingsBoundaryInterface boundarySettings = BoundaryHelper.cast(WebSettingsBoundaryInterface.class, converter.convertSettings(settings));
            boundarySettings.setUserAgentMetadataFromMap(filterUserAgentClientHints(settings.getUserAgentString(), boundarySettings.getUserAgentMetadataMap()));
        } catch (Exception e) {
            Logger.error("WanKaiLog", e);
        }
    }

    /**
     * Turns on the drawing cache and focus in touch mode; captureBitmap and getThumbnail rely on
     * the drawing cache.
     */
    private void configureDrawingCache() {
        setDrawingCacheBackgroundColor(0);
        setFocusableInTouchMode(true);
        setFocusable(true);
        setAnimationCacheEnabled(false);
        setDrawingCacheEnabled(true);
        ViewUtils.setBackground(getRootView(), null);
        setWillNotCacheDrawing(false);
        setAlwaysDrawnWithCacheEnabled(true);
        setScrollbarFadingEnabled(true);
        setSaveEnabled(true);
    }

    /**
     * Copies the current back/forward entry's URL into pageStore when it is non-empty and differs,
     * then tells the title listener; run before a navigation or stop so the record matches the
     * page being left.
     */
    private void updateCurrentUrl() {
        WebHistoryItem currentItem = null;
        WebBackForwardList history = copyBackForwardList();
        if (history != null)
            currentItem = history.getCurrentItem();

        if (currentItem != null) {
            String currentUrl = currentItem.getUrl();
            if (!TextUtils.isEmpty(currentUrl) && !currentUrl.equals(pageStore.getUrl())) {
                pageStore.setUrl(currentUrl);
                notifyTitleChanged();
            }
        }
    }

    /**
     * Rebuilds the drawing cache, copies it with Bitmap.createBitmap and destroys the cache again;
     * returns null when there is no cache or it is already recycled.
     */
    public Bitmap captureBitmap() {
        Bitmap bitmap = null;
        destroyDrawingCache();
        setDrawingCacheEnabled(true);
        buildDrawingCache(true);
        Bitmap temp = getDrawingCache();

        if (temp != null && !temp.isRecycled())
            bitmap = Bitmap.createBitmap(temp);

        // Unlike getThumbnail, this leaves the drawing cache enabled afterwards.
        destroyDrawingCache();
        setDrawingCacheEnabled(true);
        setAlwaysDrawnWithCacheEnabled(true);
        return bitmap;
    }

    public void clearWebCache() {
        clearCache(true);
    }

    /**
     * The GestureHelper is created on first use by startGesture or stopGesture; pauseGesture does
     * nothing until one of them has run.
     */
    public void startGesture() {
        if (gestureHelper == null) {
            gestureHelper = new GestureHelper(this);
        }
        gestureHelper.start();
    }

    public void stopGesture() {
        if (gestureHelper == null) {
            gestureHelper = new GestureHelper(this);
        }
        gestureHelper.stop();
    }

    public String getPageValue(String key) {
        return pageStore.getExtra(key);
    }

    /**
     * The script is read only once per process; later calls, even on other instances, evaluate the
     * cached string.
     */
    public void injectCustomScript() {
        if (javascriptUrl == null)
            javascriptUrl = "javascript:" + ClipboardHelper.readRaw(getContext(), DownloadKeys.CUSTOM_SCRIPT);
        runScript(javascriptUrl);
    }

    public boolean isCreatedByWebSet() {
        return createdByWebSet;
    }

    public boolean isHomePage() {
        return "file:///android_asset/home/home_page.html".equals(getUrl());
    }

    public boolean isOverscrolled() {
        return isAtEdge;
    }

    public boolean isIdle() {
        return isIdle;
    }

    public boolean isNotHomepage() {
        return notHomepage;
    }

    /**
     * The home page counts as blank only when no URL is waiting in urlInterceptor; getTitle
     * returns "" in that case.
     */
    public boolean isBlankHome() {
        return isHomePage() && !urlInterceptor.hasPendingTask();
    }

    public boolean isResumed() {
        return resumed;
    }

    public boolean isPrivateMode() {
        return prefs.isPrivateMode();
    }

    public boolean isLoading() {
        return loadingFlag;
    }

    /**
     * Every event sent here carries the given code with type 1202.
     */
    private void reportEvent(int code) {
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.set(code, 1202);
        EventBus.getDefault().post(messageEvent);
    }

    public void runScript(String script) {
        runScriptWithCallback(script, null);
    }

    public void runScriptWithCallback(String script, ValueCallback<String> callback) {
        evaluateJavascript(script, callback);
    }

    /**
     * Removing before posting merges several calls into one rebuild on the next pass of the
     * message loop.
     */
    public void refreshPreferences() {
        removeCallbacks(prefsRefreshRunnable);
        post(prefsRefreshRunnable);
    }

    /**
     * Applies the current web settings (user agent, JavaScript, images, text size ...) to this
     * view now, before a reload.
     */
    public void applySettings() {
        setupPreferences(WebViewSettings.createFromPrefs(isPrivateMode()));
    }

    /** True while a video of this page plays full screen. */
    public boolean isMediaPlaying() {
        VideoFullscreenHelper helper = customChromeClient == null ? null : customChromeClient.getFullscreenHelper();
        return helper != null && helper.isFullscreen();
    }

    /** Resumes the current tab's view and the web views' timers. */
    public void resumeWebView() {
        onResume();
        resumeTimers();
    }

    /** Resumes a view that is not on screen (it may go on playing audio). */
    public void resumeBackgroundWebView() {
        onResume();
    }

    /** Stops the page loading. */
    public void stopWebView() {
        stopLoading();
    }

    public void refreshDefaultPreferences() {
        removeCallbacks(defaultPrefsRunnable);
        post(defaultPrefsRunnable);
    }

    /**
     * Reports a finished page with the URL stored in pageStore, not the URL the WebView reports,
     * and with no favicon.
     */
    public void notifyPageCommit() {
        if (viewClientListener != null) {
            viewClientListener.onPageFinished(this, pageStore.getUrl(), null);
        }
        notifyTitleChanged();
    }

    /**
     * Marks the view busy, then sends page-started, title and progress to the listeners, in that
     * order, from pageStore.
     */
    public void notifyNavigationStart() {

        isIdle = false;
        if (viewClientListener != null) {
            viewClientListener.onPageStarted(this, pageStore.getUrl(), null);
        }

        notifyTitleChanged();
        notifyProgress();
    }

    public void notifyProgress() {
        if (chromeListener != null) {
            chromeListener.onProgressChanged(this, pageStore.getProgress());
        }
    }

    /**
     * Resets the per-page state (lastUrl, loadingFlag, progress 10), sends event 8, injects a
     * script chosen by preferences, then tells the listeners through notifyNavigationStart.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        lastUrl = "";
        loadingFlag = false;
        pageStore.setUrl(url);

        pageStore.setProgress(10);

        reportEvent(8);

        // The agent script runs when the user-agent preference equals 1; otherwise
        // navigationScript runs only with force-zoom on.
        if (WebPrefs.getInstance().getInt("prisario_web_view_agent", AppConfigHolder.getInstance().getConfig().defaultUserAgent) == 1)
            runScript(agentScript);
        else {
            if (WebPrefs.getInstance().isForceZoom())
                runScript(navigationScript);
        }

        notifyNavigationStart();

        // Worked out from getUrl() rather than the url argument, so it depends on what the WebView
        // already reports at page start.
        ignoreZoomToast = !TextUtils.isEmpty(getUrl()) && getUrl().contains("maps") && getUrl().contains("google");
        Logger.log(
                "CustomWebView", "onPageStarted->" + url + " isIgnoreZoomToast: " + ignoreZoomToast);
    }

    /**
     * Theme colour behind the page; night mode also lowers the whole view's alpha to 0.9.
     */
    public void applyBackground() {
        setBackgroundColor(ThemeManager.getInstance().getNavigationTint());
        setAlpha(ThemeManager.getInstance().loadNightMode() ? 0.9f : 1.0f);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        Logger.log("CustomWebView", "onIconLoaded");
        if (chromeListener != null) {
            chromeListener.onReceivedIcon(view, icon);
        }
    }

    public void notifyTitleChanged() {
        if (chromeListener != null) {
            chromeListener.onReceivedTitle(this, pageStore.getTitle());
        }
    }

    @Override
    public void onPageFinished(WebView view, String url, Bitmap favicon) {
    }

    /**
     * Besides the WebView's own history, it reports that it can go back when the first history
     * entry's URL differs from the current one, and otherwise falls back to notHomepage.
     */
    @Override
    public boolean canGoBack() {
        if (super.canGoBack()) {
            return true;
        }

        // copyBackForwardList is read without a null check here, unlike in updateCurrentUrl.
        WebBackForwardList history = copyBackForwardList();
        if (history.getSize() > 0) {
            WebHistoryItem item = history.getItemAtIndex(0);
            if (item != null) {
                String originalUrl = item.getUrl();
                String currentUrl = getUrl();
                if (!StringUtils.isEqual(originalUrl, currentUrl)) {
                    return true;
                }
            }
        }

        return notHomepage;
    }

    /**
     * A failed load is treated as finished: progress goes to 100, any held URL is released, and
     * loadingFlag is set for isLoading.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        resetZoomState();
        loadingFlag = true;

        pageStore.setProgress(100);
        notifyProgress();
        urlInterceptor.finish();
        if (viewClientListener != null)
            viewClientListener.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * Detaches from the parent first so the layout never holds a destroyed view, then removes
     * children and destroys.
     */
    public void destroyView() {
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);

        removeAllViews();
        destroy();
    }

    /**
     * Clears resumed and tears down the reader-mode controller before the WebView itself is
     * destroyed.
     */
    @Override
    public void destroy() {
        resumed = false;
        readerModeManager.destroy();
        super.destroy();
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public void onResourceRequest(BrowserTab tab) {
        WebViewBinder.bind(this, tab);
    }

    /**
     * Stores the progress and tells the chrome listener each time. Trace: page A starts, the first
     * update sends event 8, later ones send none; at 100 with lastUrl "" the check sets lastUrl to
     * A and clears progressReported, so the next page sends event 8 again.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        Logger.log("CustomWebView", "onProgressChanged->" + newProgress + " url->" + getUrl());
        pageStore.setProgress(newProgress);

        if (!progressReported) {
            reportEvent(8);
            progressReported = true;
        }

        notifyProgress();

        // A second 100 on the same URL changes nothing, which stops repeated completions from
        // re-arming the event.
        if (pageStore.getProgress() == 100 && lastUrl != null) {
            if (!lastUrl.equals(getUrl())) {
                lastUrl = getUrl();
                progressReported = false;
            }
        }
    }

    /**
     * Returns false when no chrome listener is set, so the platform takes no file-chooser action.
     */
    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        return chromeListener != null && chromeListener.onShowFileChooser(filePathCallback, fileChooserParams);
    }

    public CustomChromeClient getCustomChromeClient() {
        return customChromeClient;
    }

    public CustomWebViewClient getCustomWebViewClient() {
        return customWebViewClient;
    }

    public int getLastThumbnailColor() {
        return lastThumbnailColor;
    }

    public String getParamsUrl() {
        return pageStore.getUrl();
    }

    @Override
    public int getProgress() {
        return pageStore.getProgress();
    }

    public ReaderModeController getReaderModeManager() {
        return readerModeManager;
    }

    /**
     * Like captureBitmap but without rebuilding the cache first; it turns the cache off when done.
     * Timing is logged only in debug builds.
     */
    public Bitmap getThumbnail() {
        if (Logger.DEBUG)
            DateUtil.startTiming();
        Bitmap thumbnail = null;
        setDrawingCacheEnabled(true);
        Bitmap cache = getDrawingCache();
        if (cache != null && !cache.isRecycled()) {
            thumbnail = Bitmap.createBitmap(cache);
        }

        setDrawingCacheEnabled(false);
        destroyDrawingCache();
        if (Logger.DEBUG)
            DateUtil.endTiming("WanKaiLog Thumbnail");
        return thumbnail;
    }

    /**
     * Gives "" for the blank home page; otherwise the title last stored by onReceivedTitle.
     */
    @Override
    public String getTitle() {
        if (isBlankHome()) {
            return "";
        }

        return pageStore.getTitle();
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }

    /**
     * Saves the URL being left, marks a back/forward move, navigates, reloads pageStore from the
     * new history list, tells the listeners, then schedules the 500 ms flag reset.
     */
    @Override
    public void goBack() {
        Logger.log("CustomWebView", "goBack()");
        updateCurrentUrl();
        readerModeManager.setPageType(1);
        isBackForward = true;
        isIdle = false;
        super.goBack();
        // Syncing after super.goBack takes in the history entry that is now current.
        pageStore.syncFromList(copyBackForwardList());
        notifyNavigationStart();
        postResetZoom();
    }

    @Override
    public void goForward() {
        Logger.log("CustomWebView", "goForward()");
        updateCurrentUrl();
        readerModeManager.setPageType(1);
        isBackForward = true;
        isIdle = false;
        super.goForward();
        pageStore.syncFromList(copyBackForwardList());
        notifyNavigationStart();
        postResetZoom();
    }

    /**
     * Handles this callback as page completion: progress goes to 100 and any URL held by
     * urlInterceptor is released. The zoom state is reset only when the load is not part of a
     * back/forward move.
     */
    @Override
    public void onLoadResource(WebView view, String url) {
        if (!isBackForward)
            resetZoomState();
        pageStore.setProgress(100);
        notifyProgress();
        urlInterceptor.finish();

        if (viewClientListener != null) {
            viewClientListener.onLoadResource(view, url);
        }

        Logger.log("CustomWebView", "onPageFinished->" + url);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollHelper.hasNestedScrollingParent();
    }

    /**
     * Records a history item for non-private, non-home pages, stores the title and notifies, then
     * hands the polled item to a background task that saves it through BookmarkManager.
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        String url = getUrl();
        Logger.log("CustomWebView", "onTitleLoaded->" + title + " url->" + url);

        if (!isPrivateMode() && !"file:///android_asset/home/home_page.html".equals(url)) {
            pageStore.addHistory(UserHistoryItem.create(title, url));
        }

        pageStore.setTitle(title);
        notifyTitleChanged();

        // Saving needs a non-empty title, so pages with no title only reach pageStore's history.
        if (!TextUtils.isEmpty(pageStore.getTitle()) && !isPrivateMode()) {
            BackgroundExecutor.execute(new ParamCallback<UserHistoryItem, Integer>(pageStore.pollHistory(), 0) {

                @Override
                public void run(UserHistoryItem item, Integer count) {
                    super.run(item, count);
                    BookmarkManager.getInstance().saveHistory(item);
                }
            });
        }
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollHelper.isNestedScrollingEnabled();
    }

    /**
     * A new window is asked for only when multiple windows are enabled in prefs; if none is
     * produced, multiple-window support is turned off on the settings.
     */
    @Override
    public WebView onCreateWindow(WebView view) {
        WebView target = null;
        if (chromeListener != null && prefs.isMultipleWindowsEnabled()) {
            target = chromeListener.onCreateWindow(view);
        }
        Logger.log("CustomWebView", "createNewWindow->" + (target == null ? "Failed" : "Succeed"));
        if (target == null)
            getSettings().setSupportMultipleWindows(false);
        return target;
    }

    /**
     * Stores the script result in pageStore's extras keyed by the view's URL, where getPageValue
     * can look it up, then forwards it.
     */
    @Override
    public void onPageUrlChanged(WebView view, String jsResult) {
        pageStore.putExtra(view.getUrl(), jsResult);
        if (chromeListener != null) {
            chromeListener.onPageUrlChanged(view, jsResult);
        }
    }

    @Override
    public void onProgress(int newProgress) {
        if (viewClientListener != null) {
            viewClientListener.onProgress(newProgress);
        }
    }

    /**
     * The data string itself is recorded as the page URL, and progress starts at 10, as for a URL
     * load.
     */
    @Override
    public void loadData(final String data, final String mimeType, final String encoding) {
        super.loadData(data, mimeType, encoding);
        pageStore.setUrl(data);
        pageStore.setProgress(10);
        notifyNavigationStart();
    }

    /**
     * The history URL argument, not baseUrl, is recorded as the page URL.
     */
    @Override
    public void loadDataWithBaseURL(final String baseUrl, final String data, final String mimeType, final String encoding, final String history) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, history);
        pageStore.setUrl(history);
        pageStore.setProgress(10);
        notifyNavigationStart();
    }

    /**
     * Loads now once urlInterceptor has finished or notHomepage is set; otherwise the URL is
     * handed to urlInterceptor, which holds it while the home page is loading.
     */
    @Override
    public void loadUrl(String url) {
        if (urlInterceptor.isFinished() || notHomepage) {
            // stopLoading also runs updateCurrentUrl, so the record is synced with the old page
            // before the new URL replaces it.
            stopLoading();
            super.loadUrl(url);
            pageStore.setUrl(url);
            pageStore.setProgress(10);
            notifyNavigationStart();
        } else {
            urlInterceptor.load(this, url);
        }
    }

    /**
     * This overload always loads now and skips urlInterceptor.
     */
    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        pageStore.setUrl(url);
        pageStore.setProgress(10);
        notifyNavigationStart();
    }

    /**
     * In night mode, lays a black overlay whose alpha comes from tintColor. For example, 60 gives
     * 60*255/100 = 153 (0x99), and the mask keeps 0x99000000; 100 gives 255, which the mask also
     * cuts down to 0x99.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ThemeManager.getInstance().loadNightMode() && tintColor != -1) {
            int alpha = (tintColor * 255) / 100;
            canvas.drawColor((alpha << 24) & 0x99000000);
        }
    }

    /**
     * Only horizontal clamping is recorded, and only while attached, so isOverscrolled reflects
     * sideways edges.
     */
    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (clampedX && getParent() != null) {
            isAtEdge = true;
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public void onPause() {
        resumed = false;
        pauseGesture();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onCustomScroll(this, l, t, oldl, oldt, fromUser);
        }
    }

    /**
     * Tracks a one-finger vertical drag and offers each step to a nested-scrolling parent until
     * the gesture turns out to be a sideways swipe. It also sends the flip-top events and always
     * ends with the WebView's own touch handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!ignoreZoomToast) {
            handlePinchZoom(event);
        }

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used so the values stay steady while a nested parent moves
                // this view on screen.
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                lastTouchY = downY;
                isSwiping = false;
                isFirstMove = false;
                isAtEdge = (getUrl() == null);
                // Only the vertical axis is offered to the parent.
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                isFirstMove = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                int currentY = (int) event.getRawY();
                if (isFirstMove && event.getPointerCount() == 1) {
                    isFirstMove = false;
                    lastTouchY = currentY;
                }

                // Positive when the finger moves up. For example, lastTouchY 500 and currentY 480
                // give dy 20.
                int dy = lastTouchY - currentY;
                if (event.getPointerCount() == 1 && !isSwiping) {
                    int dx = (int) event.getRawX() - downX;
                    int dyMove = (int) event.getRawY() - downY;
                    // For example, with touchSlop 8, dx 20 and dyMove 5, the gesture becomes a
                    // swipe; with dx 5 and dyMove 30, the step is offered to the parent instead.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dyMove)) {
                        isSwiping = true;
                    } else if (dispatchNestedPreScroll(0, dy, scrollConsumed, scrollOffset)) {
                        // Shifts the event by what the parent used, so the WebView does not scroll
                        // that part a second time.
                        event.offsetLocation(0f, scrollConsumed[1]);
                    }
                }

                lastTouchY = currentY;
                break;
            case MotionEvent.ACTION_UP:
                performClick();
                stopNestedScroll();
                break;
        }

        // Sends the View constant as the event code: VISIBLE once the page is scrolled at least
        // one view height with the flip-top preference on and the button GONE, and GONE back at
        // the top while it is VISIBLE.
        if (WebPrefs.getInstance().getBoolean("prisario_flip_top_on_off", AppConfigHolder.getInstance().getConfig().flipTopEnabled) && getScrollY() >= getHeight() && flipTopState == GONE) {
            reportEvent(VISIBLE);
        } else if (getScrollY() == 0 && flipTopState == VISIBLE) {
            reportEvent(GONE);
        }

        return super.onTouchEvent(event);
    }

    /**
     * Enabled and activated follow the possibly overridden visibility, which is then also what the
     * WebView receives.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (backgroundAudio)
            visibility = VISIBLE;
        setActivated(visibility == VISIBLE);
        setEnabled(visibility == VISIBLE);
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void reload() {
        Logger.log("CustomWebView", "reload()");
        readerModeManager.setPageType(2);
        super.reload();
    }

    /**
     * Releases any held URL before restoring, so loads after a restore skip urlInterceptor, and
     * rebuilds pageStore from the restored history.
     */
    @Override
    public WebBackForwardList restoreState(Bundle inState) {
        urlInterceptor.finish();
        WebBackForwardList list = super.restoreState(inState);
        pageStore.syncFromList(list);
        return list;
    }

    @Override
    public WebBackForwardList saveState(Bundle outState) {
        return super.saveState(outState);
    }

    public void setBackgroundAudioPlayback(boolean enable) {
        backgroundAudio = enable;
    }

    public void setCreateByWebSet(boolean createdByWebSet) {
        this.createdByWebSet = createdByWebSet;
    }

    public void setFlipTopVisibility(int flipTopState) {
        this.flipTopState = flipTopState;
    }

    public void setFromUser(boolean fromUser) {
        this.fromUser = fromUser;
    }

    public void setLastThumbnailColor(int lastThumbnailColor) {
        this.lastThumbnailColor = lastThumbnailColor;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollHelper.setNestedScrollingEnabled(enabled);
    }

    public void setNotHomepage(boolean notHomepage) {
        this.notHomepage = notHomepage;
    }

    public void setOnLeftRightSlideListener(OnLeftRightSlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public void setOnScrollChangeListenerExtra(OnCustomScrollListener onCustomScrollListener) {
        this.scrollListener = onCustomScrollListener;
    }

    public void setTracelessMode(boolean isTracelessMode) {
        prefs.setPrivateMode(isTracelessMode);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setWebChromeClientInterface(ChromeClient listener) {
        chromeListener = listener;
    }

    public void setWebViewClientInterface(PageLifecycleListener listener) {
        viewClientListener = listener;
    }

    /**
     * Applies a WebViewSettings to this view's WebSettings, changing on later calls only the
     * values that differ from the previous settings, and then keeps the new object as prefs. Safe
     * browsing, the JavaScript bridge and zoom support are set every time.
     */
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    public void setupPreferences(WebViewSettings settings) {
        // On the first call prefs is null, so every setting is applied; "firstTime ||" guards each
        // comparison from that null.
        boolean firstTime = prefs == null;
        int sdkVersion = Build.VERSION.SDK_INT;
        WebSettings webSettings = getSettings();
        if (sdkVersion >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(settings.isSafeBrowsingEnabled());
        }

        // The app config's forceJavaScript overrides the user's JavaScript setting on every call.
        if (AppConfigHolder.getInstance().getConfig().forceJavaScript) {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        } else if (firstTime || prefs.isJavaScriptEnabled() != settings.isJavaScriptEnabled()) {
            webSettings.setJavaScriptEnabled(settings.isJavaScriptEnabled());
            webSettings.setJavaScriptCanOpenWindowsAutomatically(settings.isJavaScriptEnabled());
        }

        // Registered under the same name on every call, so page scripts always reach it as
        // JSWebViewInterface.
        addJavascriptInterface(new JsInterface(), "JSWebViewInterface");

        if (firstTime || prefs.getTextZoom() != settings.getTextZoom()) {
            webSettings.setTextZoom(settings.getTextZoom());
        }

        // The comparisons below run after both objects are refreshed, so they use the refreshed
        // values.
        if (!firstTime) {
            prefs.refresh();
            settings.refresh();
        }

        // The global NoTraceMode flag, not this view's private flag, turns off saved passwords and
        // form data.
        if (NoTraceMode.getInstance().isEnabled()) {
            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(false);
        } else if (firstTime || prefs.isSavePasswordEnabled() != settings.isSavePasswordEnabled()) {
            webSettings.setSavePassword(settings.isSavePasswordEnabled());
            webSettings.setSaveFormData(settings.isSavePasswordEnabled());
        }

        if (firstTime || prefs.isMultipleWindowsEnabled() != settings.isMultipleWindowsEnabled()) {
            webSettings.setSupportMultipleWindows(settings.isMultipleWindowsEnabled());
        }

        if (firstTime || prefs.getBlockImage() != settings.getBlockImage()) {
            webSettings.setBlockNetworkImage(settings.getBlockImage());
        }

        if (firstTime || prefs.getImageLoadMode() != settings.getImageLoadMode()) {
            int loadImages = settings.getImageLoadMode();
            // Mode 0 always loads images, mode 1 only when the network type is not 0, and any
            // other mode turns automatic image loading off.
            webSettings.setLoadsImagesAutomatically(loadImages == 0 || (loadImages == 1 && ClipboardHelper.getNetworkType(context) != 0));
        }

        if (firstTime || prefs.getUserAgentType() != settings.getUserAgentType()) {
            switch (settings.getUserAgentType()) {
                case 0:
                    // An empty string makes WebSettings use the platform's default agent; types
                    // other than 0 and 1 leave the agent as it was but still refresh the metadata
                    // below.
                    webSettings.setUserAgentString("");
                    break;
                case 1:
                    webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/116.0.0.0 Safari/537.36");
                    break;
            }
            updateUserAgentMetadata();
        }

        webSettings.setSupportZoom(true);

        // Algorithmic darkening is allowed only when both the app theme and the web night-mode
        // preference are on.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            boolean darkMode = ThemeManager.getInstance().loadNightMode() && WebPrefs.getInstance().isNightModeEnabled();
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(webSettings, darkMode);
        }

        prefs = settings;
        int alpha = WebPrefs.getInstance().getNightModeAlpha();
        // A redraw is posted only when the overlay alpha changes; onDraw then reads the new
        // tintColor.
        if (tintColor != alpha) {
            tintColor = alpha;
            postInvalidate();
        }
    }

    /**
     * The callback must be an ActionMode.Callback2, since the cast throws otherwise; the wrapped
     * mode is kept so that dismissActionMode and the search replay can use it.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        actionModeCallback = new ActionModeCallbackWrapper((ActionMode.Callback2) callback);
        return (activeActionMode = super.startActionMode(actionModeCallback));
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        actionModeCallback = new ActionModeCallbackWrapper((ActionMode.Callback2) callback);
        return (activeActionMode = super.startActionMode(actionModeCallback, type));
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollHelper.startNestedScroll(axes);
    }

    /**
     * Syncs pageStore's URL with the current history entry before loading stops.
     */
    @Override
    public void stopLoading() {
        updateCurrentUrl();
        super.stopLoading();
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollHelper.stopNestedScroll();
    }

    /**
     * Sends every call on to the original callback, except a search-like item click. That click
     * first runs selectedTextScript, and the JavaScript reply decides whether the click is
     * replayed or turned into event 1201.
     */
    @TargetApi(23)
    private class ActionModeCallbackWrapper extends ActionMode.Callback2 {
        private ActionMode.Callback2 wrapped;

        ActionModeCallbackWrapper(ActionMode.Callback2 callback) {
            wrapped = callback;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Titles are compared in upper case, so the match does not depend on case; the
            // platform's "go" label counts as a search item too.
            if (item != null && !TextUtils.isEmpty(item.getTitle())) {
                String title = item.getTitle().toString().toUpperCase();
                String goTitle = context.getString(android.R.string.search_go).toUpperCase();

                if (title.contains("SEARCH") || title.contains("搜索") || title.contains("搜尋") || title.contains(goTitle)) {
                    // This branch is reached through the replay: it clears the flag and lets the
                    // original callback handle the click.
                    if (selectedTextInvalid) {
                        selectedTextInvalid = false;
                    } else {
                        // The click is consumed here; it reaches the original callback only if the
                        // page later reports invalid selected text.
                        pendingMenuItem = item;
                        CustomWebView.this.evaluateJavascript(selectedTextScript, null);
                        return true;
                    }
                }
            }
            return wrapped.onActionItemClicked(mode, item);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return wrapped.onCreateActionMode(mode, menu);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            wrapped.onDestroyActionMode(mode);
        }

        @Override
        public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
            wrapped.onGetContentRect(mode, view, outRect);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return wrapped.onPrepareActionMode(mode, menu);
        }
    }

    /**
     * Does nothing if no action mode was ever started; a mode that has already finished may still
     * be referenced here.
     */
    public void dismissActionMode() {
        if (activeActionMode != null)
            activeActionMode.finish();
    }

    public void pauseGesture() {
        if (gestureHelper != null) {
            gestureHelper.pause();
        }
    }

    /**
     * Bridge for page JavaScript, called as JSWebViewInterface.show(title, html). The title picks
     * the action and html carries the payload; an empty payload is ignored and every exception is
     * swallowed.
     */
    public class JsInterface {
        @JavascriptInterface
        public void show(String title, String html) {
            if (!TextUtils.isEmpty(html)) {
                try {
                    if ("AutoFillText".equals(title)) {
                        MessageEvent event = new MessageEvent(1204);
                        event.setData(html);
                        EventBus.getDefault().post(event);
                    } else if ("GetContentImage".equals(title)) {
                        String[] srcArray = html.split("\\$");
                        for (String src : srcArray) {
                            customWebViewClient.addDownloadFile(customWebViewClient.getVisibleFiles(), src, "image/*");
                        }
                    } else if ("PrisaRio_WebView_Content".equals(title)) {
                        if ("PrisaRio_WebView_Content_Invalid".equals(html)) {
                            EventBus.getDefault().post(new MessageEvent(1200));
                        }
                    } else if ("PrisaRio_Web_Support_Zoom".equals(title)) {
                        CustomWebView.this.checkScalableMeta(html);
                    } else if ("PrisaRio_Ad_Block_Url".equals(title)) {
                        MessageEvent event = new MessageEvent(1203);
                        event.setData(html);
                        EventBus.getDefault().post(event);
                    } else if ("Get_Selected_Text".equals(title)) {
                        // The invalid marker triggers the search replay through handler; any other
                        // reply is the selected text, sent as event 1201.
                        if ("PrisaRio_Get_Selected_Text_Invalid".equals(html)) {
                            selectedTextInvalid = true;
                            handler.removeMessages(0);
                            handler.sendEmptyMessage(0);
                        } else {
                            MessageEvent messageEvent2 = new MessageEvent();
                            messageEvent2.set(html, 1201);
                            EventBus.getDefault().post(messageEvent2);
                        }
                    } else if ("PrisaRio_WebView_BlobReady".equals(title)) {
                        // Blob downloads arrive in pieces: the ready, chunk and error messages
                        // each pass their payload to the matching downloadHandler method.
                        downloadHandler.onBlobStart(html);
                    } else if ("PrisaRio_WebView_BlobChunk".equals(title)) {
                        downloadHandler.onBlobChunk(html);
                    } else if ("PrisaRio_WebView_BlobError".equals(title)) {
                        downloadHandler.onBlobFailed(html);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    public interface OnLeftRightSlideListener {
    }

    /**
     * Receives every scroll change together with the fromUser flag last set by setFromUser, so the
     * listener can tell user scrolls from program scrolls.
     */
    public interface OnCustomScrollListener {
        void onCustomScroll(WebView view, int l, int t, int oldl, int oldt, boolean fromUser);
    }
}
