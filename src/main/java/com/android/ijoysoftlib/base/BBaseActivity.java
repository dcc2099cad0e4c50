/*
 * Adapts an activity's layout to the system bars and to a bottom banner placeholder. setupRootView
 * installs a window-insets listener on the root layout's parent, looks up the content view and
 * hooks the banner container's size changes. onViewCreated, onResume and regaining window focus
 * all call refreshWindowInsets, which runs updateFitsSystemWindows, refreshStatusBarPadding and
 * setLayoutFullScreen in that order. The topBar and bannerView fields are looked up lazily and
 * cached. Subclasses steer the behaviour by overriding isFullScreen, isFitsSystemWindowsEnabled,
 * isTranslucentStatusBar and isBannerSpaceEnabled, which most methods here consult on each call.
 */
package com.android.ijoysoftlib.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import b3.StatusBarUtil;

import com.prisario.adv.BannerAdsContainer;
import com.prisario.base.activity.BActivity;
import com.lb.library.translucent.TranslucentBarConstraintLayout;
import com.lb.library.translucent.TranslucentBarFrameLayout;
import com.lb.library.translucent.TranslucentBarLinearLayout;

import d2.AdsHost;

import app.utils.DensityUtils;
import app.utils.DimensionUtils;
import app.utils.Logger;
import app.utils.MainThreadHandler;

import r9.OnViewSizeChangeListener;

import u2.ViewIds;

public abstract class BBaseActivity extends BActivity implements AdsHost {
    /**
     * Built in the constructor and attached in setupRootView; it records each inset dispatch
     * before passing the insets on.
     */
    private final OnApplyWindowInsetsListener insetsListener;
    /**
     * Cached on the first setTopBarVisibility call, looked up under rootLayout first and then in
     * the whole window.
     */
    protected View topBar;
    protected View bannerView;
    /**
     * View found by ViewIds.contentLayout in setupRootView; when null, updateFitsSystemWindows
     * falls back to rootLayout.
     */
    protected View contentView;
    /**
     * Last system-bar insets in pixels, written by updateInsets; insetBottom is forced to 0 in
     * full screen.
     */
    protected int insetLeft;
    protected int insetTop;
    protected int insetRight;
    protected int insetBottom;
    /**
     * Returned by isFitsSystemWindowsEnabled only when the activity is not full screen.
     */
    private boolean fitsSystemWindowsFlag = true;

