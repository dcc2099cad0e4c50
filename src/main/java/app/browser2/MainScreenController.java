/*
 * Drives the browser's main screen for MainActivity. It looks up the toolbar, progress bar,
 * refresh and cancel icons, scroll seek bar, flip-to-top icon, screenshot overlay,
 * swipe-to-refresh layout and find-on-page bar, then wires a WebTabController into the
 * WebViewManager singleton with this object as page and scroll listener. Page events come back
 * through onNavigationStateChanged, updateLoadProgress, updateTitle and onCustomScroll, which
 * reshape the toolbars, margins and bar colours, while app-wide changes arrive as EventBus events
 * on the main thread. The constructor registers on EventBus and initViews must follow, since most
 * other methods dereference views it assigns; onDestroy undoes the EventBus and receiver
 * registrations. Shared state includes barHeight as the margin baseline, barColor as the last
 * applied bar colour, the screenshot bitmap guarded by the activity's monitor, and the full-screen
 * flag held in the AppConfigHolder config.
 */
package app.browser2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.webviewlib.BridgeFullLayout;
import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.CustomWebViewClient;
import com.android.webviewlib.VideoFullscreenHelper;
import com.android.webviewlib.WebTabController;
import com.prisario.browser.module.download.DownloadFile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.android.material.appbar.AppBarLayout;
import com.prisario.browser.activity.BookmarkActivity;
import com.prisario.browser.activity.CropImageActivity;
import com.prisario.browser.activity.DownloadActivity;
import com.prisario.browser.activity.HistoryActivity;
import com.prisario.browser.activity.HomeIconCropActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.NotificationActivity;
import com.prisario.browser.activity.SearchActivity;
import com.prisario.browser.activity.ThemeActivity;
import com.prisario.browser.activity.WeatherActivity;
import com.prisario.browser.activity.helper.NotificationHelper;
import com.prisario.browser.base.MyApplication;
import com.prisario.browser.entity.HomePageItem;
import com.prisario.browser.util.BridgeFullReceiver;
import com.prisario.browser.view.VerticalSeekBar;
import com.lb.library.translucent.TranslucentBarFrameLayout;

import org.easyweb.browser.R;

import app.prefs.BookmarkManager;
import callback.ParamCallback;
import config.AppConfigHolder;
import androidx.activity.result.contract.ActivityResultContracts;
import app.browser.BrowserDatabase;
import app.dialog.DownloadFinishWindow;
import dialog.NightModeDialog;
import app.dialog.ResourceSnifferDialog;
import app.dialog.SkinDialog;
import app.download2.DownloadManager;
import app.download2.NotificationClickHandler;
import app.events.DownloadEvent;
import app.events.SettingsChangedEvent;
import event.DownloadStartEvent;
import event.EmptyEvent;
import event.HomeItemAddEvent;
import event.HomeItemRemoveEvent;
import event.HomeItemUpdateEvent;
import event.HomeItemsEvent;
import event.HomeItemsReplaceEvent;
import event.MessageEvent;
import event.ScrollBarModeEvent;
import event.ThemeChangedEvent;
import app.event.OpenAllIncognitoEvent;
import app.event.OpenAllTabsEvent;
import app.event.OpenBackgroundEvent;
import app.event.OpenIncognitoEvent;
import app.event.OpenTabEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import executor.BackgroundExecutor;
import app.home.HomePageView;
import manager.AppManager;
import dialog.ConfirmDialog;
import app.files.PictureInPictureUtil;
import popup.MenuPopup;
import app.prefs.WebPrefs;
import com.prisario.browser.util.BrightnessUtil;
import screen.OrientationHelper;
import screen.StatusBarHelper;
import app.search.BrowserPageListener;
import app.search.FindOnPageBar;
import search.HomePageController;
import app.search.NavigationBar;
import app.search.WebViewManager;
import startup.AppStartup;
import task.TaskHelper;
import theme.ThemeManager;
import app.utils.ActivityLifecycleMonitor;
import app.utils.DimensionUtils;
import app.utils.FileUtils2;
import app.utils.Logger;
import app.utils.MainThreadHandler;
import app.utils.ReceiverRegistrar;
import app.utils.ThemeStates;
import app.utils.ToastUtil;
import app.utils.WindowUtils;
import webclient.DownloadInterceptor;
import app.webview.NoTraceMode;
import app.webview.QuickPageFlipper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The implemented listener interfaces are fed by objects built in initViews: the seek bar, the
 * QuickPageFlipper, the swipe refresh layout, the tab controller's scroll listener slot and
 * WebViewManager's page listener slot all receive this instance.
 */
