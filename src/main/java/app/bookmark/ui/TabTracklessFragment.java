/*
 * Child tab list at pager position 1 for private tabs, those whose isTraceless is true. It mirrors
 * the tracked list but keeps two empty views, one for a list with no tabs and one for a search
 * with no results, and its syncTabs selects the pending traceless tab instead of rebuilding the
 * lists; refreshDeck has no body.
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

public class TabTracklessFragment extends TabListFragment {

    private View emptyView;
    private View findEmptyView;

    @Override
    public void closeTabView() {
        // Turns private mode on, the reverse of the tracked list.
        NoTraceMode.getInstance().setEnabled(true);
    }

    @Override
    public void showHomePage() {
        tabModel.getTabs().clear();
        tabModel.getDisplayTabs().clear();
        // Rebuilds both lists from scratch with only traceless tabs, in WebViewManager index
        // order.
        for (int i = 0; i < WebViewManager.getInstance().getTabCount(); i++) {
            BrowserTab tab = WebViewManager.getInstance().getTab(i);
            if (tab.isTraceless()) {
                tabModel.getTabs().add(tab);
                tabModel.getDisplayTabs().add(tab);
            }
        }
    }

    @Override
    public void setupTabViews() {
        // Puts the list into deck mode (viewMode 1) only once both views exist.
        if (deckView != null && tabsRecyclerView != null) {
            viewMode = 1;
            tabsRecyclerView.setVisibility(View.GONE);
            deckView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTabsChanged() {

    }

    public void refreshDeck() {
    }

    public void syncTabs() {
        // Unlike the tracked version, the lists are not rebuilt: with no pending traceless tab the
        // last display tab is used (3 tabs gives index 2), then it is selected and bound to its
        // deck view, which may be null.
        if (tabController != null && deckView != null) {
            if (tabController.getPendingTracelessTab() == null && !CollectionUtils.isEmpty(tabModel.getDisplayTabs())) {
                tabController.setPendingTracelessTab(tabModel.getDisplayTabs().get(tabModel.getDisplayTabs().size() - 1));
            }
            if (tabController.getPendingTracelessTab() != null) {
                tabController.selectExistingTab(tabController.getPendingTracelessTab());
                DeckChildView<BrowserTab> lastview = (DeckChildView) deckView.getTaskViewMap().get(tabController.getPendingTracelessTab());
                bindTaskView(tabController.getCurrentTab(), lastview);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_trackless;
    }

    @Override
    protected void onViewInflated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        super.onViewInflated(rootView, inflater, savedInstanceState);
        // Overrides the base value after super, as the tracked list does.
        allowEmptyTab = false;
        loadThumbnails();
        emptyView = rootView.findViewById(R.id.empty_view);
        findEmptyView = rootView.findViewById(R.id.find_empty_view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 设置搜索内容
        TabManagerFragment managerFragment = (TabManagerFragment) getParentFragment();
        if (managerFragment != null && !TextUtils.isEmpty(managerFragment.getSearchText())) {
            // Reapplies the parent's filter, otherwise only checks the empty state.
            loadTabs(managerFragment.getSearchText());
        } else {
            checkEmptyState();
        }
    }

    @Override
    public boolean checkEmptyState() {
        TabManagerFragment fragment = (TabManagerFragment) getParentFragment();
        // Both views must exist. With no tabs, a search (text or open field) shows findEmptyView
        // and otherwise emptyView is shown; any tabs hide both. The toolbar is updated and the
        // base result returned either way.
        if (emptyView != null && findEmptyView != null) {
            if (getTabCount() == 0) {
                if (fragment != null
                        && (!TextUtils.isEmpty(fragment.getSearchText()) || fragment.isSearchMode())) {
                    emptyView.setVisibility(View.GONE);
                    findEmptyView.setVisibility(View.VISIBLE);
                } else {
                    findEmptyView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                emptyView.setVisibility(View.GONE);
                findEmptyView.setVisibility(View.GONE);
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
            // Forwards the flag to the parent's closeManager, which ends the screen.
            fragment.closeManager(shown);
        }
    }
}