    public BBaseActivity() {
        // In full screen the listener returns a copy with the status-bar insets set to
        // Insets.NONE, so views further down get no top inset for the status bar; otherwise the
        // insets pass through unchanged.
        insetsListener = (v, windowInsetsCompat) -> {
            updateInsets(windowInsetsCompat);
            if (isFullScreen()) {
                return new WindowInsetsCompat.Builder(windowInsetsCompat)
                        .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.NONE).build();
            }
            return windowInsetsCompat;
        };
    }

    /**
     * Uses the non-dynamic rule, so the spacer height depends on the activity's fits and
     * translucent settings.
     */
    public static void setStatusBarPadding(Context context, View rootView) {
        applyStatusBarPadding(context, rootView, false);
    }

    /**
     * The spacer is the view with ViewIds.statusBarSpace inside a ViewGroup, or the given view
     * itself otherwise. With dynamicStatusBar the spacer always gets the status bar height.
     * Without it, a BBaseActivity that fits system windows or has a translucent status bar gets 0,
     * any other BBaseActivity gets the status bar height, and any other Context gets 0. A null
     * rootView does nothing.
     */
    public static void applyStatusBarPadding(Context context, View rootView, boolean dynamicStatusBar) {
        if (rootView != null) {
            View targetView;
            if (rootView instanceof ViewGroup) {
                targetView = rootView.findViewById(ViewIds.statusBarSpace);
            } else {
                targetView = rootView;
            }
            if (targetView != null) {
                ViewGroup.LayoutParams lp = targetView.getLayoutParams();
                if (lp == null) {
                    // A spacer that is not yet attached to a parent has no layout params, so
                    // full-width, zero-height params are created to hold the height.
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                }
                if (dynamicStatusBar) {
                    lp.height = StatusBarUtil.getStatusBarHeight(context);
                } else {
                    if (context instanceof BBaseActivity) {
                        lp.height = ((BBaseActivity) context).isFitsSystemWindowsEnabled() || ((BBaseActivity) context).isTranslucentStatusBar() ? 0 : StatusBarUtil.getStatusBarHeight(context);
                    } else {
                        lp.height = 0;
                    }
                }
                targetView.setLayoutParams(lp);
            }
            // On API 28 and up, a cache value of -1 means the cutout has not been checked yet. The
            // check runs 500 ms later, once the root view can report its window insets.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (StatusBarUtil.cachedStatusBarHeight == -1) {
                    MainThreadHandler.getInstance().postDelayed(() -> {
                        WindowInsets windowInsets = rootView.getRootWindowInsets();
                        if (windowInsets != null) {
                            DisplayCutout cutout = windowInsets.getDisplayCutout();
                            if (cutout != null) {
                                int insetTop = cutout.getSafeInsetTop();
                                int pxValue = DensityUtils.dp2px(context, 3);
                                int statusBarHeight = DimensionUtils.getStatusBarHeight(context);
                                // The cutout counts only when it is taller than the status bar
                                // plus a 3 dp margin. For example, at density 3 with a 72 px
                                // status bar the threshold is 72 + 9 = 81, so a 96 px safe inset
                                // is cached and the padding is applied again. Because the cache no
                                // longer holds -1, that nested call schedules no further check.
                                if (insetTop > statusBarHeight + pxValue) {
                                    StatusBarUtil.cachedStatusBarHeight = insetTop;
                                    applyStatusBarPadding(context, rootView, dynamicStatusBar);
                                } else {
                                    // Marks the cutout as checked and not taller than the bar. If
                                    // the insets or the cutout were null, the cache stays -1 and
                                    // the next call retries.
                                    StatusBarUtil.cachedStatusBarHeight = -2;
                                }
                            }
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * 下缘是否保留广告位的高度
     */
    public boolean isBannerSpaceEnabled() {
        // setTopBarVisibility changes the banner placeholder only while this returns true.
        return true;
    }

    public boolean isFitsSystemWindowsEnabled() {
        // Full screen overrides the flag, so a full-screen activity never fits system windows
        // here.
        if (isFullScreen()) {
            return false;
        }
        return fitsSystemWindowsFlag;
    }

    /**
     * 是否为透明状态栏
     */
    protected boolean isTranslucentStatusBar() {
        return false;
    }

    /**
     * Stores each side of the combined system-bar insets. In full screen the bottom is zeroed,
     * while the top is kept as reported.
     */
    public void updateInsets(WindowInsetsCompat windowInsetsCompat) {
        insetLeft = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).left;
        insetTop = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).top;
        insetRight = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).right;
        insetBottom = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
        if (isFullScreen()) {
            insetBottom = 0;
        }
    }

    /**
     * 广告位高度变化时调用
     */
    public void onBannerHeightChanged(int originHeight, int height) {
        Logger.log("WanKaiLog", "Banner高度:" + height);
        // Heights of 0 or less are ignored, so a collapsing banner container leaves the
        // placeholder at its last positive height.
        if (height > 0) {
            ensureBannerView();
            if (bannerView != null) {
                ViewGroup.LayoutParams lp = bannerView.getLayoutParams();
                lp.height = height;
                bannerView.setLayoutParams(lp);
            }
        }
    }

    public void refreshStatusBarPadding() {
        BBaseActivity.setStatusBarPadding(this, rootLayout);
    }

    /**
     * Only wires the listener when the root layout contains a ViewIds.bannerContainer view.
     */
    protected void initBannerSizeListener() {
        BannerAdsContainer view = rootLayout.findViewById(ViewIds.bannerContainer);
        if (view != null) {
            view.setOnViewSizeChangeListener(new OnViewSizeChangeListener() {
                @Override
                public void onViewSizeChanged(int width, int height) {
                    onBannerHeightChanged(width, height);
                }
            });
        }
    }

    /**
     * Applies the flag to the content view when one was found in setupRootView, and to the root
     * layout otherwise.
     */
    public void updateFitsSystemWindows() {
        boolean fitsSystemWindows = isFitsSystemWindowsEnabled();
        Logger.log("WanKaiLog", "FitsSystemWindows = " + fitsSystemWindows);
        if (contentView != null) {
            contentView.setFitsSystemWindows(fitsSystemWindows);
        } else {
            rootLayout.setFitsSystemWindows(fitsSystemWindows);
        }
    }

    public void refreshWindowInsets() {
        applyWindowLayout(isFullScreen());
    }

    /**
     * Re-applies all three window settings on each call, even when nothing has changed.
     */
    public void applyWindowLayout(boolean fullScreen) {
        updateFitsSystemWindows();
        refreshStatusBarPadding();
        setLayoutFullScreen(fullScreen);
    }

    /**
     * 是否忽略一次AppOpen
     */
    public void ignoreNextAppOpen(boolean ignore) {
        Logger.log("WanKaiLog", "忽略一次AppOpen");
        appOpenHelper.setIgnoreOnce(ignore);
    }

    /**
     * Layout-stable and hide-navigation-layout flags are added whenever the activity is full
     * screen and are never cleared here. The fullscreen argument alone sets or clears the
     * sticky-immersive and hide-navigation flags.
     */
    public void setLayoutFullScreen(boolean fullscreen) {
        View decorView = getWindow().getDecorView();
        int visibility = decorView.getSystemUiVisibility();
        if (isFullScreen()) {
            visibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            visibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        if (fullscreen) {
            // 隐藏导航栏并保持沉浸模式
            visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            visibility &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            visibility &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        decorView.setSystemUiVisibility(visibility);
    }

    /**
     * 设置顶部栏的可见性
     */
    @Override
    public void setTopBarVisibility(int visibility) {
        if (topBar == null) {
            if (rootLayout != null)
                topBar = rootLayout.findViewById(ViewIds.topBar);
            if (topBar == null)
                topBar = findViewById(ViewIds.topBar);
        }
        ensureBannerView();
        // Sampled before the new visibility is applied. The top bar counts as active only if it
        // was visible and already laid out with a positive height.
        boolean topActive = topBar != null && topBar.getVisibility() == View.VISIBLE && topBar.getHeight() > 0;
        if (topBar != null) {
            topBar.setVisibility(visibility);
        }
        if (isBannerSpaceEnabled()) {
            if (bannerView != null) {
                // Showing the top bar hides the banner placeholder. Hiding it shows the
                // placeholder only if the bar was active just before; for example, hiding a
                // visible, laid-out 56 px bar makes the placeholder VISIBLE, while hiding a bar
                // that was already GONE keeps the placeholder GONE.
                if (visibility == View.VISIBLE) {
                    bannerView.setVisibility(View.GONE);
                } else {
                    if (topActive) {
                        bannerView.setVisibility(View.VISIBLE);
                    } else {
                        bannerView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    protected void setupRootView() {
        // Everything below needs rootLayout, so it runs after the superclass setup and is skipped
        // when rootLayout is null.
        super.setupRootView();
        if (rootLayout != null) {
            // Translucent root layouts are told to add no navigation-bar padding while the
            // activity is full screen.
            if (rootLayout instanceof TranslucentBarLinearLayout) {
                ((TranslucentBarLinearLayout) rootLayout).setAllowNavigationBarPadding(!isFullScreen());
            } else if (rootLayout instanceof TranslucentBarFrameLayout) {
                ((TranslucentBarFrameLayout) rootLayout).setAllowNavigationBarPadding(!isFullScreen());
            } else if (rootLayout instanceof TranslucentBarConstraintLayout) {
                ((TranslucentBarConstraintLayout) rootLayout).setAllowNavigationBarPadding(!isFullScreen());
            }
            // 适配全面屏 Insets 边距
            if (rootLayout.getParent() != null) {
                // The listener is attached to the parent so it sees the insets before the root
                // layout does; with no parent, the insets are never recorded.
                ViewCompat.setOnApplyWindowInsetsListener((View) rootLayout.getParent(), insetsListener);
            }
            contentView = rootLayout.findViewById(ViewIds.contentLayout);
            initBannerSizeListener();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Window settings are re-applied on each resume.
        refreshWindowInsets();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus loss is ignored; only regaining focus re-applies the window settings.
        if (hasFocus) {
            refreshWindowInsets();
        }
    }

    @Override
    public boolean isFullScreen() {
        // Default is not full screen. insetsListener, updateInsets, isFitsSystemWindowsEnabled,
        // setLayoutFullScreen and setupRootView all read it.
        return false;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        refreshWindowInsets();
    }

    @Override
    public boolean isAdsDisabled() {
        return false;
    }

    @Override
    public boolean allowAppOpenAdShown() {
        boolean allowed = super.allowAppOpenAdShown();
        Logger.log("WanKaiLog", "allowAppOpenAdShown = " + allowed);
        return allowed;
    }

    protected void ensureBannerView() {
        // Once found, the view stays cached; while not found, each call searches under rootLayout
        // first and then in the whole window.
        if (bannerView == null) {
            if (rootLayout != null)
                bannerView = rootLayout.findViewById(ViewIds.bannerSpace);
            if (bannerView == null)
                bannerView = findViewById(ViewIds.bannerSpace);
        }
    }
}
