/*
 * A browser tab built on Android's WebView that configures WebSettings once at construction, then
 * funnels page callbacks from its own chrome, page and download clients back through itself into a
 * shared PageState and on to a WebViewListener and a PageStateListener. Loads pass through a
 * PendingLoadQueue: while it is not ready, requests are queued, and error, finish and restoreState
 * flush it. Touch handling adds pinch detection, fling scrolling through an OverScroller and
 * nested-scroll dispatch to a parent. It posts BrowserEvent codes on the default EventBus, writes
 * titled pages to HistoryManager on a background executor outside private mode, and can draw a
 * night-mode overlay.
 */
package com.prisario.browser.module.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.OverScroller;

import com.prisario.browser.data.DataExecutor;
import com.prisario.browser.data.HistoryManager;
import com.prisario.browser.entity.UserHistoryItem;
import com.prisario.browser.event.BrowserEvent;
import theme.ThemeManager;
import com.prisario.browser.util.DeviceFlags;
import com.prisario.browser.util.ResourceUtil;
import com.prisario.browser.util.SettingsManager;
import com.lb.library.AppHolder;
import com.lb.library.LogUtil;
import app.utils.ToastUtil;
import com.lb.library.ViewUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.easyweb.browser.R;
import org.greenrobot.eventbus.EventBus;

/**
 * Acts as both the listener its clients report to and the source that forwards to external
 * listeners, so every callback updates pageState before it is passed on.
 */
public class CustomWebView extends WebView implements android.support.v4.view.s, WebViewListener, PageStateListener {
    private ChromeClient chromeClient;
    OverlayController overlayController;
    private BrowserSettings browserSettings;
    private final android.support.v4.view.t nestedScrollHelper;
    private PageStateListener pageListener;
    private AuxiliaryHelper auxiliaryHelper;
    private WebViewListener webViewListener;
    private VelocityTracker velocityTracker;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    /**
     * Finger distance recorded when a second pointer goes down; a later pointer-up compares
     * against it to decide whether a pinch happened.
     */
    private double pinchDistance;
    /**
     * Drives fling scrolling started on ACTION_UP; computeScroll reads it back frame by frame.
     */
    private OverScroller scroller;
    /**
     * Set only by markDisplayed; nothing in this class clears it.
     */
    private boolean displayed;
    /**
     * Raw screen Y of the previous touch event, so move deltas are measured against the screen and
     * not against the scrolling view.
     */
    private int lastTouchY;
    /**
     * Scroller position already reported to nested scrolling; computeScroll subtracts it from the
     * current position to get the per-frame step, and it returns to 0 when the fling ends.
     */
    private int lastScrollY;
    /**
     * Script text read once per instance from a raw resource; a large enough pinch loads it
     * through super.loadUrl.
     */
    private final String zoomScript = ResourceUtil.readRaw(AppHolder.getInstance().getContext(), R.raw.android_get_web_zoom_text);
    /**
     * Output arrays reused on every ACTION_MOVE so that dispatching a nested pre-scroll allocates
     * nothing per event.
     */
    private final int[] scrollConsumed = new int[2];
    private final int[] scrollOffset = new int[2];
    private int flipState = -1; // last reported visibility of the flip-to-top control, -1 until set

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setDrawingCacheBackgroundColor(0x00000000);
        setFocusableInTouchMode(true);
        setFocusable(true);
        setAnimationCacheEnabled(false);
        setDrawingCacheEnabled(true);
        ViewUtil.setBackground(getRootView(), null);
        setWillNotCacheDrawing(false);
        setAlwaysDrawnWithCacheEnabled(true);
        setScrollbarFadingEnabled(true);
        setSaveEnabled(true);
        // Applied before any WebView client exists; browserSettings is still null here, so
        // applySettings writes every setting and does not compare against old values.
        this.applySettings(BrowserSettings.create(SettingsManager.getInstance().isPrivateMode()));
        WebSettings settings = this.getSettings();
        Context viewContext = this.getContext();
        File filesDir = viewContext.getFilesDir();
        String filesPath;
        if (filesDir != null) {
            filesPath = filesDir.getAbsolutePath();
        } else {
            filesDir = new File("/data/data/" + viewContext.getPackageName() + "/files");
            if (!filesDir.exists()) {
                filesDir.mkdirs();
            }

            filesPath = "";
        }

