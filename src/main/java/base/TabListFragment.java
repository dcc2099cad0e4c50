/*
 * Shows the browser's open tabs in one of three layouts, a vertical list, a stacked card deck or a
 * two-column grid, chosen from the "key_tab_view_as" preference. onViewInflated gets the tab
 * controller and state listener from WebViewManager, finds the deck and recycler views, then calls
 * setupTabViews to pick the layout. loadTabs fills the shared tabModel list from a search filter
 * and notifies whichever view is active. Closing a tab from the deck callback or from an adapter
 * click goes through removeTab, then selects a neighbouring tab if the closed one was current, and
 * calls onTabsChanged. Subclasses supply the home page, overview and close behaviour through the
 * abstract hooks.
 */
package base;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.TabListAdapter;
import app.browser2.AppPreferences;
import app.browser2.BrowserHelper;
import app.browser2.BrowserUtils2;
import app.search.TabSearchFilter;
import app.search.TabStateListener;
import app.search.WebViewManager;
import app.utils.CollectionUtils;
import app.utils.DensityUtils;
import app.utils.MainThreadHandler;
import app.webview.NoTraceMode;
import browser.holder.HomeShortcutHolder;
import decoration.GridSpacingDecoration;
import model.TabModel;
import listener.RecyclerItemListener;
import theme.ThemeManager;
import thumbnail.ThumbnailCache;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.WebTabController;
import com.prisario.stackview.views.DeckChildView;
import com.prisario.stackview.views.DeckView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.easyweb.browser.R;

import tab.BrowserTab;

public abstract class TabListFragment extends BaseFragment implements RecyclerItemListener {
    /**
     * The adapter is built on tabModel.getTabs() and the deck callback returns that same list, so
     * loadTabs clears and refills it in place and both views see the change without being rebuilt.
     */
    protected final TabModel tabModel = new TabModel();
    protected WebTabController tabController;
    protected TabListAdapter tabAdapter;
    protected TabStateListener webPool;
    protected DeckView<BrowserTab> deckView;
    protected RecyclerView tabsRecyclerView;
    protected final ArrayList<CustomWebView> webViews = new ArrayList<>();
    /**
     * Set by refreshView, and by loadThumbnails when there are no tabs; while true, bindView also
     * pushes the cached thumbnail and search hint into each card it binds.
     */
    protected boolean needsRefresh = false;
    // 0 = list, 1 = stacked deck, 2 = grid
    protected int viewMode = 0;
    /**
     * When true and no pending tabs remain, removeTab passes the incognito-match flag to closeTab
     * and leaves the overview; when false, every close passes false and the overview stays.
     */
    public boolean allowEmptyTab = true;
    /**
     * Links the deck to tabModel and to tab selection and closing; loadThumbnails installs it on
     * the deck.
     */
    protected final DeckView.Callback<BrowserTab> taskViewCallback = new DeckView.Callback<BrowserTab>() {

        @Override
        public void bindView(WeakReference<DeckChildView<BrowserTab>> taskView, BrowserTab browserTab) {
            bindTaskView(browserTab, taskView.get());
            if (needsRefresh) {
                Bitmap thumbnail = ThumbnailCache.getInstance().getCachedThumbnail(webPool, browserTab);
                taskView.get().updateThumbnail(browserTab, thumbnail, BrowserHelper.getSearchHint(browserTab));
            }
        }

        @Override
        public void unbindView(DeckChildView<BrowserTab> taskView, BrowserTab tab) {
        }

        @Override
        public void onItemSelected(BrowserTab browserTab) {
            closeTabView();
            tabController.selectExistingTab(browserTab);
            setOverviewShown(true);
        }

        @Override
        public ArrayList<BrowserTab> getData() {
            return tabModel.getTabs();
        }

        // Picks the tab that takes the removed slot. With three tabs and the current one dismissed
        // at index 2, the list shrinks to two, index equals the size, so index 1 is selected;
        // dismissing index 0 selects the new index 0, the former second tab.
        @Override
        public void onItemDismissed(BrowserTab tab, int index) {
            BrowserTab currentTab = tabController.getCurrentTab();
            if (tab != null) {
                removeTab(tab);
            }

            deckView.notifyDataSetChanged();

            // When no tabs remain, reselection, card rebinding and onTabsChanged are skipped;
            // removeTab has already handled the empty case.
            if (CollectionUtils.size(tabModel.getTabs()) == 0) {
                return;
            }

            if (tab.equals(currentTab)) {
                if (index == tabModel.getTabs().size()) {
                    tabController.selectExistingTab(tabModel.getTabs().get(index - 1));
                } else {
                    tabController.selectExistingTab(tabModel.getTabs().get(index));
                }
            }

            // Rebinds the newly current tab's card so its header takes the selected colour.
            DeckChildView<BrowserTab> view = getTaskView();
            if (view != null) {
                bindTaskView(tabController.getCurrentTab(), view);
            }

            onTabsChanged();
        }

        @Override
        public void onDeckEmpty() {
        }
    };
    private TabSearchFilter tabDataLoader;
    protected float cornerRadius;
    private GridSpacingDecoration gridDecoration;
    /**
     * Re-measures and re-lays out the current tab's card to the deck's full size whenever its
     * width differs from the deck's.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            View taskView = getTaskView();
            if (taskView != null && taskView.getWidth() != deckView.getWidth()) {
                taskView.measure(deckView.getWidth(), deckView.getHeight());
                taskView.layout(0, 0, deckView.getWidth(), deckView.getHeight());
            }
        }
    };

    /**
     * Takes the tab out of the model first, so the later size checks already count it as gone.
     */
    private void removeTab(BrowserTab tab) {
        tabModel.removeTab(tab);
        if (CollectionUtils.size(tabModel.getPendingTabs()) == 0 && allowEmptyTab) {
            // The second argument is true only when the tab's incognito state matches whether
            // NoTraceMode is on.
            tabController.closeTab(tab, tab.isIncognito() == NoTraceMode.getInstance().isEnabled());
            setOverviewShown(false);
        } else {
            tabController.closeTab(tab, false);
            if (CollectionUtils.size(tabModel.getTabs()) == 0) {
                checkEmptyState();
            }
        }
    }

