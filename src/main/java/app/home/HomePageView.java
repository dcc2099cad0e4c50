/*
 * Builds and runs the browser home page: it inflates a layout with a collapsible app bar holding
 * the search box, and a grid of shortcut items below it, then attaches it to a container in show
 * and detaches it in hide. Items are read from the browser database on a background executor and
 * posted to the adapter on the main thread. Grid clicks and long clicks come back through the
 * ItemListener callbacks. URL openings and ad checks go through a HomePageHandler that holds this
 * view weakly and drops any queued message of the same kind before sending, so only the latest
 * request runs. The visible flag, set in onResume and cleared in onStop, gates ads, and the owner
 * must forward configuration and theme changes so span counts, heights and colors stay current.
 */
package app.home;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.HomePageAdapter;

import executor.BackgroundExecutor;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.MoreHomePageItemsActivity;
import com.prisario.browser.activity.SearchActivity;
import com.prisario.browser.entity.HomePageItem;
import com.prisario.browser.manager.CatchExceptionLayoutManager;
import com.prisario.browser.view.HomePageRecyclerView;
import com.prisario.browser.view.LockableAppBarBehavior;

import app.recycler.BaseViewHolder;
import app.recycler.ItemListener;

import appwall.AppWallManager;

import app.utils.CollectionUtils;
import app.utils.DensityUtils;
import app.utils.DimensionUtils;
import app.utils.Logger;
import app.utils.MainThreadHandler;
import app.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import theme.ThemeManager;

import app.dialog.SearchEnginePopup;
import app.dialog.SkinDialog;

import org.easyweb.browser.R;

import app.webview.NoTraceMode;

import manager.AppManager;

import app.search.LazyFlag;
import app.search.HomePageConfig;
import app.search.WebViewManager;

import app.browser2.BrowserUtils2;

import app.browser.BrowserDatabase;

import touch.ItemTouchCallback;

/**
 * Acts as the grid's item listener, the recycler's scroll-top listener and the shared long-click
 * handler for the search controls.
 */