        // Every storage path below is built from filesPath, so the app cache, database and
        // geolocation locations all depend on the result of this branch.
        if (DeviceFlags.isOldDevice) {
            settings.setMixedContentMode(0);
        }

        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(filesPath + "/cache");
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(filesPath + "/databases");
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowContentAccess(true);
        // The BrowserSettings flag is set before setRenderPriority is attempted, so an exception
        // here is only printed and the guard is not retried.
        if (DeviceFlags.supportsPluginState && !BrowserSettings.isRenderPriorityApplied()) {
            BrowserSettings.applyRenderPriority();
            try {
                settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LocationManager locationManager = (LocationManager) this.getContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getAllProviders();
        boolean hasGps;
        // Geolocation is enabled only when the location manager lists a GPS provider; a null
        // provider list counts as no GPS.
        if (providers != null && providers.contains(LocationManager.GPS_PROVIDER)) {
            hasGps = true;
        } else {
            hasGps = false;
        }

        if (hasGps) {
            settings.setGeolocationEnabled(true);
            settings.setGeolocationDatabasePath(filesPath);
        } else {
            settings.setGeolocationEnabled(false);
        }

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Requires an Activity context: the cast throws ClassCastException for any other Context,
        // and the chrome, page and download clients all need the Activity.
        Activity activity = (Activity) this.getContext();
        overlayController = new NightModeOverlay();
        overlayController.setActive(ThemeManager.getInstance().isNightMode());
        this.chromeClient = new ChromeClient(activity, this);
        PageClient pageClient = new PageClient(activity, this);
        this.setWebChromeClient(this.chromeClient);
        this.setWebViewClient(pageClient);
        this.setDownloadListener(new DownloadHandler(activity, this));
        // Must exist before setNestedScrollingEnabled below, because that override and every other
        // nested-scroll method delegate to this helper.
        this.nestedScrollHelper = new android.support.v4.view.t(this);
        this.setNestedScrollingEnabled(true);
        this.scroller = new OverScroller(this.getContext());
        ViewConfiguration configuration = ViewConfiguration.get(this.getContext());
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Runs under the view's monitor, so concurrent calls for the same view insert one at a time.
     * The bundled home page and empty or null titles are never recorded.
     */
    static void recordHistory(CustomWebView view, String title, String url) {
        synchronized (view) {
            if (!"file:///android_asset/home/home_page.html".equals(url) && !TextUtils.isEmpty(title)) {
                HistoryManager.getInstance().insert(UserHistoryItem.create(title, url));
            }
        }
    }

    // Warns when the page's viewport forbids user scaling
    static void checkZoomSupport(String viewport) {
        // Pattern.matches must cover the whole string, which the surrounding .* allows;
        // "width=device-width, user-scalable=no" and "user-scalable = no" match, while
        // "user-scalable=yes" does not.
        if (Pattern.matches(".*(user-scalable)(|\\s|\\n)+(=)(|\\s|\\n)+(no).*", viewport)) {
            ToastUtil.show(AppHolder.getInstance().getContext(), R.string.web_not_support_zoom);
        }
    }

    /**
     * Both notify helpers read from pageState, so callers update pageState first and then notify.
     */
    private void notifyTitleChanged() {
        if (this.webViewListener != null) {
            this.webViewListener.onTitleReceived(this.pageState.getTitle());
        }

    }

    private void notifyProgressChanged() {
        if (this.webViewListener != null) {
            this.webViewListener.onProgressChanged(this.pageState.getProgress());
        }

    }

    @Override
    public final WebView createNewWindow(Activity activity) {
        // A window is requested only when a listener exists and the current settings allow
        // multiple windows; otherwise the result is null.
        WebView newWindow;
        if (this.webViewListener != null && this.browserSettings.isMultipleWindowsEnabled()) {
            newWindow = this.webViewListener.createNewWindow(activity);
        } else {
            newWindow = null;
        }

        if (LogUtil.DEBUG) Log.e("CustomWebView", "createNewWindow->" + (newWindow == null ? "Failed" : "Succeed"));

        if (newWindow == null) {
            // Once a new window cannot be supplied, multiple-window support is switched off in
            // WebSettings, while browserSettings still holds its own flag.
            this.getSettings().setSupportMultipleWindows(false);
        }

        return newWindow;
    }

    public final void loadHomePage() {
        super.loadUrl("file:///android_asset/home/home_page.html");
    }

    // Stops a nested scroll of the given type
    @Override
    public final void a(int type) {
        this.nestedScrollHelper.c(type);
    }

    @Override
    public final void onIconReceived(Bitmap icon) {
        if (LogUtil.DEBUG) Log.e("CustomWebView", "onIconLoaded");
        if (this.webViewListener != null) {
            this.webViewListener.onIconReceived(icon);
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // An error finishes the load as far as listeners can tell: the URL becomes the failing
        // one, progress is forced to 100, and queued loads are released before the pageListener
        // hears of it.
        this.pageState.setUrl(failingUrl);
        this.pageState.setProgress(100);
        this.notifyProgressChanged();
        this.pendingLoads.flush();
        if (this.pageListener != null) {
            this.pageListener.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        this.pageState.setProgress(100);
        this.notifyProgressChanged();
        this.pendingLoads.flush();
        if (this.pageListener != null) {
            this.pageListener.onPageFinished(view, url);
        }

        // Night mode is read from ThemeManager again after every finished page, so a theme change
        // made during a load takes effect here.
        overlayController.setActive(ThemeManager.getInstance().isNightMode());
        if (LogUtil.DEBUG) Log.e("CustomWebView", "onPageFinished->" + url);
    }

    public final void setWebViewListener(WebViewListener listener) {
        this.webViewListener = listener;
    }

    public final void setPageStateListener(PageStateListener listener) {
        this.pageListener = listener;
    }

    @SuppressLint("AddJavascriptInterface")
    public final void applySettings(BrowserSettings newSettings) {
        boolean firstApply;
        // On the first call every branch below writes its setting; after that a setting is written
        // only when the new value differs from the stored one.
        if (this.browserSettings == null) {
            firstApply = true;
        } else {
            firstApply = false;
        }

        WebSettings settings = this.getSettings();
        if (firstApply || this.browserSettings.isJavaScriptEnabled() != newSettings.isJavaScriptEnabled()) {
            settings.setJavaScriptEnabled(newSettings.isJavaScriptEnabled());
            settings.setJavaScriptCanOpenWindowsAutomatically(newSettings.isJavaScriptEnabled());
            // Registered under the same name each time the JavaScript flag changes, whether it
            // turns on or off.
            this.addJavascriptInterface(new JsBridge(this), "JSWebViewInterface");
        }

        if (firstApply || this.browserSettings.getTextZoom() != newSettings.getTextZoom()) {
            settings.setTextZoom(newSettings.getTextZoom());
        }

        if ((firstApply || this.browserSettings.isPluginEnabled() != newSettings.isPluginEnabled()) && DeviceFlags.supportsPluginState) {
            WebSettings.PluginState pluginState;
            if (newSettings.isPluginEnabled()) {
                pluginState = WebSettings.PluginState.ON_DEMAND;
            } else {
                pluginState = WebSettings.PluginState.OFF;
            }

            settings.setPluginState(pluginState);
        }

        if (firstApply || this.browserSettings.isSaveFormData() != newSettings.isSaveFormData()) {
            if (DeviceFlags.supportsSaveFormData) {
                settings.setSaveFormData(newSettings.isSaveFormData());
            }

            // Save-password follows the form-data flag on every device, while setSaveFormData is
            // called only where DeviceFlags.supportsSaveFormData allows it.
            settings.setSavePassword(newSettings.isSaveFormData());
        }

        if (firstApply || this.browserSettings.isMultipleWindowsEnabled() != newSettings.isMultipleWindowsEnabled()) {
            settings.setSupportMultipleWindows(newSettings.isMultipleWindowsEnabled());
        }

        if (firstApply || this.browserSettings.isBlockNetworkImage() != newSettings.isBlockNetworkImage()) {
            settings.setBlockNetworkImage(newSettings.isBlockNetworkImage());
        }

        if (firstApply || this.browserSettings.isLoadImages() != newSettings.isLoadImages()) {
            settings.setLoadsImagesAutomatically(newSettings.isLoadImages());
        }

        // Written when no previous user agent was stored or it differs, and only when the new one
        // is not null. A value of "Windows" becomes "Windows NT 6.1" and any other value becomes
        // the empty string.
        if ((firstApply || this.browserSettings.getUserAgent() == null || !this.browserSettings.getUserAgent().equals(newSettings.getUserAgent()))
                && newSettings.getUserAgent() != null) {
            String userAgent;
            if (newSettings.getUserAgent().equals("Windows")) {
                userAgent = "Windows NT 6.1";
            } else {
                userAgent = "";
            }

            settings.setUserAgentString(userAgent);
        }

        if (firstApply || this.browserSettings.isZoomEnabled() != newSettings.isZoomEnabled()) {
            settings.setSupportZoom(newSettings.isZoomEnabled());
        }

        // Stored last, so each comparison above reads the previous settings.
        this.browserSettings = newSettings;
    }

    public final void loadUrlDirect(String url) {
        super.loadUrl(url);
    }

    public final void setNightMode(boolean nightMode) {
        this.overlayController.setActive(nightMode);
        // Removing before posting keeps at most one UpdateTask queued, however often night mode is
        // toggled before the main thread runs it; scheduleReload and scheduleStop follow the same
        // pattern.
        this.removeCallbacks(this.updateRunnable);
        this.post(this.updateRunnable);
    }

    public final void scheduleReload() {
        this.removeCallbacks(this.reloadRunnable);
        this.post(this.reloadRunnable);
    }

    @Override
    public final void onProgressChanged(int progress) {
        if (LogUtil.DEBUG) Log.e("CustomWebView", "onProgressChanged->" + progress + " url->" + this.getUrl());
        this.pageState.setProgress(progress);
        // progressStarted makes event index 8 post once per load: for progress 10, 50 and 100,
        // only the 10 posts, and the reset at 100 lets the next load post again.
        if (!this.progressStarted) {
            postBrowserEvent(8);
            this.progressStarted = true;
        }

        this.notifyProgressChanged();
        if (progress == 100) {
            this.progressStarted = false;
        }

        if (progress >= 90) {
            if (this.overlayController.isActive()) {
                this.getUrl();
            } else {
                this.getUrl();
            }
        }
    }

    @Override
    public final void onTitleReceived(String title) {
        if (LogUtil.DEBUG) Log.e("CustomWebView", "onTitleLoaded->" + title + " url->" + this.getUrl());
        // Empty titles are dropped altogether, so neither pageState nor listeners nor history see
        // them. The URL is captured here and handed to the history task, so a later navigation
        // does not change what is recorded.
        if (!TextUtils.isEmpty(title)) {
            String url = this.getUrl();
            this.pageState.setTitle(title);
            this.pageState.setUrl(url);
            this.notifyTitleChanged();
            boolean privateMode = SettingsManager.getInstance().isPrivateMode();
            if (!privateMode) {
                DataExecutor.execute(new HistoryRecordTask(this, title, url));
            }

        }
    }

    public final void setUrlLocked(boolean locked) {
        this.urlLocked = locked;
    }

    public final void scheduleStop() {
        this.removeCallbacks(this.stopRunnable);
        this.post(this.stopRunnable);
    }

    public final void setFlipState(int state) {
        this.flipState = state;
    }

    @Override
    public final void onHistoryUrlChanged(String originalUrl) {
        this.pageState.setOriginalUrl(originalUrl);
        // The BrowserEvent with code 108 is posted only when HistoryManager reports at least one
        // updated row.
        if (HistoryManager.getInstance().updateOriginalUrl(this.getUrl(), originalUrl) > 0) {
            BrowserEvent event = new BrowserEvent();
            event.set(null, 108);
            EventBus.getDefault().post(event);
        }

    }

    public final void setDesktopMode(boolean enabled) {
        // Changes the stored settings object only; WebSettings is not touched here.
        this.browserSettings.setDesktopModeEnabled(enabled);
    }

    @Override
    public boolean canGoBack() {
        boolean canGoBack = super.canGoBack();
        if (LogUtil.DEBUG) Log.e("CustomWebView", "canGoBack()->" + canGoBack);
        // When WebView has no back entry, going back still counts as possible if the current URL
        // differs from the first history entry. With history [A] and the current page B it returns
        // true; while urlLocked is set it returns true even on A.
        if (!canGoBack) {
            WebBackForwardList history = this.copyBackForwardList();
            if (history != null && history.getSize() > 0) {
                WebHistoryItem firstItem = history.getItemAtIndex(0);
                if (firstItem != null) {
                    if (!this.getUrl().equals(firstItem.getUrl())) {
                        canGoBack = true;
                    } else {
                        canGoBack = false;
                    }

                    if (!canGoBack && this.urlLocked) {
                        canGoBack = true;
                    }
                }

                if (LogUtil.DEBUG) Log.e("CustomWebView", "canGoBack--getCurrentIndex->" + history.getCurrentIndex());
            }
        }

        return canGoBack;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (this.scroller.computeScrollOffset()) {
            int currY = this.scroller.getCurrY();
            // Per-frame step of the fling. While the view is already at the top, the whole step is
            // passed on as unconsumed. Otherwise a step past the top is split: with scrollY 30 and
            // step -50 the target is -20, so consumed is -30 and unconsumed is -20.
            int unconsumed = currY - this.lastScrollY;
            if (unconsumed != 0) {
                int scrollY = this.getScrollY();
                int consumed;
                if (scrollY == 0) {
                    consumed = 0;
                } else {
                    int target = scrollY + unconsumed;
                    if (target < 0) {
                        consumed = -scrollY;
                        unconsumed = target;
                    } else {
                        consumed = unconsumed;
                        unconsumed = 0;
                    }
                }

                // The split goes to the helper with type 1, the same type used when the fling
                // starts in onTouchEvent.
                this.nestedScrollHelper.a(0, consumed, 0, unconsumed, null, 1);
            }

            this.lastScrollY = currY;
            android.support.v4.view.af.e(this);
        } else {
            // When the scroller has finished, the type-1 nested scroll is stopped and the baseline
            // resets, so the next fling starts from a fresh lastScrollY.
            if (this.nestedScrollHelper.a(1)) {
                this.a(1);
            }

            this.lastScrollY = 0;
        }

    }

    public final String getPageOriginalUrl() {
        return this.pageState.getOriginalUrl();
    }

    @Override
    public final void onPageStarted(String url) {
        // The URL is stored before the listeners are notified, and originalUrl is cleared only
        // after the notification, so during refreshPageState listeners can still read the previous
        // originalUrl.
        this.pageState.setCurrentUrl(url);
        postBrowserEvent(8);
        this.refreshPageState();
        if (LogUtil.DEBUG) Log.e("CustomWebView", "onPageStarted->" + url);
        this.pageState.setOriginalUrl(null);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return this.nestedScrollHelper.a(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return this.nestedScrollHelper.a(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return this.nestedScrollHelper.a(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return this.nestedScrollHelper.a(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    /**
     * Replays the current URL, title and progress to both listeners; every accepted load and every
     * page start call it, so listeners stay in step with pageState.
     */
    public final void refreshPageState() {
        if (this.pageListener != null) {
            this.pageListener.onPageStarted(this.pageState.getCurrentUrl());
        }

        this.notifyTitleChanged();
        this.notifyProgressChanged();
    }

    public final void destroyView() {
        // Detaching from the parent first means destroy never runs while the view is still in a
        // layout.
        if (this.getParent() != null) {
            ((ViewGroup) this.getParent()).removeView(this);
        }

        this.removeAllViews();
        this.destroy();
    }

    public final void startAuxiliary() {
        // Created on first use by either startAuxiliary or stopAuxiliary, so stop may be called
        // before start.
        if (this.auxiliaryHelper == null) {
            this.auxiliaryHelper = new AuxiliaryHelper(this);
        }

        this.auxiliaryHelper.start();
    }

    @Override
    public int getProgress() {
        return this.pageState.getProgress();
    }

    @Override
    public String getTitle() {
        return this.pageState.getTitle();
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }

    @Override
    public void goBack() {
        if (LogUtil.DEBUG) Log.e("CustomWebView", "goBack()");
        // Stopping the current load before navigating, then copying the back-forward list
        // afterward, lets pageState hold the history as it is after the move; goForward uses the
        // same order.
        this.stopLoading();
        super.goBack();
        this.pageState.setHistory(this.copyBackForwardList());
    }

    @Override
    public void goForward() {
        this.stopLoading();
        super.goForward();
        this.pageState.setHistory(this.copyBackForwardList());
    }

    public final void stopAuxiliary() {
        if (this.auxiliaryHelper == null) {
            this.auxiliaryHelper = new AuxiliaryHelper(this);
        }

        this.auxiliaryHelper.stop();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return this.nestedScrollHelper.b();
    }

    public final boolean isHomePage() {
        return "file:///android_asset/home/home_page.html".equals(this.getUrl());
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return this.nestedScrollHelper.a();
    }

    public final boolean isDisplayed() {
        return this.displayed;
    }

    public final void markDisplayed() {
        this.displayed = true;
    }

    public final boolean isUrlLocked() {
        return this.urlLocked;
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        // Runs only when the queue is ready; otherwise the call is queued. Here the data string
        // itself is stored as the current URL.
        if (this.pendingLoads.isReady()) {
            super.loadData(data, mimeType, encoding);
            this.pageState.setCurrentUrl(data);
            this.refreshPageState();
        } else {
            this.pendingLoads.enqueue(this, data, mimeType, encoding);
        }
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (this.pendingLoads.isReady()) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            this.pageState.setCurrentUrl(historyUrl);
            this.refreshPageState();
        } else {
            this.pendingLoads.enqueue(this, baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    @Override
    public void loadUrl(String url) {
        // A locked URL skips the queue check, and the load in progress is always stopped first.
        // The overload with headers below checks only the queue.
        if (this.pendingLoads.isReady() || this.urlLocked) {
            this.stopLoading();
            super.loadUrl(url);
            this.pageState.setCurrentUrl(url);
            this.refreshPageState();
        } else {
            this.pendingLoads.enqueue(this, url);
        }
    }

    @Override
    public void loadUrl(String url, Map headers) {
        if (this.pendingLoads.isReady()) {
            super.loadUrl(url, headers);
            this.pageState.setCurrentUrl(url);
            this.refreshPageState();
        } else {
            this.pendingLoads.enqueue(this, url, headers);
        }
    }

    public final ChromeClient getChromeClient() {
        return this.chromeClient;
    }

    public final boolean isDesktopModeEnabled() {
        return this.browserSettings.isDesktopModeEnabled();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The overlay is a solid colour fill over the page's own drawing, so it covers everything
        // the WebView drew.
        if (overlayController.isActive()) {
            canvas.drawColor(-1728053248);
        }

    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        // Masking with 255 isolates the action code from the pointer index, so the checks below
        // match ACTION_POINTER_DOWN (5) and ACTION_POINTER_UP (6) for either finger.
        int action = event.getAction() & 255;
        int deltaX;
        int deltaY;
        double distance;
        double distanceY;
        // A two-finger pinch that changes the finger distance enough triggers the zoom handling
        if (action == 5 && pointerCount == 2) {
            deltaX = Math.abs((int) event.getX(0) - (int) event.getX(1));
            deltaY = Math.abs((int) event.getY(0) - (int) event.getY(1));
            distance = deltaX;
            distanceY = deltaY;
            distance = Math.sqrt(distance * distance + distanceY * distanceY);
            this.pinchDistance = distance;
        } else if (action == 6 && pointerCount == 2) {
            deltaX = Math.abs((int) event.getX(0) - (int) event.getX(1));
            deltaY = Math.abs((int) event.getY(0) - (int) event.getY(1));
            distance = deltaX;
            distanceY = deltaY;
            distance = Math.sqrt(distance * distance + distanceY * distanceY);
            // The distance is measured in pixels between the two fingers. Going from 200 to 240
            // changes it by 40, which meets the 36 threshold; going from 200 to 220 does not.
            if (Math.abs(distance - this.pinchDistance) >= 36.0D) {
                if (SettingsManager.getInstance().getBoolean("prisario_web_support_zoom", true)) {
                    // super.loadUrl bypasses the pending-load queue and leaves pageState and the
                    // listeners untouched.
                    super.loadUrl(this.zoomScript);
                } else {
                    ToastUtil.show(AppHolder.getInstance().getContext(), R.string.please_open_web_zoom);
                }
            }
        }

        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }

        // Every change below applies to this copy; the original event is never changed, and the
        // copy is what WebView and the velocity tracker receive.
        MotionEvent copy = MotionEvent.obtain(event);
        // The switch uses the unmasked action, and ACTION_UP runs its fling code and then the
        // ACTION_CANCEL cleanup.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchY = (int) event.getRawY();
                this.startNestedScroll(2);
                this.velocityTracker.addMovement(copy);
                // Aborting a running fling on touch-down stops the scroller from moving content
                // under the finger; computeScroll then resets lastScrollY.
                this.scroller.computeScrollOffset();
                if (!this.scroller.isFinished()) {
                    this.scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_UP: {
                VelocityTracker tracker = this.velocityTracker;
                tracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
                int velocityY = (int) tracker.getYVelocity();
                // The velocity is in pixels per second, capped at maxFlingVelocity, and must
                // exceed the system minimum. It is negated for the scroller because a finger
                // moving down scrolls the content up.
                if (Math.abs(velocityY) > this.minFlingVelocity) {
                    this.nestedScrollHelper.a(2, 1);
                    this.scroller.fling(this.getScrollX(), this.getScrollY(), 0, -velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                    this.lastScrollY = this.getScrollY();
                    android.support.v4.view.af.e(this);
                }
            }
            // falls through
            case MotionEvent.ACTION_CANCEL:
                this.stopNestedScroll();
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                int rawY = (int) event.getRawY();
                // A finger moving up gives a positive delta: lastTouchY 500 to rawY 480 gives 20.
                int scrollDelta = this.lastTouchY - rawY;
                if (this.dispatchNestedPreScroll(0, scrollDelta, this.scrollConsumed, this.scrollOffset)) {
                    copy.offsetLocation(0.0F, (float) this.scrollConsumed[1]);
                }

                this.lastTouchY = rawY;
                int scrollY = this.getScrollY();
                int unconsumed = 0;
                // At the top the whole delta is reported unconsumed. Otherwise only an overshoot
                // past the top is: with scrollY 10 and delta -25, the target is -15, the copy
                // shifts down 15 pixels, and nested scroll receives consumed -10 and unconsumed
                // -15.
                if (scrollY == 0) {
                    unconsumed = scrollDelta;
                } else {
                    int target = scrollY + scrollDelta;
                    if (target < 0) {
                        copy.offsetLocation(0.0F, (float) (-target));
                        unconsumed = target;
                    }
                }

                this.velocityTracker.addMovement(copy);
                boolean handled = super.onTouchEvent(copy);
                this.dispatchNestedScroll(0, scrollDelta - unconsumed, 0, unconsumed, this.scrollOffset);
                // The move returns here, so the flip-control check below runs only for the other
                // actions.
                return handled;
            }
            default:
                break;
        }

        // Show or hide the flip-to-top control depending on the scroll position
        if (SettingsManager.getInstance().getBoolean("prisario_flip_top_on_off", true) && getScrollY() >= getHeight() && flipState == 8) {
            postBrowserEvent(0);
        } else if (getScrollY() == 0 && flipState == 0) {
            postBrowserEvent(8);
        }

        return super.onTouchEvent(copy);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        boolean visible;
        // Zero is View.VISIBLE; any other window visibility disables and deactivates the view.
        if (visibility == 0) {
            visible = true;
        } else {
            visible = false;
        }

        this.setActivated(visible);
        this.setEnabled(visible);
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public WebBackForwardList restoreState(Bundle bundle) {
        // Queued loads are flushed before the saved state is restored, and pageState takes the
        // restored list as its history.
        this.pendingLoads.flush();
        WebBackForwardList history = super.restoreState(bundle);
        this.pageState.setHistory(history);
        return history;
    }

    @Override
    public WebBackForwardList saveState(Bundle bundle) {
        return super.saveState(bundle);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        this.nestedScrollHelper.a(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return this.nestedScrollHelper.b(axes);
    }

    @Override
    public void stopNestedScroll() {
        this.nestedScrollHelper.c();
    }

    /**
     * Every call builds a new event carrying the given index and code 104, posted on the default
     * EventBus.
     */
    private static void postBrowserEvent(int index) {
        BrowserEvent event = new BrowserEvent();
        event.set(index, 104);
        EventBus.getDefault().post(event);
    }

    /**
     * These initializers run before the constructor body, so applySettings and the clients created
     * there already see these objects.
     */
    private final PendingLoadQueue pendingLoads = new PendingLoadQueue();
    private final PageState pageState = new PageState();
    private boolean progressStarted = false;
    private boolean urlLocked = false;
    /**
     * Each task holds a reference to this view and is queued by its matching schedule or
     * setNightMode method.
     */
    private Runnable updateRunnable = new UpdateTask(this);
    private Runnable reloadRunnable = new ReloadTask(this);
    private Runnable stopRunnable = new StopTask(this);
}
