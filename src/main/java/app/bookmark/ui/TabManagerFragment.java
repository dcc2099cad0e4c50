/*
 * Runs the tab manager screen: a non-swipeable pager with two child tab lists, ordinary tabs at
 * position 0 and private (traceless) tabs at position 1, under a toolbar whose flipper switches
 * between a button row (child 0) and a search field (child 1). Private mode is read from
 * NoTraceMode when the view is inflated and flipped by the private button; refreshTabs then picks
 * the pager page and refreshData the colour scheme. Text typed into the search field is kept in
 * searchText and pushed to the current child list, and the children read it back through
 * getSearchText and isSearchMode. The done, close-all and add buttons leave through closeManager,
 * which saves WebViewManager state and finishes the host activity, while TabHandler runs delayed
 * closes and rebuilds the pager after a night-mode change.
 */
package app.bookmark.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.adapter.TabPagerAdapter;
import app.browser2.BrowserUtils2;
import app.search.WebViewManager;
import app.utils.DimensionUtils;
import app.utils.KeyboardUtils;
import app.utils.MainThreadHandler;
import app.webview.NoTraceMode;

import base.BaseFragment;
import base.TabListFragment;

import com.prisario.browser.activity.TabManagerActivity;
import com.prisario.browser.view.CustomViewPager;

import dialog.ConfirmDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.easyweb.browser.R;

import theme.ThemeManager;

import thumbnail.ThumbnailCache;

