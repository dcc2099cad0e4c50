/*
 * Runs the browser's main screen. On a fresh start it shows the privacy dialog or initializes the
 * app, then finds the views and builds a WebManager over the web and home containers, along with
 * the bottom-bar, search, menu and notification helpers. WebManager reports back through
 * onPageStateChanged and onWebViewReset, and ToolbarScroller reports through onFlipUp and
 * onFlipDown. Each of those callbacks reshapes the bars according to isFullScreenMode, which is
 * true while the home page is shown. Incoming intents, activity results, key presses and EventBus
 * events all feed into the same webManager and the fragments found by tag. isSetupSkipped
 * registers the EventBus and onDestroy undoes it.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.android.ijoysoftlib.dialog.TipPopup;
import com.android.ijoysoftlib.event.MessageEvent;
import com.android.ijoysoftlib.init.AppInitializer;
import com.android.theme.ThemeConfig;
import theme.ThemeManager;
import com.android.webviewlib.CustomViewHandler;
import com.android.webviewlib.PageFlipListener;
import com.android.webviewlib.ToolbarScroller;
import com.android.webviewlib.WebManager;
import com.android.webviewlib.WebStateListener;
import com.android.webviewlib.data.WebDataManager;
import com.android.webviewlib.data.WebPreferences;
import com.prisario.adv.AdManager;
import com.prisario.adv.request.AdOptions;
import com.prisario.browser.activity.base.ActivityBase;
import com.prisario.browser.activity.fragment.LeftMenuFragment;
import com.prisario.browser.activity.fragment.TabManagerFragment;
import com.prisario.browser.activity.helper.BottomHelper;
import com.prisario.browser.activity.helper.EditModeListener;
import com.prisario.browser.activity.helper.NotificationHelper;
import com.prisario.browser.activity.helper.SearchHelper;
import com.prisario.browser.activity.helper.WebViewCallback;
import com.prisario.browser.data.BrowserDataManager;
import com.prisario.browser.ui.LaunchHelper;
import com.prisario.browser.ui.MenuHelper;
import com.prisario.browser.util.AppSettings;
import com.prisario.browser.util.DialogUtil;
import com.prisario.browser.util.DrawableUtil;
import com.prisario.data.model.DataDetail;
import com.prisario.data.model.DataInfo;
import com.prisario.privacy.PrivacyDialog;
import com.lb.library.ActivityStack;
import com.lb.library.DensityUtil;
import com.lb.library.LogConfig;
import com.lb.library.StateSets;
import app.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;

import org.easyweb.browser.R;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the click, web-state and page-flip callbacks, so the views, WebManager and
 * ToolbarScroller all call back into this one activity.
 */
