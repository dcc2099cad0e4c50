/*
 * Child tab list at pager position 0 for ordinary tabs, those whose isTraceless is false. It fills
 * the shared tabModel's full and display lists from WebViewManager in showHomePage or from
 * tabController in syncTabs, shows them in the deck view, and uses the parent TabManagerFragment's
 * search state to decide whether its empty view appears. Showing the overview asks the parent to
 * close the manager.
 */
package app.bookmark.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import app.search.WebViewManager;
import app.utils.CollectionUtils;
import app.webview.NoTraceMode;

import base.TabListFragment;

import com.prisario.stackview.views.DeckChildView;

import org.easyweb.browser.R;

import tab.BrowserTab;

public class TabTrackFragment extends TabListFragment {

    private View emptyView;

    @Override
    public void closeTabView() {
        // Turns private mode off; the private list's version turns it on.
        NoTraceMode.getInstance().setEnabled(false);
    }

    @Override
    public void showHomePage() {
        tabModel.getTabs().clear();
        tabModel.getDisplayTabs().clear();
        // Both lists are rebuilt from scratch in WebViewManager index order, so the display list
        // starts out the same as the full list.
        for (int i = 0; i < WebViewManager.getInstance().getTabCount(); i++) {
            BrowserTab tab = WebViewManager.getInstance().getTab(i);
            if (!tab.isTraceless()) {
                tabModel.getTabs().add(tab);
                tabModel.getDisplayTabs().add(tab);
            }
        }
    }

    @Override
    public void setupTabViews() {
        // Nothing happens until both views exist; then viewMode is set to 1, the deck is shown and
        // the recycler view hidden.
        if (deckView != null && tabsRecyclerView != null) {
            viewMode = 1;
            tabsRecyclerView.setVisibility(View.GONE);
            deckView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTabsChanged() {

    }

    @Override
    public boolean checkEmptyState() {
        // The empty view appears only for an empty result while searching (non-empty search text
        // or search field open); an empty list outside search shows no view, and
        // updateToolbarVisibility hides the toolbar instead. The returned value comes from the
        // base class.
        TabManagerFragment fragment = (TabManagerFragment) getParentFragment();
        if (emptyView != null) {
            if (getTabCount() == 0) {
                if (fragment != null
                        && (!TextUtils.isEmpty(fragment.getSearchText()) || fragment.isSearchMode())) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
        if (fragment != null) {
            fragment.updateToolbarVisibility();
        }
        return super.checkEmptyState();
    }

    @Override
    public void setOverviewShown(boolean shown) {
        TabManagerFragment fragment = (TabManagerFragment) getParentFragment();
        if (fragment != null) {
            // Passes the flag straight to the parent's closeManager.
            fragment.closeManager(shown);
        }
    }

    public void refreshDeck() {
        if (tabController != null && deckView != null) {
            // With no pending normal tab, the last display tab is used: with 3 display tabs, index
            // 2. With no display tabs and none pending, nothing is selected.
            if (tabController.getPendingNormalTab() == null && !CollectionUtils.isEmpty(tabModel.getDisplayTabs())) {
                tabController.setPendingNormalTab(tabModel.getDisplayTabs().get(tabModel.getDisplayTabs().size() - 1));
            }
            if (tabController.getPendingNormalTab() != null) {
                tabController.selectExistingTab(tabController.getPendingNormalTab());
                // If the deck has no view for the pending tab, bindTaskView receives null.
                DeckChildView<BrowserTab> lastView = (DeckChildView) deckView.getTaskViewMap().get(tabController.getPendingNormalTab());
                bindTaskView(tabController.getCurrentTab(), lastView);
            }
        }
    }

    public void syncTabs() {
        if (deckView == null) {
            return;
        }
        // batchUpdating stays true while the lists are rebuilt and refreshTasks runs, and is reset
        // afterwards; null and traceless tabs are skipped.
        deckView.batchUpdating = true;
        tabModel.getTabs().clear();
        tabModel.getDisplayTabs().clear();
        for (int i = 0; i < tabController.getTabCount(); i++) {
            BrowserTab tab = tabController.getTabAt(i);
            if (tab != null && !tab.isTraceless()) {
                tabModel.getTabs().add(tab);
                tabModel.getDisplayTabs().add(tab);
            }
        }
        deckView.refreshTasks();
        deckView.batchUpdating = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_track;
    }

    @Override
    protected void onViewInflated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        super.onViewInflated(rootView, inflater, savedInstanceState);
        // Set after the super call so it replaces whatever the base class set.
        allowEmptyTab = false;
        loadThumbnails();
        emptyView = rootView.findViewById(R.id.find_empty_view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 设置搜索内容
        TabManagerFragment managerFragment = (TabManagerFragment) getParentFragment();
        // Applies the parent's current filter when one exists; otherwise only the empty state and
        // toolbar are updated.
        if (managerFragment != null && !TextUtils.isEmpty(managerFragment.getSearchText())) {
            loadTabs(managerFragment.getSearchText());
        } else {
            checkEmptyState();
        }
    }
}