public class MainScreenController implements View.OnClickListener, WebTabController.TabStateListener, QuickPageFlipper.FlipListener,
        CustomWebView.OnCustomScrollListener, VerticalSeekBar.OnSeekBarChangeExtraListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Bitmap shown in the screenshot overlay, set by takeScreenshot. Every read and recycle of it
     * here is done inside synchronized(activity), so the background share and save runnables and
     * the main-thread dismiss paths do not interleave on it.
     */
    private Bitmap screenshotBitmap;
    /**
     * FileChooser handed to BrowserPageListener; handleActivityResult lets it consume a result
     * first and stops when it returns true.
     */
    private FileChooser browserHelper;
    private TextView titleView;
    private ProgressBar progressBar;
    private AppCompatImageView refreshIcon;
    private AppCompatImageView cancelIcon;
    /**
     * Created in initViews and otherwise lazily by getHomePage, so callers go through getHomePage
     * rather than reading this field.
     */
    private HomePageController homePage;
    /**
     * Reader-mode icon controller; while it reports reader mode active, updateBarColor leaves the
     * bar colour untouched.
     */
    private ReaderModeIconController homeManager;
    private NavigationBar bottomMenu;
    /**
     * Flipper over the web parent; updateToolbarState hides it on the home page and refreshes it
     * on web pages.
     */
    private QuickPageFlipper tabPager;
    private AppCompatImageView flipTopIcon;
    /**
     * Shown only while the toolbar is hidden on a web page (see setToolbarHidden); tapping it
     * turns full screen off.
     */
    private AppCompatImageView recoverMenuIcon;
    private AppBarLayout appBar;
    private View actionBarMargin;
    private AppCompatImageView wallpaper;
    private TranslucentBarFrameLayout translucentBar;
    /**
     * Output file for the crop activity started with request code 207; set just before that launch
     * and read when the 207 result arrives to register the new skin.
     */
    private String cropOutputPath;
    private View searchBar;
    private AppCompatImageView searchIcon;
    private View topBar;
    /**
     * Pixel size of the bar_height dimension, the baseline of all margin arithmetic:
     * setNavBottomMargin(barHeight) gives a zero bottom margin and setSeekBarTopMargin(barHeight)
     * puts the seek bar just below a fully shown toolbar.
     */
    private int barHeight;
    /**
     * True between onResumeMain and onPauseMain; applyTheme only offers the first night-mode
     * dialog while it is true.
     */
    private boolean firstShowNight = true;
    private VerticalSeekBar seekBar;
    private FrameLayout seekBarLayout;
    private GestureDetector gestureDetector;
    /**
     * Gates handleTouch: while false the gesture detector receives no events.
     */
    private boolean gestureEnabled = true;
    private SwipeRefreshLayout swipeRefresh;
    private BridgeFullLayout fullScreenLayout;
    private FindOnPageBar findOnPageBar;
    /**
     * Receiver for the download pause and restore actions, registered in initViews and released in
     * onDestroy.
     */
    private BroadcastReceiver downloadReceiver;
    private View wallpaperForeground;
    private View screenshotLayout;
    private View shareButton;
    private View saveButton;
    private AppCompatImageView screenshotImage;
    private View screenshotButtonLayout;
    private BridgeFullReceiver bridgeReceiver;
    private View navigationBarParent;
    /**
     * Non-null only when both the app's target SDK and the device are at API 33 or above; while
     * null, tryPickImage returns false and callers fall back to the gallery request 206.
     */
    private ActivityResultLauncher<String> pickWallpaperLauncher;
    /**
     * Mirrors the soft keyboard's visibility from onApplyWindowInsets; setToolbarHidden also keeps
     * the navigation bar parent gone while it is true.
     */
    private boolean navigationBarHidden = false;
    private View bottomBar;
    private BrowserPageListener readerHelper;
    /**
     * Same API 33 condition as pickWallpaperLauncher; when null, selectPhoto uses HomeIconUtils'
     * own picker.
     */
    private ActivityResultLauncher<String> pickHomeIconLauncher;
    private MenuPopup menuPopup;
    private NightModeDialog nightModeDialog;
    /**
     * Cleared once the user picks an image in the skin dialog, so that dismissing that dialog does
     * not show the splash, which the crop result flow shows later instead.
     */
    private boolean firstRun = true;

    /**
     * Registers on EventBus at once, but the subscriber methods use views and controllers assigned
     * in initViews, so initViews is expected to run right after construction.
     */
    public MainScreenController(MainActivity activity) {
        EventBus.getDefault().register(this);
        this.activity = activity;
    }

    /**
     * Sets flag value 5 on the app bar's first child only when the hide-toolbar mode preference is
     * 0 or 1 and the search engine value is not 8; otherwise the child's existing flags stay as
     * they are. Mode 2 therefore never gets scrolling flags from here.
     */
    public void applyScrollFlags() {
        if (AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0) <= 1 && WebPrefs.getInstance().getSearchEngine() != 8) {
            View childAt = this.appBar.getChildAt(0);
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) childAt.getLayoutParams();
            layoutParams.setScrollFlags(5);
            childAt.setLayoutParams(layoutParams);
        }
    }

    /**
     * Example on a web page with isHidden true: the top bar goes, the recover icon appears and the
     * navigation bar parent hides. On the home page with isHidden true the recover icon stays
     * hidden and the navigation bar stays visible unless the keyboard is up.
     */
    public void setToolbarHidden(boolean isHidden) {
        View bar = topBar;
        bar.setVisibility(isHidden ? View.GONE : View.VISIBLE);

        // Hiding the toolbar only counts as full-screen mode on a web page; on the home page the
        // recover icon and navigation bar behave as if not hidden.
        boolean isFullScreenMode = isHidden && !isInHomePage();
        int newVisibility = isFullScreenMode ? View.VISIBLE : View.GONE;
        // Visibility is compared before setting so unchanged views are not touched.
        if (newVisibility != this.recoverMenuIcon.getVisibility()) {
            this.recoverMenuIcon.setVisibility(newVisibility);
        }
        int nav = !isFullScreenMode && !this.navigationBarHidden ? View.VISIBLE : View.GONE;
        if (nav != this.navigationBarParent.getVisibility()) {
            this.navigationBarParent.setVisibility(nav);
        }
        // The shared config flag is written, and the activity's status bar padding recomputed,
        // only when the value really changes.
        if (isHidden != AppConfigHolder.getInstance().getConfig().fullScreen) {
            AppConfigHolder.getInstance().getConfig().fullScreen = isHidden;
            this.activity.refreshStatusBarPadding();
        }
    }

    /**
     * Passes the picture-in-picture state to the video layout, and to the current tab's fullscreen
     * helper only while a video is actually full screen there.
     */
    public void setFullScreenState(boolean fullScreen) {
        this.fullScreenLayout.updatePictureInPictureVisible(fullScreen);

        CustomWebView currentWebView = WebViewManager.getInstance().getCurrentWebView();
        if (currentWebView != null) {
            VideoFullscreenHelper helper = currentWebView.getCustomChromeClient().getFullscreenHelper();
            if (helper != null && helper.isFullscreen()) {
                helper.onPictureInPictureChanged(fullScreen);
            }
        }
    }

    /**
     * Progress 100 hides the bar with INVISIBLE, keeping its space. Outside multi-window mode the
     * icons switch at 90: progress 85 shows the cancel icon, 92 shows refresh; in multi-window
     * mode they are left as they are.
     */
    public void updateLoadProgress(WebView webView, int progress) {
        this.progressBar.setProgress(progress);
        this.progressBar.setVisibility(progress == 100 ? View.INVISIBLE : View.VISIBLE);

        if (!this.activity.isMultiWindowActive()) {
            if (progress >= 90) {
                this.refreshIcon.setVisibility(View.VISIBLE);
                this.cancelIcon.setVisibility(View.GONE);
            } else {
                this.refreshIcon.setVisibility(View.GONE);
                this.cancelIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Passes -1 to onTabCountChanged, which ignores its argument and only refreshes the tab count
     * text.
     */
    public void onResumeMain() {
        this.firstShowNight = true;
        WebViewManager.getInstance().saveState();
        if (getHomePage() != null) {
            getHomePage().getHomePageView().onResume();
        }
        onTabCountChanged(-1);
    }

    /**
     * With toolbar auto-colour off the bars get the night or transparent treatment at once and
     * delayMillis is unused; any exception from that is swallowed. With it on, the theme colour is
     * recomputed from the current web view after the delay.
     */
    public void scheduleBarColorUpdate(long delayMillis) {
        if (!WebPrefs.getInstance().isAutoAdjustToolbarsColor()) {
            try {
                applyNightThemeToBars();
            } catch (Exception ignored) {
            }
        } else {
            MainThreadHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (readerHelper != null) {
                        readerHelper.updateThemeColor(WebViewManager.getInstance().getCurrentWebView(), false);
                    }
                }
            }, delayMillis);
        }
    }

    /**
     * The colour cache is cleared before refreshThemeColor so the refresh computes a fresh colour
     * rather than reusing a cached one.
     */
    public void releaseResources() {
        this.homeManager.onReaderModeRefresh();
        if (this.readerHelper != null) {
            this.readerHelper.clearColorCache();
            this.readerHelper.refreshThemeColor();
        }
    }

    /**
     * Raw values are stored first so refreshTitle can redo the formatting after the address-bar
     * display setting changes.
     */
    public void updateTitle(String rawUrl, String rawTitle) {
        this.pageTitle = rawTitle;
        this.pageUrl = rawUrl;

        String title = null;
        int addressBarDisplay = AppPreferences.getInstance().getAddressBarDisplay();
        // Display mode 1 shows only the host, mode 2 shows the URL without its http or https
        // prefix and trailing slash, and any other value shows the page title, or the URL when the
        // title is empty.
        if (addressBarDisplay != 1) {
            if (addressBarDisplay != 2) {
                title = TextUtils.isEmpty(rawTitle) ? rawUrl : rawTitle;
            } else {
                title = stripScheme(rawUrl);
            }
        } else {
            title = extractHost(rawUrl);
        }

        // If the chosen form is empty, for example mode 1 with an empty URL, the raw title is
        // tried and then the raw URL.
        if (TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(rawTitle)) {
                title = rawTitle;
            } else {
                title = rawUrl;
            }
        }

        if (this.titleView != null) {
            // Titles longer than 100 characters are cut: a 150-character title shows its first 100
            // characters.
            if (title == null || title.length() <= 100) {
                this.titleView.setText(title);
            } else {
                this.titleView.setText(title.substring(0, 100));
            }
        }
    }

    private final MainActivity activity;
    /**
     * Last colour given to applyBarColor, reset to 0 by applyNightThemeToBars; updateBarColor
     * skips any request whose colour equals it.
     */
    private int barColor;

    private String pageTitle;

    private String pageUrl;

    /**
     * The detector only observes the event; false is returned in every case so the touch still
     * reaches the views.
     */
    public boolean handleTouch(MotionEvent motionEvent) {
        if (this.gestureEnabled && this.gestureDetector != null) {
            this.gestureDetector.onTouchEvent(motionEvent);
        }
        return false;
    }

    /**
     * Does nothing before initViews has created the find-on-page bar.
     */
    public void showFindOnPage() {
        if (this.findOnPageBar != null) {
            this.findOnPageBar.openBar();
        }
    }

    /**
     * Closes the find-on-page bar; onBackPressed uses it to leave find mode before any other back
     * handling.
     */
    public void resumeTools() {
        if (this.findOnPageBar != null) {
            this.findOnPageBar.closeBar();
        }
    }

    public int getAppBarHeight() {
        return this.appBar.getHeight();
    }

    /**
     * Returns the same HomePageController on every call after the first.
     */
    public HomePageController getHomePage() {
        if (this.homePage == null) {
            this.homePage = new HomePageController(this.activity, (ViewGroup) this.activity.findViewById(R.id.main_home_parent));
        }
        return this.homePage;
    }

    /**
     * Clearing firstShowNight keeps applyTheme from offering the night dialog while paused;
     * picture-in-picture is attempted last, after the web view and home page are paused.
     */
    public void onPauseMain() {
        this.firstShowNight = false;
        WebViewManager.getInstance().clearWebView();
        if (getHomePage() != null) {
            getHomePage().getHomePageView().onStop();
        }
        enterPictureInPicture();
    }

    /**
     * In hide mode 2 the toolbar is left as it is. Other modes re-expand it with animation, and
     * mode 1 also resets both margins to barHeight, giving a zero navigation bottom margin.
     */
    public void onPageLoadStarted() {
        int toolbarHideMode = AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0);
        if (toolbarHideMode != 2) {
            if (this.appBar != null) {
                this.appBar.setExpanded(true, true);
            }
            if (toolbarHideMode == 1) {
                setNavBottomMargin(this.barHeight);
                setSeekBarTopMargin(this.barHeight);
            }
        }
    }

    /**
     * The launch intent is handled only on a fresh start (null bundle), so a recreated activity
     * does not replay it. The rest syncs tab count and back/forward state with WebViewManager,
     * resets the find bar, pins the toolbar, hides the flip-top icon and applies night mode from
     * the current uiMode night bits.
     */
    private void restoreState3(Bundle bundle) {
        if (bundle == null) {
            handleIntent(this.activity.getIntent());
        }
        onTabCountChanged(WebViewManager.getInstance().getTabCount());
        onNavigationStateChanged(WebViewManager.getInstance().canGoBack(), WebViewManager.getInstance().canGoForward());

        findOnPageBar.resetState();
        disableToolbarScroll();
        setFlipTopVisibility(View.GONE);

        BrowserUtils.setupNightMode(this.activity, this.activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK, false);
    }

    /**
     * Picks the no-trace or normal search icon, then lets the home page update its own no-trace
     * indicator.
     */
    private void updateSearchIcon() {
        if (this.searchIcon != null) {
            this.searchIcon.setImageResource(NoTraceMode.getInstance().isEnabled() ? R.drawable.ic_search_traceless : R.drawable.ic_search_black_24dp);
        }
        if (getHomePage() != null && getHomePage().getHomePageView() != null) {
            getHomePage().getHomePageView().updateTracelessVisibility();
        }
    }

    /**
     * Order matters: views are looked up and listeners attached first, WebViewManager gets its
     * delegate and listeners before restoreState3 queries tab count and navigation state, and the
     * receivers are registered last.
     */
    public void initViews(Bundle savedState) {
        WindowUtils.initWindow(this.activity);
        this.menuPopup = new MenuPopup(this.activity);
        this.barHeight = this.activity.getResources().getDimensionPixelSize(R.dimen.bar_height);
        this.gestureDetector = new GestureDetector(this.activity, new SideSlipGestureListener(this.activity));

        this.wallpaperForeground = this.activity.findViewById(R.id.wallpaper_foreground);
        this.wallpaper = this.activity.findViewById(R.id.wallpaper);

        this.translucentBar = this.activity.findViewById(R.id.translucentBarLayout);
        this.actionBarMargin = this.activity.findViewById(R.id.action_bar_margin_top);

        this.appBar = this.activity.findViewById(R.id.main_app_bar);
        this.topBar = this.activity.findViewById(R.id.top_bar);
        this.searchBar = this.activity.findViewById(R.id.main_title_url_search);
        this.searchIcon = this.activity.findViewById(R.id.main_icon_search);

        this.titleView = this.activity.findViewById(R.id.main_title_content);
        this.titleView.setOnClickListener(this);

        this.progressBar = this.activity.findViewById(R.id.main_progress_bar);

        this.recoverMenuIcon = this.activity.findViewById(R.id.recover_menu);
        this.recoverMenuIcon.setOnClickListener(this);

        this.seekBarLayout = this.activity.findViewById(R.id.layout_web_seek_bar);
        this.seekBar = this.activity.findViewById(R.id.web_seek_bar);
        this.seekBar.setOnSeekBarChangeExtraListener(this);
        updateScrollBarMode();
        setSeekBarTopMargin(this.barHeight);

        this.flipTopIcon = this.activity.findViewById(R.id.flip_top);
        this.flipTopIcon.setOnClickListener(this);
        this.homeManager = new ReaderModeIconController(this.activity);

        this.cancelIcon = this.activity.findViewById(R.id.main_icon_cancel);
        this.cancelIcon.setOnClickListener(this);

        this.refreshIcon = this.activity.findViewById(R.id.main_icon_refresh);
        this.refreshIcon.setOnClickListener(this);

        this.shareButton = this.activity.findViewById(R.id.screenshot_share);
        this.shareButton.setOnClickListener(this);
        this.saveButton = this.activity.findViewById(R.id.screenshot_save);
        this.saveButton.setOnClickListener(this);
        this.screenshotLayout = this.activity.findViewById(R.id.screenshot_layout);
        this.screenshotLayout.setOnClickListener(this);
        this.screenshotImage = this.activity.findViewById(R.id.screenshot_image);
        this.screenshotButtonLayout = this.activity.findViewById(R.id.screenshot_button_layout);

        // Result launchers exist only when both target SDK and device are at 33 or above;
        // otherwise the older request-code flows in handleActivityResult are used.
        if (ActivityLifecycleMonitor.getInstance().getApplication().getApplicationInfo().targetSdkVersion >= 33
                && Build.VERSION.SDK_INT >= 33) {
            this.pickWallpaperLauncher = this.activity.registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> cropWallpaper(uri));
            this.pickHomeIconLauncher = this.activity.registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> saveHomeIcon(uri));
        }

        this.screenshotLayout = this.activity.findViewById(R.id.screenshot_layout);
        this.screenshotImage = this.activity.findViewById(R.id.screenshot_image);
        this.navigationBarParent = this.activity.findViewById(R.id.layout_navigation_bar_parent);
        this.bottomBar = this.activity.findViewById(R.id.main_bottom);

        // y is 0 when the bar is fully shown and negative while it collapses. Example with
        // barHeight 56 and y -20: offset 36, so the seek bar's top margin is 36 and in mode 1 the
        // navigation bottom margin is 36 - 56 = -20, sliding the bottom bar out as far as the top
        // bar.
        this.appBar.addOnOffsetChangedListener(new AppBarLayout.BaseOnOffsetChangedListener<AppBarLayout>() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int y) {
                int toolbarHideMode = AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0);
                if (toolbarHideMode != 2) {
                    // While collapsing, a current web view that is not idle resets both margins to
                    // full bar height and re-expands the bar without animation, so the bar does
                    // not stay collapsed.
                    if (y < 0) {
                        CustomWebView currentWebView = WebViewManager.getInstance().getCurrentWebView();
                        if (currentWebView != null && !currentWebView.isIdle()) {
                            setSeekBarTopMargin(barHeight);
                            if (toolbarHideMode == 1) {
                                setNavBottomMargin(barHeight);
                            }
                            if (appBarLayout.getY() == 0.0f && y == 0) {
                                return;
                            }
                            appBarLayout.setExpanded(true, false);
                            return;
                        }
                    }
                    // Reached for y of 0 too, which gives offset barHeight and so zero navigation
                    // margin.
                    int offset = barHeight - Math.abs(y);
                    setSeekBarTopMargin(offset);
                    if (toolbarHideMode == 1) {
                        setNavBottomMargin(offset);
                    }
                }
            }
        });

        ViewGroup homeParent = this.activity.findViewById(R.id.main_home_parent);
        // Built here directly; later getHomePage calls return this instance.
        this.homePage = new HomePageController(this.activity, homeParent);

        ViewGroup webParent = this.activity.findViewById(R.id.main_web_parent);
        this.browserHelper = new FileChooser(activity);
        // BrowserPageListener serves as both the chrome client and the page client of the tab
        // controller.
        this.readerHelper = new BrowserPageListener(activity, browserHelper);

        WebTabController tabController = new WebTabController(this.activity, webParent);
        tabController.setChromeClient(this.readerHelper);
        tabController.setPageClient(this.readerHelper);
        // The home page controller listens for URLs from the tab controller and is also
        // WebViewManager's listener.
        tabController.setUrlListener(getHomePage());
        tabController.setScrollListener(this);
        // The saved bundle goes to the tab controller before WebViewManager uses it as delegate.
        tabController.prepareSessionSave(savedState);

        WebViewManager.getInstance().setDelegate(tabController);
        WebViewManager.getInstance().setListener(getHomePage());
        WebViewManager.getInstance().setOnPageListener(this);
        WebViewManager.getInstance().setOnDownloadListener(new DownloadInterceptor(this.activity));

        this.tabPager = new QuickPageFlipper(webParent);
        this.tabPager.setListener(this);
        this.bottomMenu = new NavigationBar(this.activity);
        this.findOnPageBar = new FindOnPageBar(this.activity);

        restoreState3(savedState);
        // Shows the pending skin dialog or goes straight to the splash.
        showPrivacyDialogIfNeeded(this.activity);
        DownloadManager.getInstance().setClickHandler(new NotificationClickHandler() {
            @Override
            public void onClick() {
                // A tap on a download notification asks for storage permission with argument 3.
                PermissionDialogs.requestStoragePermission(activity, 3);
            }
        });

        this.swipeRefresh = this.activity.findViewById(R.id.swipe_refresh_layout);
        this.swipeRefresh.setOnRefreshListener(this);
        this.swipeRefresh.setColorSchemeColors(ThemeManager.getInstance().getAccentColor());
        // The refresh spinner starts at barHeight and ends 50 px lower, so it appears below the
        // toolbar.
        this.swipeRefresh.setProgressViewOffset(false, this.barHeight, this.barHeight + 50);
        // The child counts as scrollable whenever the web view is not at scroll position 0, so
        // pull-to-refresh only starts at the top of the page.
        this.swipeRefresh.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout swipeRefreshLayout, View view) {
                return WebViewManager.getInstance().getScrollY() != 0;
            }
        });

        this.fullScreenLayout = this.activity.findViewById(R.id.web_view_video);
        // Returns -1 while brightness follows the system; otherwise the stored 0 to 255 level,
        // defaulting to the current system level, becomes a percentage: 128 gives 128 / 255 * 100,
        // about 50.2.
        this.fullScreenLayout.setOnBrightnessCallback(new BridgeFullLayout.BrightnessCallback() {
            @Override
            public float getBrightness() {
                if (AppPreferences.getInstance().getBoolean("prisario_brightness_is_follow_system", true)) {
                    return -1.0f;
                }

                int systemBrightness = BrightnessUtil.getSystemBrightness(activity);
                int defaultBrightness = AppPreferences.getInstance().getInt("prisario_brightness", systemBrightness);
                return (defaultBrightness / 255.0f) * 100;
            }
        });

        AppStartup.getInstance().init(this.activity, savedState);
        BookmarkManager.getInstance().initialize();

        // An earlier receiver is unregistered first, so calling initViews again does not leave two
        // registered.
        if (this.downloadReceiver != null) {
            this.activity.unregisterReceiver(this.downloadReceiver);
            this.downloadReceiver = null;
        }

        this.downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadIntents.handleIntent(activity, intent);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.prisario.browser.download.pause");
        intentFilter.addAction("com.prisario.browser.download.restore");
        ReceiverRegistrar.register(this.activity, this.downloadReceiver, intentFilter, true);

        this.bridgeReceiver = new BridgeFullReceiver();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction(PictureInPictureUtil.ACTION_BACK);
        intentFilter2.addAction(PictureInPictureUtil.ACTION_QUERY);
        intentFilter2.addAction(PictureInPictureUtil.ACTION_FORWARD);
        // From API 33 a receiver for non-system broadcasts must declare whether it is exported, so
        // the flag is passed only there.
        if (Build.VERSION.SDK_INT >= 33) {
            this.activity.registerReceiver(this.bridgeReceiver, intentFilter2, Context.RECEIVER_EXPORTED);
        } else {
            this.activity.registerReceiver(this.bridgeReceiver, intentFilter2);
        }
        updateSearchIcon();
    }

    /**
     * When the theme manager has a pending skin, the skin dialog is shown and pending cleared
     * straight after show, not on dismiss; the splash follows dismissal unless the user picked an
     * image. Without a pending skin the splash shows at once.
     */
    private void showPrivacyDialogIfNeeded(Context context) {
        if (ThemeManager.getInstance().pending) {
            showSkinDialog(context, new SkinDialog.OnSkinDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (firstRun) {
                        showSplash();
                    }
                }
            });
            ThemeManager.getInstance().pending = false;
        } else {
            showSplash();
        }
    }

    /**
     * Picking clears firstRun and starts image selection: the API 33 launcher if present, else the
     * gallery with request 206 when image permission is held, else a storage permission request
     * with argument 1.
     */
    public void showSkinDialog(Context context, SkinDialog.OnSkinDismissListener listener) {
        SkinDialog skinDialog = new SkinDialog(context);
        skinDialog.setPickListener(new SkinDialog.OnPickListener() {
            @Override
            public void onPick() {
                firstRun = false;
                // When tryPickImage returns true it has already launched the picker, so nothing
                // else is done.
                if (tryPickImage()) {
                } else {
                    if (PermissionDialogs.hasStoragePermission(activity, "image")) {
                        BrowserUtils2.pickImageFromGallery(activity, 206);
                    } else {
                        PermissionDialogs.requestStoragePermission(activity, 1);
                    }
                }
            }
        });
        if (listener != null) {
            skinDialog.setDismissCallback(listener);
        }
        skinDialog.show();
    }

    /**
     * Re-applies colours after a theme change; the elapsed time is logged only in debug builds.
     */
    public void applyTheme() {
        long themeStartTime = System.currentTimeMillis();
        ThemeManager.getInstance().applyTo(activity.getWindow().getDecorView());

        // Bar treatment for the home page is applied here; web pages get their colour from
        // updateToolbarState or the page colour logic.
        if (isInHomePage()) {
            applyNightThemeToBars();
        }

        BrowserUtils2.updateStatusBarTheme(this.activity, WebPrefs.getInstance().isAutoAdjustToolbarsColor());

        loadWallpaper();
        updateWallpaperBackground();
        getHomePage().applyTheme();
        WebViewManager.getInstance().goBack();
        bottomMenu.dismissMenu();
        updateSearchBackground();
        findOnPageBar.applyBackground();

        AppCompatImageView imageView = flipTopIcon;
        // The flip-top tint and background switch on night mode.
        ImageViewCompat.setImageTintList(imageView, new ColorStateList(new int[][]{ThemeStates.DEFAULT}, new int[]{ThemeManager.getInstance().loadNightMode() ? -1 : -10066330}));
        flipTopIcon.setBackgroundResource(ThemeManager.getInstance().loadNightMode() ? R.drawable.flip_top_bg_night : R.drawable.flip_top_bg_day);

        recoverMenuIcon.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getAccentColor(), 1));
        this.recoverMenuIcon.setAlpha(0.72f);

        // The night-mode dialog appears once: only while resumed, in night mode, and while the
        // first-show preference is still true, which the posted callback then clears.
        if (this.firstShowNight && ThemeManager.getInstance().loadNightMode() && AppPreferences.getInstance().getBoolean("prisario_first_show_night_mode", true)) {
            MainThreadHandler.getInstance().post(new ParamCallback<MainScreenController, Integer>(this, 0) {
                @Override
                public void invoke(MainScreenController mainScreenController, Integer option) {
                    mainScreenController.showNightModeDialog();
                    AppPreferences.getInstance().putBoolean("prisario_first_show_night_mode", false);
                }
            });
        }
        this.seekBar.setThumb(ResourcesCompat.getDrawable(this.activity.getResources(), ThemeManager.getInstance().loadNightMode() ? R.drawable.web_seek_bar_night_button : R.drawable.web_seek_bar_day_button, this.activity.getTheme()));

        screenshotButtonLayout.setBackgroundResource(ThemeManager.getInstance().loadNightMode() ? R.drawable.main_menu_dialog_bg_night : R.drawable.main_menu_dialog_bg_day);
        // The share and save backgrounds are cast to GradientDrawable; if that fails the exception
        // is swallowed and the old colours stay.
        try {
            ((GradientDrawable) shareButton.getBackground()).setColor(ThemeManager.getInstance().loadNightMode() ? 452984831 : -723466);
            ((GradientDrawable) saveButton.getBackground()).setColor(ThemeManager.getInstance().loadNightMode() ? 452984831 : -723466);
        } catch (Exception e) {
        }

        if (this.swipeRefresh != null) {
            this.swipeRefresh.setColorSchemeColors(ThemeManager.getInstance().getAccentColor());
        }
        if (this.menuPopup != null) {
            this.menuPopup.applyTheme();
        }
        if (Logger.DEBUG) {
            Logger.log("MainLog", "Theme:" + (System.currentTimeMillis() - themeStartTime));
        }
    }

    /**
     * Flag 0 removes all scroll behaviour, pinning the toolbar.
     */
    public void disableToolbarScroll() {
        View childAt = this.appBar.getChildAt(0);
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) childAt.getLayoutParams();
        layoutParams.setScrollFlags(0);
        childAt.setLayoutParams(layoutParams);
    }

    /**
     * Delegates to WebViewManager.isFullscreen(); many layout branches here depend on this result.
     */
    public boolean isInHomePage() {
        return WebViewManager.getInstance().isFullscreen();
    }

    /**
     * Returns false when there is no current web view, so onKeyDown's volume flipping is off then
     * too.
     */
    public boolean isNotInFullScreen() {
        CustomWebView currentWebView = WebViewManager.getInstance().getCurrentWebView();
        if (currentWebView != null) {
            VideoFullscreenHelper helper = currentWebView.getCustomChromeClient().getFullscreenHelper();
            return helper == null || !helper.isFullscreen();
        }
        return false;
    }

    /**
     * Scrolling flags are applied only on a web page with the find bar closed; otherwise the
     * toolbar is pinned.
     */
    public void enableToolbarScroll() {
        if (!isInHomePage() && !this.findOnPageBar.isOpen()) {
            applyScrollFlags();
        } else {
            disableToolbarScroll();
        }
    }

    public void refreshHomePage() {
        getHomePage().getHomePageView().refresh();
    }

    /**
     * Maps seek position to scroll: content height 2000 at scale 1.5 in an 1000 px view gives 2000
     * px of travel, so i 25 of max 100 scrolls to 500. The hide timer restarts on every move.
     */
    @Override
    public void onProgressChanged(VerticalSeekBar verticalSeekBar, int i) {
        CustomWebView currentWebView = WebViewManager.getInstance().getCurrentWebView();
        if (currentWebView != null) {
            float contentHeight = currentWebView.getContentHeight();
            float scale = currentWebView.getScale();
            float height = contentHeight * scale - currentWebView.getHeight();
            currentWebView.scrollTo(0, (int) (height * i / verticalSeekBar.getMax()));
            MainThreadHandler.getInstance().removeCallbacks(this.hideSeekBarTask);
            MainThreadHandler.getInstance().postDelayed(this.hideSeekBarTask, 1000L);
        }
    }

    /**
     * Returns the input unchanged when it is empty, fails to parse or has no host part.
     */
    private static String extractHost(String urlString) {
        if (!TextUtils.isEmpty(urlString)) {
            try {
                Uri uri = Uri.parse(urlString);
                String authority = uri.getHost();
                if (!TextUtils.isEmpty(authority)) {
                    return authority;
                }
            } catch (Exception e) {
            }
        }
        return urlString;
    }

    /**
     * Only one leading scheme prefix and one trailing slash are removed; other schemes are kept.
     */
    private static String stripScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (url.startsWith("https://")) {
            url = url.substring(8);
        } else if (url.startsWith("http://")) {
            url = url.substring(7);
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Steps run in order and most branches return: app startup once, download intents, fixed
     * actions, browser-search extras, shortcut or widget bookmark extras, notification search
     * types, then the data string or query extra.
     */
    public void handleIntent(Intent intent) {
        if (intent != null) {
            // The monitor's finishing flag acts as a once-only guard, so AppManager.start runs
            // only for the first intent.
            if (!ActivityLifecycleMonitor.getInstance().isFinishing()) {
                ActivityLifecycleMonitor.getInstance().setFinishing(true);
                AppManager.start(this.activity.getApplicationContext(), true);
            }
            // A download intent that DownloadIntents handles ends processing here.
            if (DownloadIntents.handleIntent(this.activity, intent)) {
                return;
            }
            String action = intent.getAction();

            if ("com.prisario.music.ACTION_SEARCH".equals(action)) {
                SearchActivity.start(this.activity);
                return;
            } else if ("com.prisario.music.ACTION_BOOKMARK".equals(action) || "com.prisario.browser.ACTION_WIDGET_OPEN_BOOKMARK_ACTIVITY".equals(action)) {
                BookmarkActivity.start(this.activity);
                return;
            } else if ("com.prisario.browser.ACTION_WIDGET_OPEN_DOWNLOAD_ACTIVITY".equals(action)) {
                DownloadActivity.start(this.activity);
                return;
            } else if ("com.prisario.music.ACTION_TAB_ADD".equals(action)) {
                NoTraceMode.getInstance().setEnabled(false);
                WebViewManager.getInstance().setActive(false);
                return;
            } else if ("com.prisario.music.ACTION_SECRET_TAB_ADD".equals(action) || "com.prisario.browserACTION_WIDGET_TRACELESS_NEW_TAB_AND_SEARCH".equals(action)) {
                NoTraceMode.getInstance().setEnabled(true);
                WebViewManager.getInstance().setActive(false);
                return;
            } else if ("com.prisario.browser.ACTION_WIDGET_OPEN_HISTORY_ACTIVITY".equals(action)) {
                HistoryActivity.start(this.activity);
                return;
            } else if ("com.prisario.browser.ACTION_WIDGET_NEW_TAB_AND_SEARCH".equals(action)) {
                CustomWebView currentWebView = WebViewManager.getInstance().getCurrentWebView();
                if (currentWebView != null && !currentWebView.isHomePage()) {
                    NoTraceMode.getInstance().setEnabled(false);
                    WebViewManager.getInstance().setActive(false);
                }
                SearchActivity.start(this.activity);
                return;
            } else if ("com.prisario.browser.ACTION_WIDGET_NEW_TAB_AND_MIC_SEARCH".equals(action)) {
                CustomWebView currentWebView = WebViewManager.getInstance().getCurrentWebView();
                if (currentWebView != null && !currentWebView.isHomePage()) {
                    NoTraceMode.getInstance().setEnabled(false);
                    WebViewManager.getInstance().setActive(false);
                }
                SearchActivity.startWithVoice(this.activity, true);
                return;
            }

            Bundle bundleExtra = intent.getExtras();
            if (bundleExtra != null) {
                // Intents with an application id extra load the query, or the data string when the
                // query is empty, and pass the new_search flag as the second argument.
                if (bundleExtra.get("com.android.browser.application_id") != null) {
                    String stringExtra = bundleExtra.getString("query");
                    if (TextUtils.isEmpty(stringExtra)) {
                        stringExtra = intent.getDataString();
                    }
                    WebViewManager.getInstance().loadUrlInTab(stringExtra, bundleExtra.getBoolean("new_search"));
                    return;
                }
                // The shortcut URL wins over the widget bookmark URL; if it equals the current
                // tab's URL processing stops, otherwise it loads and execution falls through to
                // the checks below.
                if (bundleExtra.containsKey("web_browser_shortcut") || bundleExtra.containsKey("web_browser_from_widget_bookmark")) {
                    String url = (String) bundleExtra.get("web_browser_shortcut");
                    if (TextUtils.isEmpty(url)) {
                        url = (String) bundleExtra.get("web_browser_from_widget_bookmark");
                    }
                    if (!TextUtils.isEmpty(url)) {
                        CustomWebView currentWebView = WebViewManager.getInstance().getCurrentWebView();
                        if (currentWebView != null && url.equals(currentWebView.getUrl())) {
                            return;
                        }
                        WebViewManager.getInstance().loadUrlInTab(url, true);
                    }
                }
                // The taps of the notification bar (NotificationHelper).
                String searchType = bundleExtra.getString("key_search_type");
                if ("text_type".equals(searchType)) {
                    SearchActivity.start(this.activity);
                } else if ("voice_type".equals(searchType)) {
                    BrowserUtils2.startVoiceRecognition(this.activity, 205, null);
                } else if ("weather_type".equals(searchType)) {
                    this.activity.startActivity(new Intent(this.activity, WeatherActivity.class));
                } else if ("hotspot".equals(searchType)) {
                    CustomWebView currentWebView = WebViewManager.getInstance().getCurrentWebView();
                    String url = currentWebView == null ? null : currentWebView.getUrl();
                    if (TextUtils.isEmpty(url) || !url.contains("https://news.google.com/")) {
                        WebViewManager.getInstance().loadUrlInTab("https://news.google.com/", false);
                    }
                } else if ("setting".equals(searchType)) {
                    this.activity.startActivity(new Intent(this.activity, NotificationActivity.class));
                }
            }
            // The data string, or the query extra when it is empty, is loaded whenever non-empty,
            // including after the extras handling above.
            String dataString = intent.getDataString();
            if (TextUtils.isEmpty(dataString)) {
                dataString = intent.getStringExtra("query");
            }
            if (!TextUtils.isEmpty(dataString)) {
                WebViewManager.getInstance().loadUrlInTab(dataString, false);
            }
        }
    }

    /**
     * On the home page the icons, flipper and seek bar hide and, in mode 1, the navigation margin
     * resets; on a web page the flipper refreshes. With auto-colour on, web pages use the tab's
     * last thumbnail colour in day mode and the default background at night.
     */
    public void updateToolbarState() {
        boolean autoAdjustColor = WebPrefs.getInstance().isAutoAdjustToolbarsColor();
        BrowserUtils2.updateStatusBarTheme(this.activity, autoAdjustColor);
        if (isInHomePage()) {
            this.cancelIcon.setVisibility(View.GONE);
            this.refreshIcon.setVisibility(View.GONE);
            this.tabPager.hide();
            int hideBottomBarMode = AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0);
            if (hideBottomBarMode == 1) {
                setNavBottomMargin(this.barHeight);
            }

            this.seekBar.setVisibility(View.GONE);
            if (autoAdjustColor) {
                updateBarColor(true, 0);
            }
        } else {
            this.tabPager.refresh();
            if (autoAdjustColor) {
                int i;
                CustomWebView currentWebView = WebViewManager.getInstance().getCurrentWebView();
                if (currentWebView != null && !ThemeManager.getInstance().loadNightMode()) {
                    i = currentWebView.getLastThumbnailColor();
                } else {
                    i = ThemeManager.getInstance().getDefaultBackground();
                }
                // A colour of 0 is replaced by -1 unless an image skin is active.
                if (i == 0 && !ThemeManager.getInstance().getConfig().isImageSkin()) {
                    i = -1;
                }
                updateBarColor(false, i);
            }
        }
        // Pull-to-refresh is switched off on every state update; onCustomScroll switches it back
        // on after a user scroll of at least 40 px.
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setEnabled(false);
        }
        this.appBar.setVisibility(!isInHomePage() ? View.VISIBLE : View.GONE);
        updateWallpaperBackground();
    }

    /**
     * The count argument is not used; the navigation bar recounts tabs itself.
     */
    @Override
    public void onTabCountChanged(int count) {
        this.bottomMenu.refreshTabCountText();
    }

    /**
     * One shared instance, so removeCallbacks can cancel the pending run: each scroll or seek
     * pushes the hide back to 1 s after the last one.
     */
    private final ParamCallback<MainScreenController, Integer> hideSeekBarTask = new ParamCallback<MainScreenController, Integer>(this, 0) {
        @Override
        public void invoke(MainScreenController mainScreenController, Integer i) {
            mainScreenController.seekBar.setVisibility(View.GONE);
            mainScreenController.setFlipTopVisibility(View.GONE);
        }
    };

    private void showSplash() {
        AppManager.showSplash(this.activity);
    }

    /**
     * An already showing dialog is dismissed first, so only one is on screen.
     */
    private void showNightModeDialog() {
        if (this.nightModeDialog != null && this.nightModeDialog.isShowing()) {
            this.nightModeDialog.dismiss();
        }
        this.nightModeDialog = new NightModeDialog(this.activity);
        this.nightModeDialog.show();
    }

    /**
     * Runs only after the user confirms: all web views are released before the app exits.
     */
    private void exitApp() {
        AppManager.confirmExit(this.activity, new Runnable() {
            @Override
            public void run() {
                WebViewManager.getInstance().releaseAll();
                MyApplication.exitApp();
            }
        });
    }

    /**
     * Releases what the constructor and initViews set up; receiver fields are nulled so a second
     * call does not unregister again.
     */
    public void onDestroy() {
        WebViewManager.getInstance().destroyWebView();
        if (getHomePage() != null) {
            getHomePage().onDestroy();
        }
        EventBus.getDefault().unregister(this);
        if (this.findOnPageBar != null) {
            this.findOnPageBar.unregisterLayoutListener();
        }
        if (this.downloadReceiver != null) {
            this.activity.unregisterReceiver(this.downloadReceiver);
            this.downloadReceiver = null;
        }
        if (this.bridgeReceiver != null) {
            this.activity.unregisterReceiver(this.bridgeReceiver);
            this.bridgeReceiver = null;
        }
    }

    /**
     * Acts only while a video is full screen and background playback is set to auto; if
     * picture-in-picture is already active it only logs, else it calls activity.onComplete().
     */
    private void enterPictureInPicture() {
        CustomWebView currentWebView = WebViewManager.getInstance().getCurrentWebView();
        if (currentWebView != null) {
            VideoFullscreenHelper helper = currentWebView.getCustomChromeClient().getFullscreenHelper();
            if (helper != null && helper.isFullscreen() && WebPrefs.getInstance().getBackgroundPlaybackValue() == WebPrefs.PLAYBACK_AUTO) {
                if (PictureInPictureUtil.isPipActive(this.activity)) {
                    Logger.log("MainLog", "画中画已开启");
                } else {
                    this.activity.onComplete();
                }
            }
        }
    }

    /**
     * Mode 0 and mode 1 swap layout rules 11 and 9 and show the bar; mode 2 hides it; other values
     * change neither rule nor visibility. The layout params are reassigned in every case.
     */
    private void updateScrollBarMode() {
        FrameLayout frameLayout = this.seekBarLayout;
        if (frameLayout != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
            int i = WebPrefs.getInstance().getInt("key_scroll_bar_mode", 0);
            if (i != 0) {
                if (i == 1) {
                    layoutParams.removeRule(11);
                    layoutParams.addRule(9);
                    this.seekBarLayout.setVisibility(View.VISIBLE);
                } else if (i == 2) {
                    this.seekBarLayout.setVisibility(View.GONE);
                }
            } else {
                layoutParams.removeRule(9);
                layoutParams.addRule(11);
                this.seekBarLayout.setVisibility(View.VISIBLE);
            }
            this.seekBarLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Programmatic scrolls are ignored. A user jump of 40 px or more shows the seek bar and sets
     * pull-to-refresh from the preference.
     */
    @Override
    public void onCustomScroll(WebView webView, int left, int top, int oldLeft, int oldTop, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        if (Math.abs(top - oldTop) >= 40) {
            this.seekBar.setVisibility(View.VISIBLE);
            this.swipeRefresh.setEnabled(WebPrefs.getInstance().isPullDownRefresh());
        }
        // Example: content 3000 at scale 1 in a 1000 px view gives 2000 px of travel; scrollY 500
        // gives ratio 0.25, progress 25 of max 100. Pages no taller than the view get ratio 0,
        // avoiding division by zero or a negative.
        float contentHeight = webView.getContentHeight() * webView.getScale();
        float height = contentHeight - webView.getHeight();
        float ratio = height > 0.0f ? webView.getScrollY() / height : 0.0f;

        this.seekBar.setProgress((int) (ratio * this.seekBar.getMax()));
        // The hide timer restarts only while the seek bar is visible, so small scrolls do not
        // bring it back.
        if (this.seekBar.getVisibility() == View.VISIBLE) {
            MainThreadHandler.getInstance().removeCallbacks(this.hideSeekBarTask);
            MainThreadHandler.getInstance().postDelayed(this.hideSeekBarTask, 1000L);
        }
    }

    public void setBannerVisibility(int visibility) {
        getHomePage().getHomePageView().setAdvVisibility(visibility);
    }

    /**
     * The margin is offset minus barHeight: offset barHeight gives 0, offset 0 gives -barHeight,
     * moving the bar fully below the screen. Layout is requested only on change.
     */
    public void setNavBottomMargin(int offset) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.navigationBarParent.getLayoutParams();
        int margin = offset - this.barHeight;
        if (layoutParams.bottomMargin != margin) {
            layoutParams.bottomMargin = margin;
            this.navigationBarParent.setLayoutParams(layoutParams);
        }
    }

    /**
     * Layout is requested only when the margin really changes, since this runs on every app bar
     * offset change.
     */
    private void setSeekBarTopMargin(int margin) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.seekBar.getLayoutParams();
        if (layoutParams.topMargin != margin) {
            layoutParams.topMargin = margin;
            this.seekBar.setLayoutParams(layoutParams);
        }
    }

    /**
     * Any value except -1 goes to both the icon and the current web view. -1 is a sentinel: on a
     * web page it changes nothing, and on the home page it hides a still visible icon.
     */
    public void setFlipTopVisibility(int visibility) {
        if (this.flipTopIcon != null) {
            if (visibility != -1) {
                this.flipTopIcon.setVisibility(visibility);

                CustomWebView webView = WebViewManager.getInstance().getCurrentWebView();
                if (webView != null) {
                    webView.setFlipTopVisibility(visibility);
                }
            } else if (!isInHomePage() || this.flipTopIcon.getVisibility() != View.GONE) {
                if (isInHomePage()) {
                    this.flipTopIcon.setVisibility(View.GONE);
                    CustomWebView webView = WebViewManager.getInstance().getCurrentWebView();
                    if (webView != null) {
                        webView.setFlipTopVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public List<HomePageItem> getHomePageItems() {
        return getHomePage().getHomePageView().getItems();
    }

    /**
     * Detected files open the sniffer dialog and turn off the client's download prompt; with none,
     * a toast depends on whether the page URL contains the host fragment checked below.
     */
    public void downloadSniffedResources() {
        CustomWebView webView = WebViewManager.getInstance().getCurrentWebView();
        if (webView != null) {
            CustomWebViewClient client = webView.getCustomWebViewClient();
            List<DownloadFile> files = client.getDetectedFiles();
            if (files != null && !files.isEmpty()) {
                ResourceSnifferDialog dialog = new ResourceSnifferDialog(this.activity, files);
                dialog.show();
                client.setDownloadPromptEnabled(false);
            } else {
                String pageUrl = webView.getUrl();
                if (!TextUtils.isEmpty(pageUrl) && pageUrl.toLowerCase().contains(".youtube.com")) {
                    ToastUtil.showLong(this.activity, R.string.resource_sniffer_download_not_supported);
                } else {
                    ToastUtil.showLong(this.activity, R.string.resource_sniffer_no_resources_found);
                }
            }
        }
    }

    public ReaderModeIconController getHomeController() {
        return this.homeManager;
    }

    private void updateWallpaperBackground() {
        boolean isPrivate = NoTraceMode.getInstance().isEnabled();
        // The default -1 stays only for the day, no-trace-off case on a web page with a colour or
        // light skin.
        // Every other combination of no-trace mode, image skin, isInHomePage and night mode picks
        // its own foreground colour. The light skin is shaded as a colour skin, since the home
        // text turns white at night.
        int backColor = -1;

        if (!isPrivate) {
            if (!ThemeManager.getInstance().getConfig().isImageSkin() || ThemeManager.getInstance().getConfig().isLightTheme()) {
                if (isInHomePage()) {
                    if (ThemeManager.getInstance().loadNightMode()) {
                        backColor = -2145969375;
                    } else {
                        backColor = 0;
                    }
                } else if (ThemeManager.getInstance().loadNightMode()) {
                    backColor = -15262943;
                }
            } else {
                // Image skins that are not light leave the foreground fully transparent on both
                // home and web pages.
                backColor = 0;
            }
        } else if (isInHomePage()) {
            backColor = -14211781;
        } else if (ThemeManager.getInstance().loadNightMode()) {
            backColor = -15262943;
        }
        wallpaperForeground.setBackgroundColor(backColor);
    }

    /**
     * The colour is stored for updateBarColor's comparison and shared by the status bar, app bar,
     * bottom bar, system navigation bar and translucent bar. The icon tint stays -1 except for a
     * light colour in day mode.
     */
    public void applyBarColor(int color) {
        this.barColor = color;
        boolean isLight = BrowserUtils2.isLightColor(color);
        WindowUtils.setStatusBarColor(this.activity, isLight, color);
        this.appBar.setBackgroundColor(color);
        this.bottomBar.setBackgroundColor(color);
        int iconTint = -1;
        if (isLight) {
            if (!ThemeManager.getInstance().loadNightMode()) {
                iconTint = -13421773;
            }
        } else {
            ThemeManager.getInstance().loadNightMode();
        }
        this.refreshIcon.setColorFilter(iconTint);
        this.cancelIcon.setColorFilter(iconTint);
        this.bottomMenu.setTintColor(iconTint);
        WindowUtils.setNavigationBarColor(this.activity, color, isLight);
        StatusBarHelper.applyBarColors(this.actionBarMargin, color, this.translucentBar, color);
    }

    public void updateBarColor(boolean night, int i) {
        // Skips while reader mode is active, while the screenshot overlay is visible (0 is
        // View.VISIBLE) or when i equals barColor. The comparison uses i even for night, so
        // updateBarColor(true, 0) does nothing while barColor is already 0.
        if (!homeManager.isReaderModeActive() && screenshotLayout.getVisibility() != 0 && i != this.barColor) {
            if (!night) {
                applyBarColor(i);
            } else {
                applyNightThemeToBars();
            }
        }
    }

    /**
     * The FileChooser gets first refusal, HomeIconUtils then sees every remaining result, and the
     * request code picks further work; any exception is swallowed.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            if (this.browserHelper != null && this.browserHelper.onActivityResult(requestCode, resultCode, intent)) {
                return;
            }
            HomeIconUtils.handleActivityResult(this.activity, requestCode, resultCode, intent);
            if (requestCode == 200) {
                OrientationHelper.apply(this.activity, AppPreferences.getInstance().getInt("screen_orientation_mode", 0));
                // The orientation above is re-applied for any result, but the web view resume and
                // flip-top hiding happen only on success.
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null && intent.getBooleanExtra("PreferenceChanged", false)) {
                        WebViewManager.getInstance().resumeWebView();
                    }
                    if (!WebPrefs.getInstance().getBoolean("prisario_flip_top_on_off", true)) {
                        setFlipTopVisibility(View.GONE);
                    }
                }
            } else if (requestCode == 205) {
                // Voice results from request 205: the first recognised phrase is searched; a
                // cancelled or empty result does nothing.
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> stringArrayList = intent.getStringArrayListExtra("android.speech.extra.RESULTS");
                    if (stringArrayList != null && !stringArrayList.isEmpty()) {
                        searchText(stringArrayList.get(0));
                        return;
                    }
                } else {
                    return;
                }
            } else if (requestCode != 3003) {
                if (requestCode == 204) {
                    if (resultCode == Activity.RESULT_OK) {
                        getHomePage().refreshIcons();
                    }
                } else if (requestCode == 206) {
                    // A null intent or an unresolvable file path shows the splash; otherwise the
                    // image goes to the crop screen with a timestamped output file under the skin
                    // directory and request 207.
                    if (intent != null) {
                        if (TextUtils.isEmpty(BrowserUtils2.getFilePathFromUri(this.activity, intent.getData()))) {
                            ToastUtil.show(this.activity, R.string.skin_result_null);
                            showSplash();
                            return;
                        }
                        Bundle bundle = new Bundle();
                        this.cropOutputPath = ThemeActivity.skinDirectory + System.currentTimeMillis();
                        File file = new File(ThemeActivity.skinDirectory);
                        if (file.exists() || file.mkdirs()) {
                            bundle.putParcelable("output", Uri.fromFile(new File(this.cropOutputPath)));
                            Intent intent2 = new Intent(this.activity, CropImageActivity.class);
                            intent2.putExtras(bundle);
                            intent2.setData(intent.getData());
                            this.activity.startActivityForResult(intent2, 207);
                        } else {
                            showSplash();
                        }
                    } else {
                        showSplash();
                        return;
                    }
                } else if (requestCode == 207) {
                    // A successful crop stores the file as a custom skin and selects it with
                    // colour index 999; the splash shows whatever the result.
                    if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(this.cropOutputPath)) {
                        BrowserDatabase.getInstance().insertCustomSkin(this.cropOutputPath);
                        ThemeManager.getInstance().setStyleName(this.cropOutputPath);
                        ThemeManager.getInstance().setColorIndex(999);
                    }
                    showSplash();
                }
            } else if (!tryPickImage()) {
                if (PermissionDialogs.hasStoragePermission(this.activity, "image")) {
                    BrowserUtils2.pickImageFromGallery(this.activity, 206);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true only after launching the API 33 picker, so callers run their fallback only on
     * false.
     */
    private boolean tryPickImage() {
        if (this.pickWallpaperLauncher == null) {
            return false;
        }
        this.pickWallpaperLauncher.launch("image/*");
        return true;
    }

    public void selectPhoto() {
        if (this.pickHomeIconLauncher != null) {
            this.pickHomeIconLauncher.launch("image/*");
        } else {
            HomeIconUtils.openImagePicker(this.activity);
        }
    }

    /**
     * A null URI (picker cancelled) is ignored. The static HomeIconUtils.iconPath gets a
     * timestamped png path under HomeIcon/ before the crop screen starts with request 198; if the
     * folder cannot be created a toast shows instead.
     */
    private void saveHomeIcon(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            HomeIconUtils.iconPath = FileUtils2.getRootDir() + "HomeIcon/" + System.currentTimeMillis() + ".png";
            File file = new File(FileUtils2.getRootDir() + "HomeIcon/");
            if (file.exists() || file.mkdirs()) {
                bundle.putParcelable("output", Uri.fromFile(new File(HomeIconUtils.iconPath)));
                intent.setClass(activity, HomeIconCropActivity.class);
                intent.putExtras(bundle);
                intent.setData(uri);
                activity.startActivityForResult(intent, 198);
                return;
            }
            ToastUtil.show(activity, R.string.skin_result_null);
        }
    }

    /**
     * Same crop flow as the request 206 result, but a failed folder creation shows a toast instead
     * of the splash.
     */
    private void cropWallpaper(Uri uri) {
        if (uri != null) {
            Bundle bundle = new Bundle();
            cropOutputPath = ThemeActivity.skinDirectory + System.currentTimeMillis();

            File file = new File(ThemeActivity.skinDirectory);
            if (file.exists() || file.mkdirs()) {
                bundle.putParcelable("output", Uri.fromFile(new File(cropOutputPath)));
                Intent intent = new Intent(activity, CropImageActivity.class);
                intent.putExtras(bundle);
                intent.setData(uri);
                activity.startActivityForResult(intent, 207);
                return;
            }
            ToastUtil.show(this.activity, R.string.skin_result_null);
        }
    }

    private void loadWallpaper() {
        // Glide refuses to start a load for a destroyed activity, so the load is skipped then.
        if (activity.isDestroyed()) {
            return;
        }

        if (wallpaper == null) {
            return;
        }
        // Loads the theme's style name at full screen size, falling back to the bundled wallpaper
        // on error.
        Glide.with(activity)
                .load(ThemeManager.getInstance().getStyleName())
                .error(R.drawable.prisario_wallpaper)
                .override(DimensionUtils.getScreenWidth(activity), DimensionUtils.getScreenHeight(activity))
                .priority(Priority.HIGH)
                .centerCrop()
                .dontAnimate()
                .into(new DrawableImageTarget(wallpaper));
    }

    /**
     * updateBarColor runs before the overlay is made visible, because it does nothing while the
     * overlay shows; the system bars then take the default background.
     */
    public void takeScreenshot() {
        int defaultBackground = ThemeManager.getInstance().getDefaultBackground();
        updateBarColor(false, 0);
        WindowUtils.setNavigationBarColor(this.activity, defaultBackground, !ThemeManager.getInstance().loadNightMode());
        StatusBarHelper.applyBackground(this.translucentBar, defaultBackground);
        this.screenshotLayout.setVisibility(View.VISIBLE);
        Bitmap thumbnail = WebViewManager.getInstance().getThumbnail();
        this.screenshotBitmap = thumbnail;
        this.screenshotImage.setImageBitmap(thumbnail);
    }

    /**
     * Bar colour returns to the page colour when auto-colour is on, else to the plain status bar
     * theme.
     */
    private void hideScreenshot() {
        this.screenshotLayout.setVisibility(View.GONE);
        if (this.readerHelper != null && WebPrefs.getInstance().isAutoAdjustToolbarsColor()) {
            this.readerHelper.updateThemeColor(WebViewManager.getInstance().getCurrentWebView(), false);
        } else {
            BrowserUtils2.updateStatusBarTheme(activity, false);
        }
    }

    /**
     * Resetting barColor to 0 lets the next non-zero updateBarColor through. Icons get -1 except
     * with an image skin in day mode, where the day tint is used.
     */
    private void applyNightThemeToBars() {
        barColor = 0;
        this.appBar.setBackgroundColor(this.barColor);

        int accentColor = -1;
        int skinColor = ThemeManager.getInstance().loadNightMode() ? -1 : -13421773;
        if (ThemeManager.getInstance().getConfig().isImageSkin()) {
            accentColor = skinColor;
        }
        this.refreshIcon.setColorFilter(accentColor);

        this.cancelIcon.setColorFilter(accentColor);

        this.bottomBar.setBackgroundColor(0);
        this.bottomMenu.setTintColor(accentColor);

        StatusBarHelper.applyBarColors(actionBarMargin, barColor, translucentBar, 0);
    }

    public void searchText(String text) {
        WebViewManager.getInstance().loadUrlInTab(text, false);
    }

    public void onConfigurationChanged(Configuration configuration) {
        if (getHomePage() != null) {
            getHomePage().onConfigurationChanged(configuration);
        }
        NavigationBar menu = this.bottomMenu;
        if (menu != null) {
            menu.onConfigurationChanged(configuration);
        }
    }

    /**
     * Recover menu leaves full screen; flip-top pages up, scrolls to 0 and zeroes the seek bar;
     * cancel stops loading and swaps icons by hand; the screenshot overlay tap dismisses and
     * recycles the bitmap.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.recover_menu) {
            this.activity.setFullScreen(false);

            ToastUtil.show(this.activity, R.string.full_screen_off);
        } else if (id == R.id.flip_top) {
            WebViewManager.getInstance().pageUp();
            WebViewManager.getInstance().scrollTo(0, 0);
            this.seekBar.setProgress(0);
        } else if (id == R.id.main_icon_cancel) {
            this.cancelIcon.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.INVISIBLE);
            this.refreshIcon.setVisibility(View.VISIBLE);
            WebViewManager.getInstance().onStop();
        } else if (id == R.id.main_icon_refresh) {
            WebViewManager.getInstance().reloadCurrentTab();
        } else if (id == R.id.main_title_content) {
            SearchActivity.start(activity);
        } else if (id == R.id.screenshot_layout) {
            hideScreenshot();
            synchronized (activity) {
                if (screenshotBitmap != null && !screenshotBitmap.isRecycled()) {
                    screenshotBitmap.recycle();
                }
            }
        } else if (id == R.id.screenshot_share) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (activity) {
                        if (screenshotBitmap != null && !screenshotBitmap.isRecycled()) {
                            // hashCode() plus currentTimeMillis() is an arithmetic sum, so the
                            // name carries one number. The bitmap is not recycled here, so the
                            // overlay keeps showing it.
                            File screenshotFile = BrowserUtils2.saveBitmapAsImage(screenshotBitmap, "ScreenshotTemp_" + (activity.getPackageName().hashCode() + System.currentTimeMillis()) + ".jpg", false);
                            if (screenshotFile != null) {
                                BrowserUtils2.shareImage(activity, screenshotFile.getPath());
                            }
                        }
                    }
                }
            });
        } else if (id == R.id.screenshot_save) {
            // The overlay hides on the main thread; saving and recycling happen later on the
            // background executor.
            hideScreenshot();
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (activity) {
                        if (screenshotBitmap != null && !screenshotBitmap.isRecycled()) {
                            String screenshotName = "Screenshot_" + System.currentTimeMillis() + ".jpg";
                            BrowserUtils2.saveBitmapAsImage(screenshotBitmap, screenshotName, true);
                            screenshotBitmap.recycle();
                        }
                    }
                }
            });
        } else if (id == R.id.main_btn_sniffer) {
            downloadSniffedResources();
        }
    }

    /**
     * Navigation changes refresh back/forward buttons, toolbar state, scroll flags, flip-top
     * visibility and the hidden toolbar in that order.
     */
    @Override
    public void onNavigationStateChanged(boolean canGoBack, boolean canGoForward) {
        this.bottomMenu.setNavigationEnabled(canGoBack, canGoForward);
        updateToolbarState();
        enableToolbarScroll();
        setFlipTopVisibility(-1);
        refreshToolbarHidden();
    }

    public void onApplyWindowInsets(WindowInsetsCompat insets) {
        // The inset type is the soft keyboard (ime). When its visibility
        // flips, the navigation bar parent follows it, unless the config is in full-screen mode,
        // where setToolbarHidden owns that view.
        boolean visible = insets.isVisible(WindowInsetsCompat.Type.ime());
        if (this.navigationBarHidden != visible) {
            this.navigationBarHidden = visible;
            if (this.navigationBarParent != null && !AppConfigHolder.getInstance().getConfig().fullScreen) {
                this.navigationBarParent.setVisibility(this.navigationBarHidden ? View.GONE : View.VISIBLE);
            }
            // The home banner follows the keyboard even in full-screen mode.
            setBannerVisibility(this.navigationBarHidden ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onNext() {
        WebViewManager.getInstance().pageDown();
    }

    @Override
    public void onPrevious() {
        WebViewManager.getInstance().pageUp();
    }

    /**
     * Back is consumed by the first match: screenshot overlay, find bar, full-screen video, web
     * history. Only then is the menu popup destroyed and exit confirmation shown.
     */
    public void onBackPressed() {
        if (this.screenshotLayout.getVisibility() == View.VISIBLE) {
            hideScreenshot();
            synchronized (activity) {
                if (this.screenshotBitmap != null && !this.screenshotBitmap.isRecycled()) {
                    this.screenshotBitmap.recycle();
                }
            }
            return;
        }
        if (this.findOnPageBar.isOpen()) {
            resumeTools();
            return;
        }
        CustomWebView currentWebView = WebViewManager.getInstance().getCurrentWebView();
        if (currentWebView != null) {
            VideoFullscreenHelper helper = currentWebView.getCustomChromeClient().getFullscreenHelper();
            if (helper != null && helper.isFullscreen()) {
                helper.exitFullscreen();
                return;
            }
        }
        if (WebViewManager.getInstance().canGoBack()) {
            WebViewManager.getInstance().navigateBack();
            return;
        }
        if (this.menuPopup != null) {
            this.menuPopup.destroy();
            // Nulled so dismissMenuPopup and applyTheme skip it afterwards.
            this.menuPopup = null;
        }
        exitApp();
    }

    /**
     * The spinner is stopped after a fixed 1 s, whether or not the reload has finished.
     */
    @Override
    public void onRefresh() {
        WebViewManager.getInstance().reloadCurrentTab();
        MainThreadHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        }, 1000L);
    }

    /**
     * Volume keys turn pages only with flipping on, flip index 1 and no full-screen video; true is
     * returned only when the page move succeeded, otherwise false leaves the key to the caller.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (WebPrefs.getInstance().getBoolean("prisario_quick_page_flip_enable", AppConfigHolder.getInstance().getConfig().quickPageFlipEnabled)) {
            int flipIndex = WebPrefs.getInstance().getInt("prisario_quick_page_flip_index", AppConfigHolder.getInstance().getConfig().quickPageFlipIndex);
            if (keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && flipIndex == 1 && isNotInFullScreen() && WebViewManager.getInstance().pageDown()) {
                    return true;
                }
            } else if (flipIndex == 1 && isNotInFullScreen() && WebViewManager.getInstance().pageUp()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Request 3002 shows the storage dialog with argument 1, 3006 with argument 3; other codes are
     * ignored.
     */
    public void onPermissionsDenied(int requestCode, List<String> permissions) {
        if (requestCode != 3002) {
            if (requestCode != 3006) {
                return;
            }
            ConfirmDialog.show(this.activity, PermissionDialogs.buildStoragePermissionDialog(this.activity, 3));
            return;
        }
        ConfirmDialog.show(this.activity, PermissionDialogs.buildStoragePermissionDialog(this.activity, 1));
    }

    /**
     * Granting 3002 continues the skin image pick: launcher first, else gallery request 206.
     */
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        if (requestCode == 3002 && !tryPickImage()) {
            BrowserUtils2.pickImageFromGallery(this.activity, 206);
        }
    }

    public void refreshTitle() {
        updateTitle(this.pageUrl, this.pageTitle);
    }

    public void dismissMenuPopup() {
        if (this.menuPopup != null) {
            this.menuPopup.dismiss();
        }
    }

    public void refreshToolbarHidden() {
        setToolbarHidden(AppConfigHolder.getInstance().getConfig().fullScreen);
    }

    public void updateSearchBackground() {
        this.searchBar.setBackground(ThemeDrawables.createRoundedBackground(this.activity.getResources()
                .getDimensionPixelSize(R.dimen.search_input_bg_arc_radius)));
    }

    /**
     * Event data is cast to the type each code expects (String for 112, 1201 and 1204, Integer for
     * 1202); other types would throw ClassCastException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        switch (event.getCode()) {
            case 100:
                WebViewManager.getInstance().clearCache();
                ToastUtil.show(this.activity, R.string.clear_data_cache_successfully);
                break;
            // Resumes web views, reapplies settings to a non-home current tab, then reloads it.
            case 101: {
                WebViewManager.getInstance().resumeWebView();
                CustomWebView currentWebView = WebViewManager.getInstance().getCurrentWebView();
                if (currentWebView != null && !currentWebView.isHomePage()) {
                    currentWebView.applySettings();
                }
                WebViewManager.getInstance().reloadCurrentTab();
                break;
            }
            case 102:
                if (!isInHomePage()) {
                    this.tabPager.refresh();
                }
                break;
            // Modes other than 1 reset both margins; mode 2 pins the toolbar, others let
            // enableToolbarScroll decide.
            case 103: {
                int toolbarHideMode = AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0);
                if (toolbarHideMode != 1) {
                    setNavBottomMargin(this.barHeight);
                    setSeekBarTopMargin(this.barHeight);
                }
                if (toolbarHideMode == 2) {
                    disableToolbarScroll();
                } else {
                    enableToolbarScroll();
                }
                break;
            }
            case 108:
                getHomePage().getHomePageView().refresh();
                break;
            // 109 falls through to 400, so both refresh the notification.
            case 109:
            // 400: new weather stored, so the weather bar shows it.
            case 400:
                new NotificationHelper(this.activity).updateNotification();
                break;
            case 110:
                WebViewManager.getInstance().refreshTabs();
                break;
            case 112:
                WebViewManager.getInstance().loadUrlInTab((String) event.getData(), false);
                break;
            case 114:
                // The colour update runs as a named task through the activity, then waits 1 s in
                // scheduleBarColorUpdate.
                this.activity.runTask(new TaskHelper.NamedTask("retrieveAndUpdateWebPageBarColor") {
                    @Override
                    public void run() {
                        scheduleBarColorUpdate(1000L);
                    }
                }, true);
                break;
            case 116:
                this.activity.loadHomePageData();
                break;
            case 117:
                refreshTitle();
                break;
            case 118:
                this.activity.runTask(new TaskHelper.NamedTask("checkReaderModeIcon") {
                    @Override
                    public void run() {
                        if (homeManager != null) {
                            homeManager.updateIcon();
                        }
                    }
                }, true);
                break;
            case 1200:
                WebViewManager.getInstance().navigateBack();
                break;
            case 1201:
                WebViewManager.getInstance().loadUrlInTab((String) event.getData(), true);
                break;
            case 1202:
                // May carry -1, setFlipTopVisibility's sentinel.
                setFlipTopVisibility((Integer) event.getData());
                break;
            case 1204: {
                String text = (String) event.getData();
                if (this.menuPopup != null) {
                    this.menuPopup.update(text);
                }
                break;
            }
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScrollBarModeEvent event) {
        updateScrollBarMode();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadStartEvent event) {
        if (!this.activity.isDestroyed()) {
            ToastUtil.show(this.activity, R.string.downloading2);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadEvent event) {
        if (!this.activity.isDestroyed()) {
            DownloadFinishWindow.show(this.activity, event.downloadInfo, ThemeManager.getInstance().loadNightMode()).addView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HomeItemUpdateEvent event) {
        getHomePage().getHomePageView().updateItem(false, event.item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HomeItemsEvent event) {
        getHomePage().getHomePageView().setItems(event.getItems(), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HomeItemRemoveEvent event) {
        getHomePage().getHomePageView().removeItem(false, event.item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HomeItemAddEvent event) {
        // Add events without an item are ignored; update and remove pass none of that check.
        if (event.item != null) {
            getHomePage().getHomePageView().updateItem(true, event.item);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThemeChangedEvent event) {
        // The activity reacts before this controller reapplies colours and the search icon.
        this.activity.onThemeChanged();
        applyTheme();
        updateSearchIcon();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EmptyEvent event) {
    }

    /** "Open in new tab" (front), "in background" and "incognito" from the bookmark and history screens. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenTabEvent event) {
        // The background flag is set first so the following openInNewTab runs under it.
        WebViewManager.getInstance().setBackgroundMode(false);
        WebViewManager.getInstance().openInNewTab(event.getUrl(), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenBackgroundEvent event) {
        WebViewManager.getInstance().setBackgroundMode(true);
        WebViewManager.getInstance().openInNewTab(event.getUrl(), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenIncognitoEvent event) {
        WebViewManager.getInstance().setBackgroundMode(false);
        WebViewManager.getInstance().openInNewTab(event.getUrl(), true);
    }

    /**
     * The no-trace mode was switched: the window's secure flag follows at once. When the caller's
     * own tab work is done, the tab set of the mode is shown as the menu's no-trace item does (a
     * new home tab when the mode has none).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SettingsChangedEvent event) {
        this.activity.applySecureFlag();
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the main-thread work queued now; setActive(false) is
                // called only when the current no-trace mode has no tabs.
                WebViewManager.getInstance().pauseWebView();
                if (WebViewManager.getInstance().getTabCount(NoTraceMode.getInstance().isEnabled()) == 0) {
                    WebViewManager.getInstance().setActive(false);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenAllTabsEvent event) {
        getHomePage().getHomePageView().openAll(event.getUrls(), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenAllIncognitoEvent event) {
        getHomePage().getHomePageView().openAll(event.getUrls(), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HomeItemsReplaceEvent event) {
        // The view's own list is refilled and then passed back to setItems with true, so it must
        // be fully replaced before that call.
        getHomePage().getHomePageView().items.clear();
        getHomePage().getHomePageView().items.addAll(event.getItems());
        HomePageView homePageView = getHomePage().getHomePageView();
        homePageView.setItems(homePageView.items, true);
    }
}