public class TabManagerFragment extends BaseFragment implements View.OnClickListener, Toolbar.OnMenuItemClickListener,
        TextView.OnEditorActionListener {

    /**
     * 关闭所有标签页
     */
    private TextView closeAllView;

    /**
     * 标题栏
     */
    private Toolbar toolbar;

    /**
     * 标题栏切换视图（搜索框或者其他）
     */
    private ViewFlipper flipper;

    /**
     * 搜索输入框
     */
    private AppCompatEditText searchInput;

    /**
     * Clear button inside the search field; the text watcher hides it while the text is empty and
     * shows it otherwise.
     */
    private ImageView searchClear;

    /**
     * viewpager
     */
    private CustomViewPager pager;


    /**
     * 启动无痕模式
     */
    private TextView privateButton;

    /**
     * 添加标签页
     */
    private AppCompatImageView addButton;

    /**
     * 完成按钮
     */
    private TextView doneButton;

    /**
     * Shown only while the flipper displays the button row; see updateBottomBar.
     */
    private View bottomBar;

    /**
     * Last confirm dialog opened by close-all, kept so closeManager can dismiss it if it is still
     * showing.
     */
    private ConfirmDialog dialog;

    /**
     * Pending DO_DELAY messages are removed before most user actions so a queued auto-close cannot
     * fire after the user has chosen something else.
     */
    private final TabHandler handler = new TabHandler(this);

    /**
     * Backing list for the pager adapter; index 0 must hold the tracked list and index 1 the
     * private list, because getFragment(0) and getFragment(1) are cast to those types.
     */
    private ArrayList<Fragment> fragments;
    private TabPagerAdapter pagerAdapter;

    private ImageView searchButton;
    private ImageView searchCloseButton;
    /**
     * Local copy of the NoTraceMode state; it decides which pager page refreshTabs selects and
     * which colours refreshData applies.
     */
    private boolean privateMode;

    /**
     * Null until the first edit, then the latest input text; child lists read it when their views
     * are created so a new page starts with the same filter.
     */
    private String searchText;

    /**
     * System night mode as seen at attach time, the baseline that onConfigurationChanged compares
     * against.
     */
    protected boolean nightMode;

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every change, including setText("") from the clear button, so clearing also
            // hides the clear button and reloads the list with an empty filter.
            searchText = s.toString();
            if (TextUtils.isEmpty(searchText)) {
                searchClear.setVisibility(View.GONE);
            } else {
                searchClear.setVisibility(View.VISIBLE);
            }
            // Only the current page is filtered; the other page picks the text up through
            // getSearchText when its view is next created.
            TabListFragment tabListFragment = (TabListFragment) getFragment(pager.getCurrentItem());
            if (tabListFragment != null) {
                tabListFragment.loadTabs(searchText);
            }
        }
    };


    /**
     * Returns at once if the search field is already shown, so a repeated tap does not reload the
     * list or post the keyboard again.
     */
    private void switchToSearch() {
        if (flipper.getDisplayedChild() == 1) {
            return;
        }
        flipper.setDisplayedChild(1);
        updateBottomBar();
        TabListFragment fragment = (TabListFragment) getFragment(pager.getCurrentItem());
        if (fragment != null) {
            // Reapplies text typed during an earlier search; with no text the list is left as it
            // is.
            if (!TextUtils.isEmpty(searchText)) {
                fragment.loadTabs(searchText);
            }
            // The keyboard is posted 200 ms later on the main-thread handler rather than shown
            // directly, and only when the current child list exists.
            MainThreadHandler.getInstance().postDelayed(this::showKeyboard, 200);
        }
    }

    private void showKeyboard() {
        KeyboardUtils.showKeyboard(searchInput, activity);
    }

    /**
     * Static so any view can share it; private mode wins over the night theme, which wins over the
     * light default.
     */
    public static void applyBackgroundColor(View view) {
        if (NoTraceMode.getInstance().isEnabled()) {
            view.setBackgroundColor(0xFF27253B);
        } else if (ThemeManager.getInstance().loadNightMode()) {
            view.setBackgroundColor(0xFF242527);
        } else {
            view.setBackgroundColor(0xFFF4F6F7);
        }
    }

    /**
     * INVISIBLE rather than GONE, so the bar keeps its layout space while search is open.
     */
    private void updateBottomBar() {
        if (flipper.getDisplayedChild() == 0) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_manager;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Taken from the activity's current configuration and compared later in
        // onConfigurationChanged.
        nightMode = DimensionUtils.isNightMode(activity.getResources().getConfiguration());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_all) { // 关闭所有标签页
            ConfirmDialog.DialogBuilder builder = BrowserUtils2.newDialogBuilder(activity);
            builder.title = activity.getString(R.string.close_tab);
            builder.message = activity.getString(R.string.close_all_tabs);
            builder.negativeText = activity.getString(R.string.cancel);
            builder.positiveText = activity.getString(R.string.confirm);
            // The list is reloaded and the manager closed only while the fragment still has a
            // context; the dialog is dismissed either way.
            builder.positiveListener = (dialog, which) -> {
                if (getContext() != null) {
                    WebViewManager.getInstance().reload();
                    closeManager(false);
                }
                dialog.dismiss();
            };
            dialog = new ConfirmDialog(activity, builder);
            dialog.show();
        } else if (id == R.id.dialog_home_tab_private) { // 进入或退出隐私模式
            // Cancels any pending auto-close that refreshTabs scheduled for an empty private list.
            handler.removeMessages(TabHandler.DO_DELAY);
            TabListFragment tabListFragment = (TabListFragment) getFragment(pager.getCurrentItem());
            // The toggle happens only when there is no current list or the current list reports
            // areAllTabsVisible; otherwise the tap is ignored.
            if (tabListFragment == null || tabListFragment.areAllTabsVisible()) {
                privateMode = !privateMode;
                NoTraceMode.getInstance().setEnabled(privateMode);
                // Entering private mode when getTabCount(true) is 0 deactivates and closes the
                // manager instead of showing the private page.
                if (privateMode && WebViewManager.getInstance().getTabCount(true) == 0) {
                    WebViewManager.getInstance().setActive(false);
                    closeManager(false);
                    return;
                }
                refreshTabs();
                // Looked up again because refreshTabs has switched the pager page, so
                // scrollToSelected runs on the list now shown.
                TabListFragment tabListFragment2 = (TabListFragment) getFragment(pager.getCurrentItem());
                if (tabListFragment2 != null) {
                    tabListFragment2.scrollToSelected();
                }
            }
        } else if (id == R.id.dialog_home_tab_add) { // 添加标签页
            handler.removeMessages(TabHandler.DO_DELAY);
            // The add button opens no tab here: after 100 ms SHOW_HOME_DELAY deactivates
            // WebViewManager and closes the manager.
            handler.sendEmptyMessageDelayed(TabHandler.SHOW_HOME_DELAY, 100);
        } else if (id == R.id.dialog_home_tab_done) { // 点击退出标签页
            // With no tabs on the current page, WebViewManager is deactivated before the screen
            // closes.
            if (getCurrentTabCount() == 0) {
                WebViewManager.getInstance().setActive(false);
            }
            closeManager(false);
        } else if (id == R.id.search_tabs) { // 点击搜索标签页
            switchToSearch();
        } else if (id == R.id.search_tabs_close) { // 关闭标签搜索页面
            exitSearch();
        } else if (id == R.id.search_tabs_input_clear) { // 清除搜索文字
            // Goes through the text watcher, which hides the clear button and reloads the current
            // list unfiltered.
            searchInput.setText("");
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When the mode has changed, the adapter is emptied at once and REFRESH_FRAGMENT rebuilds
        // both lists 300 ms later; removing a pending message first makes quick repeated changes
        // end in a single rebuild.
        boolean newMode = DimensionUtils.isNightMode(newConfig);
        if (nightMode != newMode) {
            nightMode = newMode;
            if (pagerAdapter != null && fragments != null) {
                fragments.clear();
                pagerAdapter.notifyDataSetChanged();
                handler.removeMessages(TabHandler.REFRESH_FRAGMENT);
                handler.sendEmptyMessageDelayed(TabHandler.REFRESH_FRAGMENT, 300);
            }
        }
    }

    /**
     * Does nothing once the fragment has no context. Otherwise it dismisses an open dialog,
     * cancels a pending auto-close so it cannot run a second time, clears the thumbnail cache,
     * saves WebViewManager state, calls refreshDeck on the private list if it exists, and finishes
     * the host activity.
     */
    public void closeManager(boolean shouldAdd) { // 退出标签页管理
        if (getContext() == null) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        handler.removeMessages(TabHandler.DO_DELAY);
        ThumbnailCache.getInstance().clearCache();
        WebViewManager.getInstance().saveState();
        TabTracklessFragment tracklessFragment = (TabTracklessFragment) getFragment(1);
        if (tracklessFragment != null) {
            tracklessFragment.refreshDeck();
        }
        activity.finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any of these IME actions or an Enter key event only hides the keyboard and consumes the
        // event; filtering already happens live in the text watcher.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            KeyboardUtils.hideKeyboard(searchInput, activity);
            return true;
        }
        return false;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false leaves toolbar menu clicks unconsumed.
        return false;
    }

    @Override
    protected void onViewInflated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Read first because refreshTabs at the end of this method depends on it.
        privateMode = NoTraceMode.getInstance().isEnabled();
        closeAllView = rootView.findViewById(R.id.close_all);
        closeAllView.setOnClickListener(this);
        toolbar = rootView.findViewById(R.id.tab_manager_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon closes the manager with true, unlike the other close paths,
                // which pass false.
                closeManager(true);
            }
        });
        flipper = toolbar.findViewById(R.id.tab_manager_toolbar_flipper);
        searchInput = flipper.findViewById(R.id.search_tabs_input);
        searchClear = flipper.findViewById(R.id.search_tabs_input_clear);
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnEditorActionListener(this);
        searchClear.setOnClickListener(this);

        searchButton = rootView.findViewById(R.id.search_tabs);
        searchButton.setOnClickListener(this);

        searchCloseButton = rootView.findViewById(R.id.search_tabs_close);
        searchCloseButton.setOnClickListener(this);

        privateButton = rootView.findViewById(R.id.dialog_home_tab_private);
        privateButton.setOnClickListener(this);

        addButton = rootView.findViewById(R.id.dialog_home_tab_add);
        addButton.setOnClickListener(this);

        doneButton = rootView.findViewById(R.id.dialog_home_tab_done);
        doneButton.setOnClickListener(this);

        bottomBar = rootView.findViewById(R.id.bottom_bar);

        pager = rootView.findViewById(R.id.tab_pager);
        // Tracked list first and private list second; the adapter uses the child fragment manager,
        // so getFragment can find both by tag.
        fragments = new ArrayList<>();
        fragments.add(new TabTrackFragment());
        fragments.add(new TabTracklessFragment());
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, null);
        pager.setAdapter(pagerAdapter);
        // Swiping is off, so the page changes only through setCurrentItem in refreshTabs.
        pager.setCanScroll(false);
        refreshTabs();
    }

    /**
     * Recolours the screen, selects the page that matches privateMode, runs that page's
     * empty-state check, and finally puts both lists into deck view through refreshFragments.
     */
    private void refreshTabs() {
        refreshData();
        if (privateMode) {
            pager.setCurrentItem(1);
            TabTracklessFragment tracklessFragment = (TabTracklessFragment) getFragment(1);
            // getFragment returns null while the pager has not added the child yet, and these
            // steps are then skipped.
            if (tracklessFragment != null) {
                // 检查是否为空状态，若为空状态，启动定时器关闭窗口
                if (tracklessFragment.checkEmptyState()) {
                    // An empty private list schedules DO_DELAY: after 5000 ms WebViewManager is
                    // deactivated and the manager closes, unless a button press removes the
                    // message first.
                    handler.sendEmptyMessageDelayed(TabHandler.DO_DELAY, 5000);
                } else {
                    tracklessFragment.syncTabs();
                }
            }

        } else {
            pager.setCurrentItem(0);
            TabTrackFragment trackFragment = (TabTrackFragment) getFragment(0);
            if (trackFragment != null) {
                // Only an empty tracked list whose allowEmptyTab is set deactivates WebViewManager
                // and rebuilds the list; refreshDeck runs in every case.
                if (trackFragment.checkEmptyState() && trackFragment.allowEmptyTab) {
                    WebViewManager.getInstance().setActive(false);
                    trackFragment.syncTabs();
                }
                trackFragment.refreshDeck();
            }
        }
        refreshFragments();
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // The three schemes follow the same order as applyBackgroundColor: private first, then
        // night, then light. The cast requires the host activity to be a TabManagerActivity.
        ThemeManager.getInstance().applyWithColor(toolbar, ThemeManager.getInstance().getDefaultTint());
        applyBackgroundColor(rootView);
        ((TabManagerActivity) activity).applyTheme();
        if (privateMode) {
            closeAllView.setTextColor(0xFFFFFFFF);
            privateButton.setBackgroundResource(R.drawable.no_trace_btn_bg);
            privateButton.setTextColor(0xFF000000);
            addButton.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
            doneButton.setTextColor(0xFFFFFFFF);
            searchButton.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
            searchCloseButton.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
            searchInput.setTextColor(0xFFFFFFFF);
            // Hint text uses the same colour as the input text at 0x80 alpha, i.e. about half
            // opacity.
            searchInput.setHintTextColor(0x80FFFFFF);
            searchClear.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
        } else if (ThemeManager.getInstance().loadNightMode()) {
            closeAllView.setTextColor(0xFFFFFFFF);
            privateButton.setBackgroundColor(Color.TRANSPARENT);
            privateButton.setTextColor(0xFFFFFFFF);
            addButton.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
            doneButton.setTextColor(0xFFFFFFFF);
            searchButton.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
            searchCloseButton.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
            searchInput.setTextColor(0xFFFFFFFF);
            searchInput.setHintTextColor(0x80FFFFFF);
            searchClear.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
        } else {
            closeAllView.setTextColor(0xFF000000);
            privateButton.setBackgroundColor(Color.TRANSPARENT);
            privateButton.setTextColor(0xFF000000);
            addButton.setColorFilter(0xFF000000, PorterDuff.Mode.SRC_IN);
            doneButton.setTextColor(0xFF000000);
            searchButton.setColorFilter(0xFF000000, PorterDuff.Mode.SRC_IN);
            searchCloseButton.setColorFilter(0xFF000000, PorterDuff.Mode.SRC_IN);
            searchInput.setTextColor(0xFF000000);
            searchInput.setHintTextColor(0x80000000);
            searchClear.setColorFilter(0xFF000000, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Returns true when search was already closed and false when this call closed it, so a caller
     * can tell whether anything happened. searchText is kept, so reopening search applies the same
     * filter again.
     */
    public boolean exitSearch() {
        if (flipper.getDisplayedChild() == 0) {
            return true;
        }
        flipper.setDisplayedChild(0);
        updateBottomBar();
        TabListFragment fragment = (TabListFragment) getFragment(pager.getCurrentItem());
        if (fragment != null) {
            // Reloads the list with an empty filter although the input field keeps its text.
            fragment.loadTabs("");
            KeyboardUtils.hideKeyboard(searchInput, activity);
        }
        return false;
    }


    /**
     * Finds the pager child by the tag the adapter gives position index; returns null if that
     * child has not been added.
     */
    public Fragment getFragment(int index) {
        return getChildFragmentManager().findFragmentByTag(pagerAdapter.getFragmentTag(pager.getId(), index));
    }

    public String getSearchText() {
        return searchText;
    }

    /**
     * Returns 0 when the current page has no fragment or it is neither list type.
     */
    public int getCurrentTabCount() {
        Fragment fragment = getFragment(pager.getCurrentItem());
        if (fragment instanceof TabTrackFragment) {
            return ((TabTrackFragment) fragment).getTabCount();
        }
        if (fragment instanceof TabTracklessFragment) {
            return ((TabTracklessFragment) fragment).getTabCount();
        }
        return 0;
    }

    public boolean isSearchMode() {
        return flipper.getDisplayedChild() == 1;
    }


    /**
     * Only in button mode: the toolbar becomes INVISIBLE when the current list has no tabs and
     * VISIBLE otherwise; in search mode it is left unchanged.
     */
    public void updateToolbarVisibility() {
        if (flipper.getDisplayedChild() == 0) {
            int tabCount = getCurrentTabCount();
            toolbar.setVisibility(tabCount == 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Both positions are handled whatever the current page is; the isAdded check avoids calling
     * getChildFragmentManager on a detached fragment, which throws IllegalStateException.
     */
    public void refreshFragments() {
        if (isAdded()) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(pagerAdapter.getFragmentTag(pager.getId(), 0));
            if (fragment instanceof TabListFragment) {
                ((TabListFragment) fragment).setupTabViews();
            }
            Fragment fragment2 = getChildFragmentManager().findFragmentByTag(pagerAdapter.getFragmentTag(pager.getId(), 1));
            if (fragment2 instanceof TabListFragment) {
                ((TabListFragment) fragment2).setupTabViews();
            }
        }
    }

    /**
     * Static and holding the fragment only weakly, so queued messages do not keep it alive; a
     * message that arrives after the fragment is collected is ignored.
     */
    public static class TabHandler extends Handler {

        private final WeakReference<TabManagerFragment> activityRef;

        private static final int REFRESH_FRAGMENT = 0;
        private static final int DO_DELAY = 1;
        private static final int SHOW_HOME_DELAY = 2;

        TabHandler(TabManagerFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TabManagerFragment tabManagerFragment = activityRef.get();
            if (tabManagerFragment == null) {
                return;
            }
            switch (msg.what) {
                case DO_DELAY:
                    WebViewManager.getInstance().setActive(false);
                    tabManagerFragment.closeManager(false);
                    break;
                // Same effect as DO_DELAY, but any exception from deactivating or closing is
                // caught and printed instead of thrown.
                case SHOW_HOME_DELAY:
                    try {
                        WebViewManager.getInstance().setActive(false);
                        tabManagerFragment.closeManager(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REFRESH_FRAGMENT:
                    // Refills in the same order as onViewInflated: tracked first, private second.
                    tabManagerFragment.fragments.clear();
                    tabManagerFragment.fragments.add(new TabTrackFragment());
                    tabManagerFragment.fragments.add(new TabTracklessFragment());
                    // The adapter is told only after both entries are back, pairing with the clear
                    // and notify done in onConfigurationChanged.
                    tabManagerFragment.pagerAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

}