public class HomePageView implements ItemListener, HomePageRecyclerView.OnScrollTopListener, View.OnLongClickListener {
    /**
     * Message codes for HomePageHandler; handleMessage compares msg.what against these instance
     * fields of the referenced view.
     */
    private final int WHAT_OPEN_URL_DELAYED = 100;
    private final int WHAT_SHOW_AD = 101;
    private final int WHAT_OPEN_URL_IN_NEW_TAB = 103;
    /**
     * Column counts used by configureLayoutManager: large screens take the WEST pair and others
     * the NORMAL pair, and within a pair a tablet gets the LAND value, so a large-screen tablet
     * shows 6 columns and a normal phone 4.
     */
    private static final int NORMAL_RECYCLER_VIEW_SPAN_COUNT_PORT = 4;
    private static final int NORMAL_RECYCLER_VIEW_SPAN_COUNT_LAND = 5;
    private static final int WEST_RECYCLER_VIEW_SPAN_COUNT_PORT = 5;
    private static final int WEST_RECYCLER_VIEW_SPAN_COUNT_LAND = 6;
    public List<String> pendingUrls = new ArrayList<>();
    public MainActivity activity;
    /**
     * Item whose icon setCurrentItemIcon replaces; cleared after use so a second call does
     * nothing.
     */
    public HomePageItem pendingItem;
    /**
     * Starts empty, so openPendingUrl does nothing until a caller sets it; the new-tab handler
     * path resets it to empty after opening.
     */
    public String pendingUrl = "";
    private final ViewGroup container;
    private final View rootView;
    private final CoordinatorLayout coordinatorLayout;
    private final AppBarLayout appBarLayout;
    private final Space topSpace;
    /**
     * Locked while the skin dialog opened by a long press on the grid is up, so the app bar does
     * not move under it.
     */
    private final LockableAppBarBehavior appBarBehavior;
    /**
     * Picks the landscape or portrait dimensions in updateHeights; refreshed by
     * onConfigurationChanged.
     */
    private boolean isLandscape;
    private final HomePageRecyclerView recyclerView;
    private CatchExceptionLayoutManager layoutManager;
    /**
     * Gate for maybeShowAd; true between onResume and onStop.
     */
    private boolean visible;
    private final TextView searchInput;
    private final View searchLayout;
    private final View tracelessIcon;
    private final View tracelessLayout;
    private final View advBannerParent;
    public HomePageAdapter adapter;
    /**
     * Holds this view only through a weak reference, so a queued message does not keep the page
     * alive.
     */
    private final HomePageHandler handler = new HomePageHandler(this);
    private final GestureDetector gestureDetector;
    /**
     * Undoes both ways the skin dialog is opened: the touch-intercept block set by the app bar
     * long click and the lock set by the grid long press.
     */
    private final SkinDialog.OnSkinDismissListener dismissListener = new SkinDialog.OnSkinDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            appBarLayout.requestDisallowInterceptTouchEvent(false);
            appBarBehavior.setLocked(false);
        }
    };
    /**
     * Guards show against loading items twice; set before the async load starts and again when
     * items reach the adapter.
     */
    private boolean loaded = false;

    public HomePageView(final MainActivity activity, final ViewGroup container) {
        // Long press on the grid locks the app bar and opens the skin dialog; a single tap toggles
        // the add tile at the end of the grid and consumes the event.
        gestureDetector = new GestureDetector(this.activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                appBarBehavior.setLocked(true);
                MainActivity mainActivity = HomePageView.this.activity;
                mainActivity.getPresenter().showSkinDialog(HomePageView.this.activity, dismissListener);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                refreshLastItem();
                return true;
            }
        });


        // Start time for the construction duration logged at the end.
        long time = System.currentTimeMillis();
        this.activity = activity;
        this.container = container;
        this.isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        this.rootView = View.inflate(this.activity, R.layout.home_page_display, null);
        this.coordinatorLayout = rootView.findViewById(R.id.content);
        appBarLayout = rootView.findViewById(R.id.home_app_bar);

        // The behavior is installed on the existing CoordinatorLayout params so its lock can be
        // toggled later by the gesture detector and dismissListener.
        CoordinatorLayout.LayoutParams layoutParams1 = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        appBarBehavior = new LockableAppBarBehavior();
        layoutParams1.setBehavior(appBarBehavior);
        // Blocks touch interception by parents before opening the skin dialog; returning false
        // leaves the long click unconsumed.
        appBarLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                appBarLayout.requestDisallowInterceptTouchEvent(true);
                HomePageView.this.activity.getPresenter().showSkinDialog(HomePageView.this.activity, dismissListener);
                return false;
            }
        });

        topSpace = rootView.findViewById(R.id.top_space);
        searchLayout = rootView.findViewById(R.id.home_search_layout);
        searchLayout.setOnLongClickListener(this);
        tracelessIcon = rootView.findViewById(R.id.main_icon_traceless);

        // Reflects no-trace mode only at construction; updateTracelessVisibility refreshes it
        // later.
        tracelessIcon.setVisibility(NoTraceMode.getInstance().isEnabled() ? View.VISIBLE : View.GONE);

        searchInput = rootView.findViewById(R.id.home_search);
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(HomePageView.this.activity);
            }
        });
        // Long clicks on the search layout, input, mic and search button all open the search
        // engine popup through onLongClick.
        searchInput.setOnLongClickListener(this);


        View mic = rootView.findViewById(R.id.home_page_mic);
        // The mic is shown and wired only when the LazyFlag feature is enabled, otherwise it is
        // removed from layout.
        if (LazyFlag.getInstance().isFeatureEnabled()) {
            mic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BrowserUtils2.startVoiceRecognition(HomePageView.this.activity, 205, null);
                }
            });
            mic.setOnLongClickListener(this);
            mic.setVisibility(View.VISIBLE);
        } else {
            mic.setVisibility(View.GONE);
        }

        (rootView.findViewById(R.id.home_page_search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(HomePageView.this.activity);
            }
        });
        (rootView.findViewById(R.id.home_page_search)).setOnLongClickListener(this);
        recyclerView = rootView.findViewById(R.id.home_page_recycler_view);
        adapter = new HomePageAdapter(this.activity);
        adapter.setListener(this);
        adapter.setSpans(1, 1);

        // Must run before setLayoutManager below, since it creates the layout manager on first
        // use.
        configureLayoutManager();
        recyclerView.setOnScrollTopListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Attaches an ItemTouchHelper whose callback wraps the adapter, so item touches act on the
        // adapter's data.
        new ItemTouchHelper(new ItemTouchCallback(adapter)).attachToRecyclerView(recyclerView);
        // Feeds touches to the gesture detector only when the view is a RecyclerView; the
        // detector's result decides whether the touch is consumed.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v instanceof RecyclerView) {
                    return gestureDetector.onTouchEvent(event);
                } else {
                    return false;
                }
            }
        });
        advBannerParent = rootView.findViewById(R.id.main_adv_banner_parent_layout);
        tracelessLayout = rootView.findViewById(R.id.home_page_traceless_mode_layout);
        tracelessLayout.setVisibility(NoTraceMode.getInstance().isEnabled() ? View.VISIBLE : View.GONE);
        // Depends on isLandscape set above and on appBarLayout and topSpace already being found.
        updateHeights();
        ThemeManager.getInstance().applyTo(rootView);
        updateSearchStyle();

        if (Logger.enabled) {
            Logger.log("WanKaiLog", "Homepage:" + (System.currentTimeMillis() - time));
        }
    }

    /**
     * Called from the background loader, so the adapter update is posted to the main thread;
     * loaded is set only if an adapter exists.
     */
    private void updateAdapterItems(final List<HomePageItem> items) {
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.setItems(items);
                    loaded = true;
                }
            }
        });
    }

    /**
     * Sets the app bar and top space heights from orientation-specific dimensions;
     * setExpanded(true) reopens the app bar after the height changes.
     */
    private void updateHeights() {
        ViewGroup.LayoutParams layoutParams1 = appBarLayout.getLayoutParams();
        layoutParams1.height = activity.getResources().getDimensionPixelSize(
                isLandscape ? R.dimen.home_page_logo_and_input_height_land : R.dimen.home_page_logo_and_input_height_port);
        appBarLayout.setLayoutParams(layoutParams1);
        appBarLayout.setExpanded(true);

        ViewGroup.LayoutParams layoutParams2 = topSpace.getLayoutParams();
        layoutParams2.height = activity.getResources().getDimensionPixelSize(
                isLandscape ? R.dimen.home_page_top_space_land : R.dimen.home_page_top_space_port);
        topSpace.setLayoutParams(layoutParams2);
    }

    /**
     * Looks up the holder at the last adapter position; when that item is off screen or the
     * adapter is empty no holder is found and nothing toggles.
     */
    private void refreshLastItem() {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(adapter.getItemCount() - 1);
        if (holder instanceof HomePageAdapter.AddViewHolder) {
            ((HomePageAdapter.AddViewHolder) holder).toggleVisibility();
        }
    }

    /**
     * Reuses the existing layout manager on later calls and only changes its span count, so the
     * recycler keeps the same manager after a configuration change.
     */
    private void configureLayoutManager() {
        int span = BrowserUtils2.isLargeScreen(activity) ? (DimensionUtils.isTablet(activity) ? WEST_RECYCLER_VIEW_SPAN_COUNT_LAND
                : WEST_RECYCLER_VIEW_SPAN_COUNT_PORT) : (DimensionUtils
                .isTablet(activity) ? NORMAL_RECYCLER_VIEW_SPAN_COUNT_LAND : NORMAL_RECYCLER_VIEW_SPAN_COUNT_PORT);
        if (layoutManager == null) {
            layoutManager = new CatchExceptionLayoutManager(activity, span);
        } else {
            layoutManager.setSpanCount(span);
        }
        // Every item takes exactly one cell, so rows fill with span-count items each.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
    }

    /**
     * Chooses one of four search backgrounds from light theme against night mode; text uses the
     * theme title color on light themes and a fixed ARGB value otherwise.
     */
    private void updateSearchStyle() {
        searchLayout.setBackgroundResource(
                ThemeManager.getInstance().getConfig().isLightTheme() ?
                        (ThemeManager.getInstance().loadNightMode() ? R.drawable.home_page_search_night_black_bg : R.drawable.home_page_search_day_black_bg)
                        :
                        (ThemeManager.getInstance().loadNightMode() ? R.drawable.home_page_search_night_white_bg : R.drawable.home_page_search_day_white_bg)

        );
        searchInput.setTextColor(ThemeManager.getInstance().getConfig().isLightTheme() ?
                ThemeManager.getInstance().getTitleColor() : -1711276033);
    }


    /**
     * Brings no-trace mode in line with the request before loading in the current tab; removing a
     * queued open first means rapid repeated calls within 100 ms load only the last URL.
     */
    public void openUrlDelayed(boolean noTrace, String url) {
        if (NoTraceMode.getInstance().isEnabled() != noTrace) {
            NoTraceMode.getInstance().setEnabled(noTrace);
        }
        WebViewManager.getInstance().setBackgroundMode(false);
        activity.getPresenter().onTabCountChanged(-1);

        Message message = handler.obtainMessage();
        message.what = WHAT_OPEN_URL_DELAYED;
        message.obj = url;
        handler.removeMessages(WHAT_OPEN_URL_DELAYED);
        handler.sendMessageDelayed(message, 100L);
    }

    /**
     * Unlike openUrlDelayed, no-trace mode is not switched here; the flag travels in arg1 as 1 or
     * 0 and is read back in the handler.
     */
    public void openInNewTab(boolean noTrace, String url) {
        ToastUtil.show(this.activity, R.string.new_tab_opened);
        WebViewManager.getInstance().setBackgroundMode(true);
        activity.getPresenter().onTabCountChanged(-1);
        Message message = handler.obtainMessage();
        message.what = WHAT_OPEN_URL_IN_NEW_TAB;
        message.obj = url;
        message.arg1 = noTrace ? 1 : 0;
        handler.removeMessages(WHAT_OPEN_URL_IN_NEW_TAB);
        handler.sendMessageDelayed(message, 100L);
    }


    /**
     * Opens every URL in the list only when it has entries, then clears the caller's list, so the
     * list passed in must be mutable and is consumed.
     */
    public void openAll(List<String> urls, boolean noTrace) {
        if (CollectionUtils.size(urls) > 0) {
            if (NoTraceMode.getInstance().isEnabled() != noTrace) {
                NoTraceMode.getInstance().setEnabled(noTrace);
            }
            for (String url : urls) {
                WebViewManager.getInstance().openUrl(url, true, noTrace);
            }
            urls.clear();
        }
    }

    public void setAdvVisibility(int visibility) {
        advBannerParent.setVisibility(visibility);
    }

    // Only while the home page is visible and the activity is in multi-window mode
    public void maybeShowAd() {
        if (visible && activity.isMultiWindowActive()) {
            AppManager.showAd(activity);
        }
    }

    /**
     * Queues an ad check after the delay, replacing any pending one; show uses 200 ms.
     */
    public void scheduleRefresh(long delay) {
        handler.removeMessages(WHAT_SHOW_AD);
        handler.sendEmptyMessageDelayed(WHAT_SHOW_AD, delay);
    }

    public static class HomePageHandler extends Handler {
        private final WeakReference<HomePageView> activityRef;

        HomePageHandler(HomePageView c) {
            activityRef = new WeakReference<>(c);
        }

        @Override
        public void handleMessage(Message msg) {
            // Returns quietly once the view has been collected, which drops messages queued before
            // then.
            HomePageView activity = this.activityRef.get();
            if (activity == null) return;
            if (msg.what == activity.WHAT_OPEN_URL_DELAYED) {
                if (msg.obj instanceof String) {
                    String url = (String) msg.obj;
                    // The load is wrapped in a Runnable handed to AppManager.runWithAd rather than
                    // run directly.
                    AppManager.runWithAd(activity.activity, true, new Runnable() {
                        @Override
                        public void run() {
                            WebViewManager.getInstance().loadUrl(url, false);
                        }
                    });

                }
            } else if (msg.what == activity.WHAT_OPEN_URL_IN_NEW_TAB) {
                if (msg.obj instanceof String) {
                    String url = (String) msg.obj;
                    // Only the Runnable's run is used here; it opens the tab on the UI thread and
                    // then clears pendingUrl.
                    activity.activity.runOnUiThread(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // arg1 of 1 means the tab opens in no-trace mode, as encoded by
                            // openInNewTab.
                            WebViewManager.getInstance().openInNewTab(url, msg.arg1 == 1);
                            activity.pendingUrl = "";
                        }
                    }));
                }
            } else if (msg.what == activity.WHAT_SHOW_AD) {
                activity.maybeShowAd();
            }
        }
    }

    @Override
    public boolean onItemLongClick(BaseViewHolder holder, int position) {
        // Only view type 3 gets the item menu, and its holder is cast to PageViewHolder; other
        // types return false so the long click is not consumed.
        if (adapter.getItemViewType(position) == 3) {
            BrowserUtils2.showHomeItemMenu(this, (HomePageAdapter.PageViewHolder) holder, position);
            return true;
        }
        return false;
    }

    @Override
    public void onSearchClick() {
        SearchActivity.start(activity);
    }

    @Override
    public void onItemClick(BaseViewHolder holder, int position) {
        // Type 3 loads the item's URL in the current tab, type 2 opens the app wall, type 4 starts
        // the more-items activity; other types are ignored.
        switch (adapter.getItemViewType(position)) {
            case 3:
                AppManager.runWithAd(activity, true, new Runnable() {
                    @Override
                    public void run() {
                        // The item is read by position when the Runnable runs, not at click time.
                        WebViewManager.getInstance().loadUrl(adapter.getItem(position).getUrl(), false);
                    }
                });
                break;
            case 2:
                AppWallManager.getInstance().open(activity);
                break;
            case 4:
                AppManager.runWithAd(activity, true, new Runnable() {
                    @Override
                    public void run() {
                        MoreHomePageItemsActivity.start(activity);
                    }
                });

                break;
        }
    }

    /**
     * Does nothing when already attached; otherwise clears the container, attaches the page,
     * starts the first item load once, and schedules an ad check.
     */
    public void show() {
        if (rootView.getParent() == null) {
            container.removeAllViews();

            container.addView(rootView);
            if (!loaded) {
                loaded = true;
                loadHomeItems();
            }
            scheduleRefresh(200L);
        }
    }

    /**
     * Cancels any queued ad check so none fires while the page is detached.
     */
    public void hide() {
        if (rootView.getParent() != null) {
            container.removeView(rootView);
            handler.removeMessages(WHAT_SHOW_AD);
            AppManager.setPaused(true);
        }
    }

    /**
     * Returns null only when no adapter exists; otherwise the adapter's own data list.
     */
    public List<HomePageItem> getItems() {
        if (this.adapter == null) {
            return null;
        }
        return this.adapter.getData();
    }

    /**
     * The drawing cache bitmap is copied because destroyDrawingCache below releases it; returns
     * null when the cache is missing or recycled.
     */
    public Bitmap captureBitmap() {
        coordinatorLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = coordinatorLayout.getDrawingCache();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(bitmap);
        } else {
            bitmap = null;
        }
        coordinatorLayout.setDrawingCacheEnabled(false);
        coordinatorLayout.destroyDrawingCache();
        return bitmap;
    }

    /**
     * On phones the popup height fills the space below the search layout minus 116 dp: for a 2000
     * px screen, layout top at 300 px, height 150 px and density 3, that is 2000 − 300 − 150 − 348
     * = 1202 px. Tablets use the plain show.
     */
    @Override
    public boolean onLongClick(View v) {
        SearchEnginePopup popup = new SearchEnginePopup(activity);
        if (searchLayout != null && !DimensionUtils.isTablet(activity)) {
            int[] location = new int[2];
            searchLayout.getLocationOnScreen(location);
            popup.showWithHeight(v, DimensionUtils
                            .getScreenHeight(activity) - location[1] - searchLayout.getHeight() - DensityUtils
                            .dp2px(activity, 116.0F),
                    0, 0);
        } else {
            popup.show(v, 0, 0);
        }
        return true;
    }

    /**
     * Loads the home page config before reading the stored pages, both on the background executor;
     * the adapter update is posted back to the main thread.
     */
    public void loadHomeItems() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HomePageConfig.getInstance().load();
                updateAdapterItems(BrowserDatabase.getInstance().getHomePages());
            }
        });
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Persists the new icon to the database before updating the adapter.
     */
    public void setCurrentItemIcon(String iconPath) {
        if (pendingItem == null) {
            return;
        }
        pendingItem.setImageUrl(iconPath);
        BrowserDatabase.getInstance().updateHomePage(pendingItem);
        adapter.updateItem(pendingItem);
        pendingItem = null;
    }

    public void updateTracelessVisibility() {
        tracelessIcon.setVisibility(NoTraceMode.getInstance().isEnabled() ? View.VISIBLE : View.GONE);
        tracelessLayout.setVisibility(NoTraceMode.getInstance().isEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * Recomputes the column count, then the heights, from the new orientation.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        this.isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        configureLayoutManager();
        updateHeights();
    }

    public void onPause() {
    }

    public void onStop() {
        this.visible = false;
    }

    public void onResume() {
        this.visible = true;
        maybeShowAd();
    }

    /**
     * Reapplies the theme to the whole view tree, then the search colors, then redraws all items.
     */
    public void onThemeChanged() {
        ThemeManager.getInstance().applyTo(rootView);
        updateSearchStyle();
        refresh();
    }

    /** The items last handed to {@link #setItems}. */
    public final List<HomePageItem> items = new ArrayList<>();

    /**
     * Shows these items. With replace the list already holds the new order, so the view's own
     * list is not copied again.
     */
    public void setItems(List<HomePageItem> newItems, boolean replace) {
        if (!replace) {
            items.clear();
            items.addAll(newItems);
        }
        adapter.setItems(items);
        // Marks the page loaded so a later show does not load from the database over these items.
        loaded = true;
    }

    /** Adds the item (add) or redraws it. */
    public void updateItem(boolean add, HomePageItem item) {
        // Keeps the items list and the adapter in step in both branches.
        if (add) {
            items.add(item);
            adapter.addItem(item);
        } else {
            adapter.updateItem(item);
        }
    }

    /** Removes the item from the page. */
    public void removeItem(boolean animate, HomePageItem item) {
        // List.remove drops the first element equal to item; the animate flag does not change what
        // happens.
        items.remove(item);
        adapter.removeItem(item);
    }

    /**
     * Goes through the delayed current-tab path; unlike the new-tab path, pendingUrl is left as it
     * is here.
     */
    public void openPendingUrl(boolean isNoTrace) {
        if (!TextUtils.isEmpty(pendingUrl)) {
            openUrlDelayed(isNoTrace, pendingUrl);
        }
    }
}