    /**
     * Page 0 gets the list-row layout; every other value, the grid included, gets the card layout.
     */
    public int getItemLayout(int page) {
        if (page == 0) {
            return R.layout.item_list_tab;
        }
        return R.layout.item_normal_tab;
    }

    public TabModel getTabList() {
        return tabModel;
    }

    public int getTabCount() {
        return CollectionUtils.size(tabModel.getTabs());
    }

    /**
     * Returns false as soon as any listed tab's card is partly transparent; tabs without a card
     * are skipped, so an empty list or empty map returns true.
     */
    public boolean areAllTabsVisible() {
        HashMap<BrowserTab, DeckChildView<BrowserTab>> taskViewMap = deckView.getTaskViewMap();
        for (BrowserTab browserTab : tabModel.getTabs()) {
            DeckChildView<BrowserTab> view = taskViewMap.get(browserTab);
            if (view != null && view.getAlpha() != 1.0f) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requests one thumbnail per tab, passing true as the last argument only for the final index;
     * with no tabs nothing is requested and needsRefresh is set instead.
     */
    public void loadThumbnails() {
        needsRefresh = false;
        deckView.setCallback(taskViewCallback);
        if (CollectionUtils.size(tabModel.getTabs()) == 0) {
            needsRefresh = true;
        } else {
            for (int i = 0; i < tabModel.getTabs().size(); i++) {
                ThumbnailCache.getInstance().loadThumbnail(this, tabModel.getTabs().get(i), i == tabModel.getTabs().size() - 1);
            }
        }
    }

    /**
     * Both arguments must be non-null or nothing happens. An empty title falls back to the new-tab
     * title, and the header uses the theme's default colour for the current tab and the tertiary
     * text colour for all others.
     */
    public void bindTaskView(BrowserTab tab, DeckChildView<BrowserTab> view) {
        if (tab != null && view != null) {
            String title = tab.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = HomeShortcutHolder.getNewTabTitle();
            }
            int tertiaryColor = ThemeManager.getInstance().getTertiaryTextColor();
            view.bindHeader(tab, null, title, tab.equals(tabController.getCurrentTab()) ? activity.getResources().getColor(R.color.theme_color_default) : tertiaryColor);
            // Clips the card's first child to rounded corners of cornerRadius (5 dp, set in
            // onViewInflated).
            view.getChildAt(0).setOutlineProvider(new ViewOutlineProvider() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline) {
                    // The rectangle is read from the view's size each time the outline is queried,
                    // so it follows resizes.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                }
            });
            view.getChildAt(0).setClipToOutline(true);
        }
    }