public class ActivityMain extends ActivityBase implements View.OnClickListener, WebStateListener,
        PageFlipListener {

    /**
     * Package-private and created in initContent. isFullScreenMode treats a null value as "home
     * page shown", so code that runs before creation behaves as if on the home page.
     */
    WebManager webManager;
    private BottomHelper bottomHelper;
    private NotificationHelper notificationHelper;
    private SearchHelper searchHelper;
    private MenuHelper menuHelper;
    private ToolbarScroller toolbarScroller;
    /**
     * Pre-API-21 single-Uri file chooser callback. The result path delivers to it at most once and
     * then clears it.
     */
    private ValueCallback uploadMessage;
    /**
     * API 21+ file chooser callback set by setUploadCallback. Request 201 in onActivityResult
     * delivers to it and clears it, so each chooser gets exactly one answer on the success path.
     */
    private ValueCallback uploadMessageAboveL;
    /**
     * Starts true and follows onResume and onPause. applyTheme2 posts message 102 only while this
     * is true.
     */
    private boolean resumed = true;
    /**
     * Public so that helpers can post to it. Messages 102, 103 and 104 are queued here by this
     * class.
     */
    public final Handler handler = new MainHandler(this);
    /**
     * Both are minutes since midnight, compared against the clock in checkAutoNightMode. The
     * defaults are 1140 for night and 420 for day, and event 105 reloads them.
     */
    private long nightStartTime, dayStartTime;
    private boolean autoNightEnabled;
    /**
     * Pixel height of one bar. setBottomHeight uses it to give the bottom flipper its full height
     * back.
     */
    int barHeight;
    public FragmentManager fragmentManager;
    LaunchHelper launchHelper;
    private EditModeListener homeView;
    private AppCompatImageView wallpaper;
    public AppBarLayout appBarLayout;
    private View topBar;
    public View titleUrlParent;
    public AppCompatEditText urlEditText;
    public ProgressBar progressBar;
    private AppCompatImageView flipTop, recoverMenu;
    public AppCompatImageView cancelIcon, refreshIcon;
    public ViewFlipper bottomFlipper;
    private View wallpaperForeground;

    /**
     * A null bundle means a fresh launch, so the privacy or initialization step and intent
     * handling happen only then. On recreation, the bundle goes to WebManager instead so that it
     * can restore its own state.
     */
    @Override
    protected final void initContent(Bundle bundle) {
        if (bundle == null) {
            if (PrivacyDialog.shouldShow(this)) {
                PrivacyDialog.show(this, new PrivacyCallback(this));
            } else {
                AppInitializer.initialize(this);
            }
        }
        fragmentManager = getSupportFragmentManager();
        barHeight = getResources().getDimensionPixelSize(R.dimen.bar_height);
        // The auto-night settings are read here, before checkAutoNightMode runs near the end of
        // this method.
        autoNightEnabled = AppSettings.getInstance().getBoolean("prisario_auto_night_on_off", false);
        nightStartTime = AppSettings.getInstance().getLong("prisario_night_on_time", 1140L);
        dayStartTime = AppSettings.getInstance().getLong("prisario_day_on_time", 420L);
        wallpaperForeground = findViewById(R.id.wallpaper_foreground);
        wallpaper = (AppCompatImageView) findViewById(R.id.wallpaper);
        appBarLayout = (AppBarLayout) findViewById(R.id.main_app_bar);
        topBar = findViewById(R.id.top_bar);
        titleUrlParent = findViewById(R.id.main_title_url_parent);
        urlEditText = (AppCompatEditText) findViewById(R.id.main_title_content);
        urlEditText.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.main_progress_bar);
        recoverMenu = (AppCompatImageView) findViewById(R.id.recover_menu);
        recoverMenu.setOnClickListener(this);
        flipTop = (AppCompatImageView) findViewById(R.id.flip_top);
        flipTop.setOnClickListener(this);
        cancelIcon = (AppCompatImageView) findViewById(R.id.main_icon_cancel);
        cancelIcon.setOnClickListener(this);
        refreshIcon = (AppCompatImageView) findViewById(R.id.main_icon_refresh);
        refreshIcon.setOnClickListener(this);
        bottomFlipper = (ViewFlipper) findViewById(R.id.main_bottom);
        // Hands the app bar an AppBarOffsetListener bound to this activity.
        appBarLayout.a(new AppBarOffsetListener(this));

        ViewGroup homeParent = (ViewGroup) findViewById(R.id.main_home_parent);
        homeView = new EditModeListener(this, homeParent);
        ViewGroup webParent = (ViewGroup) findViewById(R.id.main_web_parent);
        WebViewCallback webViewCallback = new WebViewCallback(this);
        // The same WebViewCallback fills two callback slots, and homeView is the home page view.
        // WebManager must exist before handleIntent and onPageStateChanged below, because both
        // call into it.
        webManager = new WebManager(this, webParent, webViewCallback, webViewCallback, homeView, bundle);
        webManager.setWebStateListener(this);
        menuHelper = new MenuHelper(this, (ViewGroup) findViewById(R.id.main_menu_container), bottomFlipper);
        toolbarScroller = new ToolbarScroller(webParent);
        toolbarScroller.setPageFlipListener(this);
        bottomHelper = new BottomHelper(this);
        searchHelper = new SearchHelper(this);
        notificationHelper = new NotificationHelper(this);
        // Handled only on a fresh start, and before initTabs, so a recreated activity does not
        // load the launching intent's URL a second time.
        if (bundle == null) {
            handleIntent(getIntent());
        }
        webManager.initTabs();
        bottomHelper.refresh();
        // Applies the current back and forward state right away, so the buttons, layout and app
        // bar are correct before any page event arrives.
        onPageStateChanged(webManager.canGoBack(), webManager.canGoForward());
        searchHelper.init();
        setToolBarHidden(AppSettings.getInstance().isToolBarHidden());
        expandAppBar();
        // Hides the flip-top button at start. The value 8 is the same as View.GONE.
        setFlipTopVisibility(8);
        checkAutoNightMode();
        initWindow();
        applyTheme2();
        // Queues message 103 for five seconds from now. showNotification cancels it if it runs
        // first.
        handler.sendEmptyMessageDelayed(103, 5000);
    }

    public final void setUploadCallback(ValueCallback valueCallback) {
        uploadMessageAboveL = valueCallback;
    }

    /**
     * Drops the pending message 103 first. It then shows the notification with the given data only
     * when the setting is on, and otherwise cancels it.
     */
    public final void showNotification(DataInfo dataInfo, DataDetail dataDetail) {
        handler.removeMessages(103);
        if (notificationHelper != null) {
            if (AppSettings.getInstance().getBoolean("prisario_notification_on_off", false)) {
                notificationHelper.show(dataInfo, dataDetail);
            } else {
                notificationHelper.cancel();
            }
        }
    }

    public final void loadUrl(String str) {
        webManager.loadUrl(str, false);
    }

    /**
     * Adds the menu fragment with no container under the tag "FragmentMenuLeft", which
     * getLeftMenuFragment uses to find it. The z flag goes into the "history" argument.
     */
    public final void showLeftMenu(boolean z) {
        LeftMenuFragment leftMenuFragment = new LeftMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("history", z);
        leftMenuFragment.setArguments(bundle);
        fragmentManager.beginTransaction().add(leftMenuFragment, "FragmentMenuLeft").c();
        updateStatusBar(false);
    }

    @Override
    public final void onPageStateChanged(boolean z, boolean z2) {
        bottomHelper.setNavigationState(z, z2);
        updateLayoutMode();
        updateAppBarState();
        setFlipTopVisibility(-1);
    }

    public final void setBottomHeight(int i) {
        ViewGroup.LayoutParams layoutParams = bottomFlipper.getLayoutParams();
        layoutParams.height = i;
        bottomFlipper.setLayoutParams(layoutParams);
    }


    /**
     * Hiding swaps both bars for the single recover button, and recover_menu clicks reverse it.
     * The choice is saved, so initContent restores it on the next launch.
     */
    public final void setToolBarHidden(boolean z) {
        topBar.setVisibility(z ? View.GONE : View.VISIBLE);
        recoverMenu.setVisibility(z ? View.VISIBLE : View.GONE);
        bottomFlipper.setVisibility(z ? View.GONE : View.VISIBLE);
        AppSettings.getInstance().setToolBarHidden(z);
    }


    @Override
    protected final int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public final void onWebViewReset() {
        bottomHelper.refresh();
    }

    /**
     * An intent with that specific data URL plus a non-empty extra keyed by the package name
     * closes the activity and returns true, skipping the rest. External VIEW, WEB_SEARCH or SEARCH
     * intents with that flag bit clear mark the app as opened externally. A null intent clears the
     * mark.
     */
    @Override
    public final boolean isSetupSkipped() {
        Intent intent = getIntent();
        if (intent != null && "http://www.vendor.example".equals(intent.getDataString()) && !TextUtils.isEmpty(intent.getStringExtra(getPackageName()))) {
            finish();
            return true;
        }
        Intent intent2 = getIntent();
        if (intent2 != null) {
            if (("android.intent.action.VIEW".equals(intent2.getAction()) || "android.intent.action.WEB_SEARCH".equals(intent2.getAction()) || "android.intent.action.SEARCH".equals(intent2.getAction())) && (intent2.getFlags() & 1048576) == 0) {
                AdManager.getInstance();
                if (!AdManager.isOpenedExternally()) {
                    AdManager.getInstance();
                    AdManager.setOpenedExternally(true);
                }
            }
        } else {
            AdManager.getInstance();
            if (AdManager.isOpenedExternally()) {
                AdManager.getInstance();
                AdManager.setOpenedExternally(false);
            }
        }
        // Registers with the default EventBus so that onEvent, subscribed on the main thread,
        // starts receiving events. A second message, 104, is queued for five seconds from now.
        EventBus.getDefault().a(this);
        handler.sendEmptyMessageDelayed(104, 5000);
        return super.isSetupSkipped();
    }

    /**
     * Adds the tab manager under the tag "TabManagerFragment" and switches the status bar to the
     * true style.
     */
    public final void showTabManager() {
        TabManagerFragment tabManagerFragment = new TabManagerFragment();
        fragmentManager.beginTransaction().a().add(tabManagerFragment, "TabManagerFragment").c();
        updateStatusBar(true);
    }

    /**
     * Night mode always gives true. By day, an open tab manager gives true and an open left menu
     * gives false. Otherwise the result is true only on the home page with a non-transparent
     * theme. For example, by day on a web page with no fragment open, updateStatusBar(false) is
     * called.
     */
    @Override
    protected final void applySystemUi() {
        boolean z = true;
        boolean nightMode = ThemeManager.getInstance().isNightMode();
        if (!nightMode) {
            if (getTabManagerFragment() != null) {
                updateStatusBar(true);
                return;
            } else if (getLeftMenuFragment() != null) {
                updateStatusBar(false);
                return;
            }
            if (!isFullScreenMode() || ThemeConfig.isTransparentMode()) {
                z = false;
            }
        }
        updateStatusBar(z);
    }

    public final void updateSearchBackground() {
        titleUrlParent.setBackground(DrawableUtil.createRoundBackground(getResources().getDimensionPixelSize(R.dimen.search_input_bg_arc_radius)));
    }


    public final WebManager getWebManager() {
        return webManager;
    }

    public final EditModeListener getHomeView() {
        return homeView;
    }

    @Override
    public final void onFlipUp() {
        webManager.pageUp();
    }

    public final void refreshHome() {
        homeView.getHomePage().refresh();
    }

    @Override
    public final void onFlipDown() {
        webManager.pageDown();
    }

    /**
     * Pins the bar on the home page and while search is showing. Otherwise it lets the bar scroll,
     * subject to the hide-mode setting checked in enableAppBarScroll.
     */
    public final void updateAppBarState() {
        if (isFullScreenMode() || searchHelper.isShowing()) {
            expandAppBar();
        } else {
            enableAppBarScroll();
        }
    }

    /**
     * Clearing the scroll flags on the bar's first child keeps the app bar fixed instead of
     * letting it collapse with the content.
     */
    public final void expandAppBar() {
        View childAt = appBarLayout.getChildAt(0);
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) childAt.getLayoutParams();
        layoutParams.setScrollFlags(0);
        childAt.setLayoutParams(layoutParams);
    }

    public final boolean isFullScreenMode() {
        return webManager == null || webManager.isHomePageShown();
    }

    public final void hideSearch() {
        if (searchHelper != null) {
            searchHelper.hide();
        }
    }

    /**
     * Request codes: 200 is the settings return, 201 the file chooser, 203 and 204 home page
     * requests, and 205 voice search. The whole body is wrapped in try/catch, so any exception is
     * printed rather than thrown.
     */
    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        try {
            switch (i) {
                case 200:
                    if (i2 == -1) {
                        if (intent != null && intent.getBooleanExtra("PreferenceChanged", false)) {
                            webManager.applySettings();
                        }
                        // Settings may have switched the flip-top feature off. The button is then
                        // hidden at once instead of waiting for the next page change.
                        if (!WebPreferences.getInstance().getBoolean("prisario_flip_top_on_off", true)) {
                            setFlipTopVisibility(View.GONE);
                            return;
                        }
                        return;
                    }
                    return;
                case 201:
                    if (i2 == -1) {
                        // API 21+ WebViews use the array callback and older ones the single-Uri
                        // callback. A missing or data-less result delivers null so the page's
                        // chooser still completes.
                        if (Build.VERSION.SDK_INT >= 21) {
                            if (uploadMessageAboveL == null) {
                                return;
                            }
                            Uri data = intent == null ? null : intent.getData();
                            if (data != null) {
                                uploadMessageAboveL.onReceiveValue(new Uri[]{data});
                            } else {
                                uploadMessageAboveL.onReceiveValue(null);
                            }
                            uploadMessageAboveL = null;
                            return;
                        } else if (uploadMessage == null) {
                            return;
                        } else {
                            Uri data2 = intent == null ? null : intent.getData();
                            if (data2 != null) {
                                uploadMessage.onReceiveValue(data2);
                            } else {
                                uploadMessage.onReceiveValue(null);
                            }
                            uploadMessage = null;
                            return;
                        }
                    } else if (Build.VERSION.SDK_INT >= 21) {
                        uploadMessageAboveL.onReceiveValue(null);
                        return;
                    } else {
                        uploadMessage.onReceiveValue(null);
                        return;
                    }
                case 203:
                    homeView.getHomePage().onReturnFromRequest();
                    return;
                case 204:
                    if (i2 == -1) {
                        homeView.getHomePage().onRequestSucceeded();
                        return;
                    }
                    return;
                case 205:
                    if (i2 == -1) {
                        // The first recognizer result is loaded through loadUrl in the current
                        // tab. An empty list loads nothing.
                        ArrayList stringArrayListExtra = intent.getStringArrayListExtra("android.speech.extra.RESULTS");
                        if (stringArrayListExtra.size() > 0) {
                            loadUrl((String) stringArrayListExtra.get(0));
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Back is consumed by the first open layer in this order: menu, search, left menu (which may
     * handle back itself), tab manager, then a full-screen custom view. After that it goes to web
     * history. Only when nothing else applies does it show the exit interstitial and clear the
     * opened-externally mark.
     */
    @Override
    public void onBackPressed() {
        if (menuHelper.isShowing()) {
            menuHelper.dismiss();
        } else if (searchHelper.isShowing()) {
            cancelSearch();
        } else if (!closeLeftMenu(true) && !closeTabManager()) {
            CustomViewHandler customViewHandler = webManager.getCurrentWebView().getBrowserClient().getCustomViewHandler();
            if (customViewHandler == null || !customViewHandler.isShowing()) {
                if (webManager.canGoBack()) {
                    webManager.goBack();
                    return;
                }
                ExitAdListener exitListener = new ExitAdListener(this);
                AdManager.getInstance().showInterstitial("ADMOB_INTERSTITIAL_EXIT", new AdOptions(this).enableLoading().enableExitMode().setListener(exitListener));
                AdManager.getInstance();
                AdManager.setOpenedExternally(false);
            } else {
                customViewHandler.hide();
            }
        }
    }

    /**
     * Any click first dismisses the menu panel when it is open, then acts on the clicked view.
     */
    @Override
    public void onClick(View view) {
        if (menuHelper.isShowing()) {
            menuHelper.dismiss();
        }
        switch (view.getId()) {
            case R.id.flip_top:
                // Pages up and then scrolls the current web view to its top-left corner.
                webManager.pageUp();
                webManager.getCurrentWebView().scrollTo(0, 0);
                return;
            case R.id.main_icon_cancel:
                webManager.stopLoading();
                return;
            case R.id.main_icon_refresh:
                webManager.reload();
                return;
            case R.id.main_title_content:
                showLeftMenu(false);
                return;
            case R.id.recover_menu:
                setToolBarHidden(false);
                return;
            default:
                return;
        }
    }

    /**
     * The open tab manager is removed and added again, so it is rebuilt for the new configuration.
     * The wallpaper and home view are also refreshed for it.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        loadWallpaper();
        if (homeView != null) {
            homeView.onConfigurationChanged(configuration);
        }
        TabManagerFragment tabManagerFragment = getTabManagerFragment();
        if (tabManagerFragment != null) {
            fragmentManager.beginTransaction().remove(tabManagerFragment).c();
            showTabManager();
        }
    }

    /**
     * WebManager is destroyed before the optional cache clear. Cookie removal is wrapped in
     * try/catch so a failure does not stop the rest of the teardown. The notification is cancelled
     * and the network receiver released before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (webManager != null) {
            webManager.onDestroy();
            if (AppSettings.getInstance().isClearCacheOnExit()) {
                webManager.clearCache();
            }
        }
        if (homeView != null) {
            homeView.release();
        }
        if (AppSettings.getInstance().isClearCookiesOnExit()) {
            try {
                CookieManager instance = CookieManager.getInstance();
                // The sync manager is created before the cookies are removed.
                CookieSyncManager.createInstance(this);
                instance.removeAllCookie();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (AppSettings.getInstance().isClearDataOnExit()) {
            WebDataManager.getInstance().clearAll();
            BrowserDataManager.getInstance().clearAll();
        }
        if (EventBus.getDefault().b(this)) {
            EventBus.getDefault().c(this);
        }
        if (searchHelper != null) {
            searchHelper.release();
        }
        if (notificationHelper != null) {
            notificationHelper.cancel();
        }
        unregisterNetworkReceiver();
        super.onDestroy();
    }

    /**
     * Runs on the main thread and dispatches on the event type. Types 1201 and 1202 expect their
     * data to be a String and an Integer respectively.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        switch (event.getType()) {
            case 100:
                webManager.clearCache();
                ToastUtil.show(this, R.string.clear_data_cache_successfully);
                return;
            case 101:
                webManager.applySettings();
                webManager.reload();
                return;
            case 102:
                if (!isFullScreenMode()) {
                    toolbarScroller.enable();
                    return;
                }
                return;
            case 103:
                // In mode 0 or 2 the bottom bar gets its full height back. Mode 2 then pins the
                // app bar, while modes 0 and 1 go through updateAppBarState.
                int hideMode = AppSettings.getInstance().getInt("prisario_hide_tool_bar_mode", 0);
                if (hideMode != 1) {
                    setBottomHeight(barHeight);
                }
                if (hideMode == 2) {
                    expandAppBar();
                    return;
                } else {
                    updateAppBarState();
                    return;
                }
            case 105:
                // Reloads the three auto-night settings and re-evaluates immediately, so a changed
                // time window takes effect without a restart.
                autoNightEnabled = AppSettings.getInstance().getBoolean("prisario_auto_night_on_off", false);
                nightStartTime = AppSettings.getInstance().getLong("prisario_night_on_time", 1140L);
                dayStartTime = AppSettings.getInstance().getLong("prisario_day_on_time", 420L);
                checkAutoNightMode();
                return;
            case 106:
                unregisterNetworkReceiver();
                return;
            case 108:
                homeView.getHomePage().refresh();
                return;
            case 109:
                updateNotification();
                return;
            case 1000:
                // Shows the "downloaded" popup, lifted 200dp from the bottom, on whichever
                // activity is on top. The only exception is when that activity is ActivityDownload
                // already on tab 1.
                Activity topActivity = ActivityStack.getInstance().getTopActivity();
                if (!(topActivity instanceof ActivityDownload) || ((ActivityDownload) topActivity).getCurrentTab() != 1) {
                    TipPopup.show(ActivityStack.getInstance().getTopActivity(), getString(R.string.downloaded), getString(R.string.click_to_view), new DownloadDialogListener(this)).setMarginBottom(DensityUtil.dp2px(this, 200.0f));
                    return;
                }
                return;
            case 1200:
                webManager.goBack();
                return;
            case 1201:
                // Unlike the public loadUrl, which passes false, this passes true to WebManager.
                webManager.loadUrl((String) event.getData(), true);
                return;
            case 1202:
                setFlipTopVisibility(((Integer) event.getData()).intValue());
                return;
            default:
                return;
        }
    }

    /**
     * Acts only when the quick page flip setting is 1. Key 24 pages up and key 25 pages down. If
     * music is playing, a conflict toast is shown and the key falls through to super so the volume
     * still changes. true is returned only when the flip succeeded.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (WebPreferences.getInstance().getInt("prisario_quick_page_flip_index", 0) == 1) {
            switch (i) {
                case 24:
                    if (isMusicPlaying()) {
                        ToastUtil.show(this, getString(R.string.valume_btn_conflict));
                        break;
                    } else if (webManager.pageUp()) {
                        return true;
                    }
                    break;
                case 25:
                    if (isMusicPlaying()) {
                        ToastUtil.show(this, getString(R.string.valume_btn_conflict));
                        break;
                    } else if (webManager.pageDown()) {
                        return true;
                    }
                    break;
            }
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        webManager.onLowMemory();
    }

    /**
     * Handles every new intent, unlike initContent, which handles only the intent of a fresh
     * start.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (webManager != null) {
            webManager.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        // Calls the home page only when request 202 returned at least one result and the first
        // result is a grant.
        if (i == 202 && iArr.length > 0 && iArr[0] == 0) {
            homeView.getHomePage().onPermissionGranted();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (webManager != null) {
            webManager.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        webManager.onSaveInstanceState(bundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Skips WebManager's stop step when the activity is finishing, leaving teardown to
        // onDestroy.
        if (!isFinishing()) {
            webManager.onStop();
        }
        super.onStop();
    }

    public final void cancelSearch() {
        if (searchHelper != null) {
            searchHelper.cancel();
        }
    }

    /**
     * Toggles the MenuHelper panel, not LeftMenuFragment.
     */
    public final void toggleLeftMenu() {
        if (menuHelper.isShowing()) {
            menuHelper.dismiss();
        } else {
            menuHelper.show();
        }
    }
    public final void hideLeftMenu() {
        if (menuHelper.isShowing()) {
            menuHelper.dismiss();
        }
    }

    @Override
    public final void applyTheme() {
        super.applyTheme();
        applyTheme2();
    }


    /**
     * Called from initContent and from applyTheme, so the wallpaper, overlay, home view, web night
     * mode, bottom bar and search box are all set from the current theme. The flip-top button gets
     * a single-state tint and background chosen by night mode.
     */
    private void applyTheme2() {
        loadWallpaper();
        updateBackground();
        homeView.applyTheme();
        webManager.setNightMode(ThemeManager.getInstance().isNightMode());
        bottomHelper.applyTheme();
        updateSearchBackground();
        searchHelper.applyTheme();
        ImageViewCompat.setImageTintList(flipTop, new ColorStateList(new int[][]{StateSets.NORMAL}, new int[]{ThemeManager.getInstance().isNightMode() ? -11775396 : -10066330}));
        flipTop.setBackgroundResource(ThemeManager.getInstance().isNightMode() ? R.drawable.flip_top_bg_night : R.drawable.flip_top_bg_day);
        recoverMenu.setImageResource(ThemeManager.getInstance().isNightMode() ? R.drawable.ic_recover_menu_night : R.drawable.ic_recover_menu);
        // Message 102 is posted only while resumed, in night mode, and while the first-show
        // setting is still true. This method does not change that setting.
        if (resumed && ThemeManager.getInstance().isNightMode() && AppSettings.getInstance().getBoolean("prisario_first_show_night_mode", true)) {
            Message message = new Message();
            message.what = 102;
            handler.sendMessage(message);
        }
    }

    /**
     * Example with the defaults, night 1140 and day 420: because night > day, night mode is on
     * when the clock is below 420 or at least 1140. At 23:30 (1410) it turns on, and at 12:00
     * (720) it turns off. When night < day, such as 60 and 300, night covers 60 up to 299. Equal
     * times change nothing.
     */
    final void checkAutoNightMode() {
        if (autoNightEnabled) {
            Calendar instance = Calendar.getInstance();
            // minutes since midnight
            long j = (long) ((instance.get(11) * 60) + instance.get(12));
            if (nightStartTime > dayStartTime) {
                if (j < dayStartTime || j >= nightStartTime) {
                    setNightMode(true);
                    return;
                } else {
                    setNightMode(false);
                    return;
                }
            } else if (nightStartTime >= dayStartTime) {
            } else {
                if (j < nightStartTime || j >= dayStartTime) {
                    setNightMode(false);
                } else {
                    setNightMode(true);
                }
            }
        }
    }

    /**
     * The flag makes the unregister happen at most once per registration, even though both event
     * 106 and onDestroy call this.
     */
    private void unregisterNetworkReceiver() {
        if (receiverRegistered && receiver != null) {
            unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }


    /**
     * Field initializers run at construction whatever their position in the file, so receiver
     * exists before any method here uses it.
     */
    boolean receiverRegistered = false;
    BroadcastReceiver receiver = new NetworkReceiver(this);

    /**
     * Same setting check as showNotification, but shows the helper's default content and leaves
     * message 103 untouched.
     */
    final void updateNotification() {
        if (notificationHelper != null) {
            if (AppSettings.getInstance().getBoolean("prisario_notification_on_off", false)) {
                notificationHelper.show();
            } else {
                notificationHelper.cancel();
            }
        }
    }

    /**
     * Modes 0 and 1 let the bar scroll away with the content. In mode 2 the flags are left as they
     * are, so the bar stays as expandAppBar set it.
     */
    private void enableAppBarScroll() {
        if (AppSettings.getInstance().getInt("prisario_hide_tool_bar_mode", 0) <= 1) {
            View childAt = appBarLayout.getChildAt(0);
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) childAt.getLayoutParams();
            layoutParams.setScrollFlags(5);
            childAt.setLayoutParams(layoutParams);
        }
    }
    /**
     * Returns false when the audio service is unavailable, so the page-flip keys keep working.
     */
    private boolean isMusicPlaying() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.isMusicActive();
    }
    /**
     * There are three intent shapes. No extras loads the data string in the current tab. An
     * application-id extra loads "query", or the data string when the query is empty, with the
     * "new_search" flag. Any other extras select a shortcut through "key_search_type". An unknown
     * type does nothing.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                String dataString = intent.getDataString();
                if (LogConfig.DEBUG) {
                    Log.e("ActivityMain", "handleIntent:url->" + dataString);
                }
                if (webManager != null) {
                    webManager.loadUrl(dataString, false);
                }
            } else if (extras.get("com.android.browser.application_id") != null) {
                String string = extras.getString("query");
                if (TextUtils.isEmpty(string)) {
                    string = intent.getDataString();
                }
                if (webManager != null) {
                    webManager.loadUrl(string, extras.getBoolean("new_search"));
                }
            } else {
                String string2 = extras.getString("key_search_type");
                if ("text_type".equals(string2)) {
                    // With no menu open, a search menu opens. A menu in history mode is replaced
                    // by a search menu. An existing search menu just shows its input.
                    LeftMenuFragment leftMenuFragment = getLeftMenuFragment();
                    if (leftMenuFragment == null) {
                        showLeftMenu(false);
                    } else if (leftMenuFragment.isHistory()) {
                        leftMenuFragment.dismiss();
                        showLeftMenu(false);
                    } else {
                        leftMenuFragment.showSearchInput();
                    }
                } else if ("voice_type".equals(string2)) {
                    closeMenus();
                    DialogUtil.startVoiceSearch(this, 205, null);
                } else if ("weather_type".equals(string2)) {
                    if (homeView != null) {
                        homeView.getHomePage().showWeather();
                    }
                } else if ("hotspot".equals(string2)) {
                    closeMenus();
                    // Loads the fixed news address only when the current page's URL does not
                    // already contain it, so repeated taps do not reload it.
                    String url = webManager.getCurrentWebView().getUrl();
                    if (!(!TextUtils.isEmpty(url) && url.contains("https://news.google.com/"))) {
                        loadUrl("https://news.google.com/");
                    }
                } else if ("setting".equals(string2)) {
                    startActivity(new Intent(this, NotificationActivity.class));
                }
            }
        }
    }

    /**
     * A value other than -1 goes to both the button and the current web view. -1 only hides the
     * button when the home page is shown and it is not already gone. On web pages, -1 leaves the
     * visibility unchanged.
     */
    private void setFlipTopVisibility(int i) {
        if (flipTop != null) {
            if (i != -1) {
                flipTop.setVisibility(i);
                if (webManager != null && webManager.getCurrentWebView() != null) {
                    webManager.getCurrentWebView().setFlipTopVisibility(i);
                    return;
                }
                return;
            }
            if (!isFullScreenMode() || flipTop.getVisibility() != View.GONE) {
                if (isFullScreenMode()) {
                    flipTop.setVisibility(8);
                    if (webManager.getCurrentWebView() != null) {
                        webManager.getCurrentWebView().setFlipTopVisibility(8);
                    }
                }
            }
        }
    }

    /**
     * Returns true whenever the fragment exists. With z, the fragment's own back handling is tried
     * first and it is dismissed only if that declines.
     */
    private boolean closeLeftMenu(boolean z) {
        LeftMenuFragment leftMenuFragment = getLeftMenuFragment();
        if (leftMenuFragment == null) {
            return false;
        }
        if (z) {
            if (leftMenuFragment.handleBackPressed()) {
                return true;
            }
            leftMenuFragment.dismiss();
            return true;
        }
        leftMenuFragment.dismiss();
        return true;
    }

    /**
     * On the home page the cancel and refresh icons and the scroller are off, and hide mode 1
     * restores the bottom height. On web pages the scroller is enabled. The app bar is gone on the
     * home page, and the status bar is set here only when no fragment is open, since the fragments
     * set their own style.
     */
    private void updateLayoutMode() {
        int i = View.VISIBLE;
        boolean z = false;
        if (isFullScreenMode()) {
            cancelIcon.setVisibility(View.GONE);
            refreshIcon.setVisibility(View.GONE);
            toolbarScroller.disable();
            if (AppSettings.getInstance().getInt("prisario_hide_tool_bar_mode", 0) == 1) {
                setBottomHeight(barHeight);
            }
        } else {
            toolbarScroller.enable();
        }
        AppBarLayout appBarLayout2 = appBarLayout;
        if (isFullScreenMode()) {
            i = View.GONE;
        }
        appBarLayout2.setVisibility(i);
        if (noFragmentShown()) {
            if (isFullScreenMode() && !ThemeConfig.isTransparentMode()) {
                z = true;
            }
            updateStatusBar(z);
        }
        updateBackground();
        bottomHelper.onModeChanged();
    }

    /**
     * Switches the theme and shows a toast only when the state actually changes, so repeated
     * checks at the same time stay silent.
     */
    private void setNightMode(boolean z) {
        if (z) {
            if (!ThemeManager.getInstance().isNightMode()) {
                ThemeManager.getInstance().setNightMode(true);
                ToastUtil.show(this, R.string.night_on);
            }
        } else if (ThemeManager.getInstance().isNightMode()) {
            ThemeManager.getInstance().setNightMode(false);
            ToastUtil.show(this, R.string.night_off);
        }
    }

    private void loadWallpaper() {
        // The asset file name comes from WALLPAPER_NAMES at the current wallpaper index. An index
        // outside that array would throw here.
        String url = "file:///android_asset/wallpaper/" + ThemeConfig.WALLPAPER_NAMES[ThemeManager.getInstance().getWallpaperIndex()];
        // Loads the asset into the wallpaper view at high priority, with the bundled
        // prisario_wallpaper drawable supplied to the request.
        Glide.with(this).load(url).a(R.drawable.prisario_wallpaper).b(R.drawable.prisario_wallpaper).priority(Priority.HIGH).g().k().into(wallpaper);
    }

    /**
     * A transparent theme gets a fully transparent overlay. The home page gets transparent by day
     * and a night tint at night. Web pages get opaque day or night colors.
     */
    private void updateBackground() {
        int i = 0;
        if (ThemeConfig.isTransparentMode()) {
            wallpaperForeground.setBackgroundColor(0);
            return;
        }
        if (isFullScreenMode()) {
            View view = wallpaperForeground;
            if (ThemeManager.getInstance().isNightMode()) {
                i = -2145969375;
            }
            view.setBackgroundColor(i);
            return;
        }
        View view2 = wallpaperForeground;
        i = ThemeManager.getInstance().isNightMode() ? -15262943 : -1;
        view2.setBackgroundColor(i);
    }

    private boolean closeTabManager() {
        TabManagerFragment tabManagerFragment = getTabManagerFragment();
        if (tabManagerFragment == null) {
            return false;
        }
        // Dismisses with true and reports that something was closed, so onBackPressed stops there.
        tabManagerFragment.dismiss(true);
        return true;
    }

    private boolean noFragmentShown() {
        // updateLayoutMode adjusts the status bar only when this is true.
        return getTabManagerFragment() == null && getLeftMenuFragment() == null;
    }

    /**
     * Used before voice search and the news shortcut so that neither opens under a fragment.
     */
    private void closeMenus() {
        closeLeftMenu(false);
        closeTabManager();
    }

    /**
     * Returns null before initContent assigns fragmentManager, so early callers see no fragment
     * open.
     */
    private LeftMenuFragment getLeftMenuFragment() {
        if (fragmentManager == null) {
            return null;
        }
        return (LeftMenuFragment) fragmentManager.findFragmentByTag("FragmentMenuLeft");
    }

    private TabManagerFragment getTabManagerFragment() {
        if (fragmentManager == null) {
            return null;
        }
        // Found by the same tag that showTabManager adds it under.
        return (TabManagerFragment) fragmentManager.findFragmentByTag("TabManagerFragment");
    }

    // created on first use
    final void showLaunchHelper() {
        if (launchHelper == null) {
            launchHelper = new LaunchHelper(this);
        }
        launchHelper.show();
    }
}