    /**
     * List and grid rebind every row; the deck only updates thumbnails on cards it already holds
     * and does nothing when its map is null or empty.
     */
    public void refreshView() {
        needsRefresh = true;
        if (viewMode == 0) {
            tabAdapter.notifyDataSetChanged();
        } else if (viewMode == 1) {
            HashMap<BrowserTab, DeckChildView<BrowserTab>> taskViewMap = deckView.getTaskViewMap();
            if (taskViewMap != null && taskViewMap.size() != 0) {
                for (BrowserTab browserTab : tabModel.getTabs()) {
                    DeckChildView<BrowserTab> view = taskViewMap.get(browserTab);
                    if (view != null) {
                        view.updateThumbnail(browserTab, ThumbnailCache.getInstance().getCachedThumbnail(webPool, browserTab), BrowserHelper.getSearchHint(browserTab));
                    }
                }
            }
        } else if (viewMode == 2) {
            tabAdapter.notifyDataSetChanged();
        }
        // Scrolling is delayed by 100 ms so it runs after the notified views have had a chance to
        // lay out.
        MainThreadHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToSelected();
            }
        }, 100L);
    }

    /**
     * Any viewMode other than 0, 1 or 2 leaves the position unchanged.
     */
    public void scrollToSelected() {
        if (viewMode == 0) {
            tabsRecyclerView.scrollToPosition(getCurrentIndex());
        } else if (viewMode == 1) {
            deckView.scrollToChild(getCurrentIndex());
        } else {
            if (viewMode == 2) {
                tabsRecyclerView.scrollToPosition(getCurrentIndex());
            }
        }
    }

    /**
     * A null search result leaves the current list untouched and only checks the empty state.
     */
    public void loadTabs(String keyword) {
        ArrayList<BrowserTab> tabs = tabDataLoader.search(keyword);
        if (tabs == null) {
            checkEmptyState();
            return;
        }
        int size = tabs.size();
        tabModel.getTabs().clear();
        tabModel.getTabs().addAll(tabs);
        if (viewMode == 0) {
            tabAdapter.notifyDataSetChanged();
        } else if (viewMode == 1) {
            if (size == 0) {
                // INVISIBLE keeps the deck's space in the layout, unlike the GONE used by
                // setupTabViews.
                deckView.setVisibility(View.INVISIBLE);
            } else {
                deckView.setVisibility(View.VISIBLE);
                deckView.notifyDataSetChanged();
            }
        } else if (viewMode == 2) {
            tabAdapter.notifyDataSetChanged();
        }
        checkEmptyState();
    }

    public abstract void showHomePage();

    public abstract void onTabsChanged();

    public abstract void setOverviewShown(boolean overview);

    public abstract void closeTabView();

    /**
     * Does nothing until both views exist. The preference defaults to 1, the deck. The adapter is
     * recreated on each list or grid call, always wrapping the same tabModel list, while the deck
     * branch builds no adapter.
     */
    public void setupTabViews() {
        if (deckView != null && tabsRecyclerView != null) {
            viewMode = AppPreferences.getInstance().getInt("key_tab_view_as", 1);
            if (viewMode == 0 || viewMode == 2) {
                tabsRecyclerView.setVisibility(View.VISIBLE);
                deckView.setVisibility(View.GONE);
                tabsRecyclerView.removeAllViews();
                int itemDecorationCount = tabsRecyclerView.getItemDecorationCount();
                for (int i = 0; i < itemDecorationCount; i = i + 1) {
                    tabsRecyclerView.removeItemDecorationAt(i);
                }
                if (viewMode == 2) {
                    if (gridDecoration == null) {
                        // Created once and reused, so repeated calls do not stack spacing: two
                        // columns with 16 dp gaps, matching the two-column GridLayoutManager.
                        gridDecoration = new GridSpacingDecoration(2, DensityUtils.dp2px(activity, 16.0f));
                    }
                    tabsRecyclerView.addItemDecoration(gridDecoration);
                    tabsRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                } else {
                    tabsRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                }
                tabAdapter = new TabListAdapter(tabModel.getTabs(), activity, tabController) {
                    @Override
                    public int getItemLayout(int page) {
                        return TabListFragment.this.getItemLayout(page);
                    }
                };
                // Passes the view mode number itself, 0 or 2, to the adapter.
                tabAdapter.setSelectedPosition(viewMode);
                tabAdapter.setListener(this);
                tabsRecyclerView.setAdapter(tabAdapter);
            } else if (viewMode == 1) {
                tabsRecyclerView.setVisibility(View.GONE);
                deckView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Taps during a running item animation are ignored so positions from a half-finished removal
     * are not used.
     */
    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        if (tabsRecyclerView.getItemAnimator() != null && tabsRecyclerView.getItemAnimator().isRunning()) {
            return;
        }
        // Any tap outside the remove button opens that tab instead of closing it.
        if (view.getId() != R.id.item_remove) {
            closeTabView();
            setOverviewShown(true);
            tabController.selectExistingTab(tabModel.getTabs().get(position));
            return;
        }
        BrowserTab currentTab = tabController.getCurrentTab();
        BrowserTab browserTab = tabModel.getTabs().get(position);
        removeTab(browserTab);
        boolean isEmpty = true;
        if (CollectionUtils.size(tabModel.getTabs()) == 0) {
        } else {
            isEmpty = false;
        }
        // Only when the grid has just become empty is the item marked changed rather than removed.
        if (!isEmpty || viewMode != 2) {
            tabAdapter.notifyItemRemoved(position);
        } else {
            tabAdapter.notifyItemChanged(position);
        }
        if (isEmpty) {
            return;
        }
        // A new tab is selected only when the closed tab was the current one and rows remain.
        if (!browserTab.equals(currentTab) || tabAdapter.getItemCount() <= 0) {
            onTabsChanged();
            return;
        }
        // With three rows and the last, at position 2, removed, itemCount becomes 2 and equals the
        // position, so position 1 is selected; removing position 0 selects the new position 0.
        if (position == tabAdapter.getItemCount()) {
            tabController.selectExistingTab(tabModel.getTabs().get(position - 1));
            tabAdapter.notifyItemChanged(position - 1);
        } else {
            tabController.selectExistingTab(tabModel.getTabs().get(position));
            tabAdapter.notifyItemChanged(position);
        }
        onTabsChanged();
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int position) {
        return false;
    }

    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder holder, View view, int position, MotionEvent motionEvent) {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab;
    }

    @Override
    public void onDestroy() {
        if (deckView != null) {
            deckView.removeOnLayoutChangeListener(layoutChangeListener);
        }
        super.onDestroy();

    }

    /**
     * Fails with a NullPointerException when WebViewManager has no delegate or listener, or when
     * either view id is missing from the layout. cornerRadius and night mode are set before
     * setupTabViews and before any card is bound.
     */
    @Override
    protected void onViewInflated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        tabController = WebViewManager.getInstance().getDelegate();
        webPool = WebViewManager.getInstance().getListener();
        if (tabController == null || webPool == null) {
            throw null;
        }
        showHomePage();
        deckView = view.findViewById(R.id.deck_view);
        tabsRecyclerView = view.findViewById(R.id.tabs_recycler_view);
        if (deckView == null || tabsRecyclerView == null) {
            throw null;
        }
        cornerRadius = BrowserUtils2.dpToPx(activity, 5.0f);
        deckView.nightMode = ThemeManager.getInstance().loadNightMode();

        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        // A 100 ms change animation keeps the notifyItemChanged calls after a removal short.
        defaultItemAnimator.setChangeDuration(100);
        tabsRecyclerView.setItemAnimator(defaultItemAnimator);

        setupTabViews();

        // Created once per fragment instance and kept if the view is inflated again.
        if (tabDataLoader == null) {
            tabDataLoader = new TabSearchFilter(this, activity);
        }
    }

    /**
     * Extends the theme pass with a full rebind of the deck and, when one exists, the adapter;
     * tabAdapter stays null if only the deck layout was ever set up.
     */
    @Override
    public void refreshData() {
        super.refreshData();
        deckView.notifyDataSetChanged();
        if (tabAdapter != null)
            tabAdapter.notifyDataSetChanged();
    }

    /**
     * Emptiness is judged on pending tabs, not the visible list, so a search with no matches does
     * not call showHomePage while pending tabs remain.
     */
    public boolean checkEmptyState() {
        boolean isEmpty = CollectionUtils.size(tabModel.getPendingTabs()) == 0;
        if (isEmpty) {
            showHomePage();
        }
        return isEmpty;
    }

    /**
     * Returns null when the deck has no card for the current tab.
     */
    public DeckChildView<BrowserTab> getTaskView() {
        return deckView.getTaskViewMap().get(tabController.getCurrentTab());
    }

    /**
     * Matches by identity; when the current tab is not in the list, the last index is returned,
     * which is -1 for an empty list.
     */
    public int getCurrentIndex() {
        for (int i = 0; i < tabModel.getTabs().size(); i++) {
            if (tabModel.getTabs().get(i) == tabController.getCurrentTab()) {
                return i;
            }
        }
        return tabModel.getTabs().size() - 1;
    }
}
