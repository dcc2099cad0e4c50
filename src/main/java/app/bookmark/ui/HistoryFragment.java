/*
 * Shows the browsing history in a RecyclerView grouped by day, with a search controller, a normal
 * mode in which tapping a row opens its page, and a selection mode whose bottom bar bookmarks,
 * shares, deletes or opens the chosen items together. loadData supplies the flat list from
 * BookmarkManager, and onDataLoaded gives it to the adapter both grouped and flat. The flags
 * selectMode and allSelected and the list selectedItems are shared by every handler:
 * refreshAdapter pushes them into the adapter, and updateSelectionUi, updateSelectAllState and
 * updateToolbarMenu bring the views back in line. Storage writes run on BackgroundExecutor and
 * return to the UI thread through runOnUiThread before they reload or leave selection mode. State
 * survives recreation through a Bundle flag and two ObjectStore lists.
 */
package app.bookmark.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.adapter.HistoryAdapter;
import app.browser2.BrowserUtils;
import app.browser2.BrowserUtils2;
import app.browser2.DialogHelper;
import app.dialog.HomeMenuPopup;
import app.prefs.BookmarkManager;
import app.search.HistorySearchController;
import app.search.WebViewManager;
import app.utils.ToastUtil;

import executor.BackgroundExecutor;
import common.ClipboardHelper;
import app.utils.ObjectStore;

import base.BaseFragment;

import browser.holder.HistoryHolder;

import com.prisario.browser.entity.UserHistoryItem;

import dialog.ConfirmDialog;

import org.easyweb.browser.R;

import org.greenrobot.eventbus.EventBus;

import listener.RecyclerItemListener;

import theme.ThemeManager;

import event.MessageEvent;
import app.event.OpenAllIncognitoEvent;
import app.event.OpenAllTabsEvent;
import app.event.OpenBackgroundEvent;
import app.event.OpenIncognitoEvent;
import app.event.OpenTabEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史Style A 列表页面
 */
public class HistoryFragment extends BaseFragment implements View.OnClickListener, Toolbar.OnMenuItemClickListener, RecyclerItemListener, HomeMenuPopup.SelectListener {
    /**
     * Also the ObjectStore key under which the loaded history list is saved and restored.
     */
    private final String TAG = "activity.fragment.HistoryStyleAFragment";
    /**
     * ObjectStore key for the selected items, derived from TAG so it cannot clash with the list
     * key.
     */
    private final String SELECT_DATA_KEY = TAG + ".SELECT_DATA_KEY";

    public Toolbar toolbar;
    private TextView titleText;
    public HistoryAdapter adapter;
    public HistorySearchController presenter;
    /**
     * The view that gives a hint when the list is empty
     */
    private View emptyView;
    private LinearLayout selectLayout;
    private ImageView selectCloseView;
    private TextView selectCountText;
    private TextView selectAllText;
    private AppCompatImageView selectAllIcon;
    /**
     * Set only by updateSelectAllState. The select_all click reads it to decide whether to select
     * every visible item or to clear the selection.
     */
    private boolean allSelected;

    /**
     * Whether we are in selectable mode
     */
    private boolean selectMode = false;
    /**
     * The current selection. It is filled by taps, long presses and select-all, replaced by the
     * saved list on restore, handed to the adapter by refreshAdapter, and cleared by
     * exitSelectMode.
     */
    private ArrayList<UserHistoryItem> selectedItems = new ArrayList<>();
    /**
     * The bottom bar of the the activity
     */
    private View bottomBar;
    private View favoriteLayout;
    private AppCompatImageView favoriteIcon;
    private TextView favoriteText;
    private View deleteButton;
    private View moreButton;
    /**
     * Debounces bookmark toggles from toggleBookmark. Messages are keyed by row position, so a
     * newer tap on the same row replaces the pending write.
     */
    private final FavoriteHandler handler = new FavoriteHandler();

    public HistoryFragment() {
    }

    /**
     * Clears all changes that were being made on selection mode
     */
    public void exitSelectMode() {
        // Does nothing outside selection mode, so it is harmless to call from onActivityResult,
        // onSearchClick or the bottom-bar handlers.
        if (selectMode) {
            selectMode = false;
            selectLayout.setVisibility(View.GONE);
            toolbar.setNavigationIcon(R.drawable.ic_back_24dp);
            titleText.setText(R.string.history);
            ThemeManager.getInstance().applyToToolbar(toolbar);
            titleText.setTextColor(ThemeManager.getInstance().getToolbarIconColor());
            updateToolbarMenu();

            bottomBar.setVisibility(View.GONE);
            updateSelectAllState();
            selectedItems.clear();
            refreshAdapter();
            // While a search is active, the controller's search bar is shown again
            // (enterSelectMode hid it) instead of reloading. Otherwise the full list is reloaded.
            if (isPresenterActive()) {
                pausePresenter();
            } else {
                reload();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 800 is the request code shareItems passes to the share chooser, so coming back from
        // sharing ends the selection.
        if (requestCode == 800) {
            exitSelectMode();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history_style_a;
    }

    @Override
    protected void onViewInflated(View contentView, LayoutInflater inflater, final Bundle savedInstanceState) {
        // 获取选择布局控件
        selectLayout = contentView.findViewById(R.id.select_layout);
        selectCloseView = contentView.findViewById(R.id.select_close);
        selectCloseView.setOnClickListener(this);

        selectCountText = contentView.findViewById(R.id.select_count);
        contentView.findViewById(R.id.select_all).setOnClickListener(this);

        selectAllIcon = contentView.findViewById(R.id.select_all_icon);
        selectAllText = contentView.findViewById(R.id.select_all_text);

        // The toolbar has to be found before the presenter and before onDataLoaded, because
        // updateToolbarMenu reads its menu.
        toolbar = contentView.findViewById(R.id.bookmark_history_toolbar);
        titleText = contentView.findViewById(R.id.tool_bar_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.history_menu_style_a);
        toolbar.setOnMenuItemClickListener(this);

        RecyclerView recyclerView = contentView.findViewById(R.id.history_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        adapter = new HistoryAdapter(activity);
        // On a fresh start selectMode is still false here. A restored true value is applied later
        // through onDataLoaded and refreshAdapter.
        adapter.setCheckable(selectMode);
        adapter.setListener(this);

        recyclerView.setAdapter(adapter);

        emptyView = contentView.findViewById(R.id.history_empty);
        bottomBar = contentView.findViewById(R.id.bottom_bar_layout);
        favoriteLayout = contentView.findViewById(R.id.favorite_layout);
        favoriteLayout.setOnClickListener(this);
        favoriteIcon = contentView.findViewById(R.id.favorite_icon);
        favoriteText = contentView.findViewById(R.id.favorite_text);
        contentView.findViewById(R.id.share).setOnClickListener(this);
        deleteButton = contentView.findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);
        moreButton = contentView.findViewById(R.id.more);
        moreButton.setOnClickListener(this);

        // The controller is built after the adapter because onDataLoaded calls presenter.refresh
        // as soon as data arrives, even on the restore path below.
        presenter = new HistorySearchController(this, contentView, contentView);
        presenter.resetInput();

        if (savedInstanceState == null) {
            reload();
        } else {
            // selectMode has to be restored before onDataLoaded runs, because that method reads it
            // to decide whether to restore the saved selection and re-enter selection mode.
            selectMode = savedInstanceState.getBoolean("IS_CHECK_MODULE", selectMode);
            onDataLoaded(ObjectStore.get(TAG, true));
        }
    }

    @Override
    protected Object loadData() {
        // Returns the flat history list. onDataLoaded casts it to List<UserHistoryItem>.
        return BookmarkManager.getInstance().getHistory();
    }

    @Override
    protected void onDataLoaded(Object data) {
        // A null list, such as a missing ObjectStore entry, leaves the adapter as it is but still
        // updates the empty view and menu.
        if (adapter != null && data != null) {
            List<UserHistoryItem> historyItems = (List<UserHistoryItem>) data;
            // The grouped list drives the rows. The flat list, kept as search results, is what
            // Select, Clear history and onSaveInstanceState work on.
            adapter.setItems(BrowserUtils.groupHistoryByDay(activity, historyItems));
            adapter.setSearchResults(historyItems);

            refreshAdapter();

            presenter.refresh();

            // Only after a restore in selection mode does this take the saved selection from
            // ObjectStore. If none is stored, the current list is kept. The mode is then
            // re-entered with all bottom buttons shown.
            if (selectMode) {
                ArrayList<UserHistoryItem> temp = (ArrayList<UserHistoryItem>) ObjectStore.get(SELECT_DATA_KEY, true);
                if (temp != null) {
                    selectedItems = temp;
                }
                enterSelectMode(false);
                updateSelectionUi();
            }
        }
        // The empty hint stays hidden during a search. Otherwise it shows only when the adapter
        // reports zero items.
        if (isPresenterActive()) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(adapter == null || adapter.getItemCount() != 0 ? View.GONE : View.VISIBLE);
        }
        updateToolbarMenu();
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Re-applies the theme to the toolbar and title, then rebuilds the search and overflow
        // icons tinted with the title color through a multiplying LightingColorFilter. If a
        // drawable cannot be created, that item keeps its previous icon.
        ThemeManager.getInstance().applyToToolbar(toolbar);
        titleText.setTextColor(ThemeManager.getInstance().getToolbarIconColor());

        Menu menu = toolbar.getMenu();
        MenuItem searchMenu = menu.findItem(R.id.menu_search);
        MenuItem moreMenu = menu.findItem(R.id.menu_more);
        VectorDrawableCompat searchDrawable = VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_search_24dp_2, activity.getTheme());
        VectorDrawableCompat moreDrawable = VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_more_vert_24dp, activity.getTheme());

        if (searchDrawable != null) {
            searchDrawable.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getTitleColor(), 1));
            searchMenu.setIcon(searchDrawable);
        }
        if (moreDrawable != null) {
            moreDrawable.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getTitleColor(), 1));
            moreMenu.setIcon(moreDrawable);
        }
        presenter.updateBackground();
    }

    @Override
    public void refresh() {
        super.refresh();
        // Sends a partial change with the payload "theme" for each position instead of a full
        // data-set change.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.notifyItemChanged(i, "theme");
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, View v, int position) {
        if (viewHolder instanceof HistoryHolder) {
            HistoryHolder holder = (HistoryHolder) viewHolder;
            int itemId = v.getId();
            // The action depends on which child view was clicked: the bookmark star, the overflow
            // button, or anywhere else on the row.
            if (itemId == R.id.bookmark_layout) {
                if (holder.item != null) {
                    toggleBookmark(holder);
                }
            } else if (itemId == R.id.item_menu_more) {
                showItemMenu(holder, v, holder.item.getBookmarked() == 1);
            } else {
                // In selection mode a row tap only toggles the checkbox. Otherwise the row's URL
                // is loaded in the current tab and the screen is left with a back press.
                if (selectMode) {
                    toggleItemSelection(holder);
                } else {
                    // Open the website and close activity
                    UserHistoryItem item = adapter.getItems().get(holder.getAdapterPosition());
                    WebViewManager.getInstance().loadUrlInTab(item.getUrl(), false);
                    // A search is closed before leaving, through updateEmptyState.
                    if (isPresenterActive()) {
                        updateEmptyState();
                    }
                    activity.onBackPressed();
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder viewHolder, View v, int position) {
        if (viewHolder instanceof HistoryHolder) {
            HistoryHolder holder = (HistoryHolder) viewHolder;
            if (selectMode) {
                toggleItemSelection(holder);
            } else {
                // Outside selection mode a long press starts a selection that holds the pressed
                // item. Returning true consumes the long press, so no click follows.
                selectedItems.add(holder.item);
                enterSelectMode(false);
                updateSelectionUi();
            }
        }
        return true;
    }

    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder viewHolder, View v, int position, MotionEvent motionEvent) {
        // Touches are never consumed here.
        return false;
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        if (id == R.id.select_close) {
            exitSelectMode();
        } else if (id == R.id.select_all) {
            // allSelected still holds the value from the last updateSelectAllState call. For
            // example, with 5 visible rows and 2 selected it is false, so the selection becomes
            // all 5; updateSelectAllState then sets it to true, and the next tap clears the
            // selection.
            selectedItems.clear();
            if (!allSelected) {
                selectedItems.addAll(adapter.getVisibleItems());
            } else {
                selectedItems.clear();
            }
            updateSelectionUi();
            updateToolbarMenu();
            updateSelectAllState();
            refreshAdapter();
        } else if (id == R.id.share) {
            // Share and delete both refuse an empty selection with a toast and do nothing else.
            if (selectedItems == null || selectedItems.size() == 0) {
                ToastUtil.show(activity, R.string.select_empty);
                return;
            }
            shareItems(selectedItems);
        } else if (id == R.id.delete) {
            if (selectedItems == null || selectedItems.size() == 0) {
                ToastUtil.show(activity, R.string.select_empty);
                return;
            }
            ConfirmDialog.DialogBuilder builder = BrowserUtils2.newDialogBuilder(activity);
            builder.title = activity.getString(R.string.delete);
            builder.message = activity.getString(R.string.clear_data_warning);
            builder.cancelText = activity.getString(R.string.cancel);
            builder.confirmText = activity.getString(R.string.delete);
            builder.confirmListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int id) {
                    // The delete runs off the UI thread on a copy of the selection. The reload and
                    // the exit from select mode go back to the UI thread because they touch views.
                    final ArrayList<UserHistoryItem> itemsToDelete = new ArrayList<>(selectedItems);
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            BookmarkManager.getInstance().deleteHistoryItems(itemsToDelete);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    reload();
                                    HistoryFragment.this.exitSelectMode();
                                }
                            });
                        }
                    });
                    // The dialog closes at once without waiting for the background delete.
                    dialog.dismiss();
                }
            };
            ConfirmDialog.show(activity, builder);
        } else if (id == R.id.favorite_layout) {
            // favoriteIcon is selected when hasUnfavorited found at least one unbookmarked item
            // (or the selection is empty). In that case every selected item is added to favorites;
            // when all are already bookmarked, they are all removed.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!favoriteIcon.isSelected()) {
                        BookmarkManager.getInstance().removeFavorites(selectedItems);
                    } else {
                        BookmarkManager.getInstance().addFavorites(selectedItems);
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The refresh event goes out on the UI thread after the write.
                            // Selection mode is left before the reload.
                            postRefreshEvent();
                            exitSelectMode();
                            reload();
                        }
                    });
                }
            });
        } else if (id == R.id.more) {
            // The position in this array is what onItemClick switches on: 0 opens every selected
            // URL in new tabs, 1 in incognito tabs. In both cases the URLs go out in one event and
            // the host activity finishes.
            int[] menuIds = new int[]{R.string.open_in_new_tab, R.string.open_in_incognito_tab};
            HomeMenuPopup menu = new HomeMenuPopup(activity, menuIds, true);
            menu.setDismissListener(new HomeMenuPopup.DismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            menu.setItemClickListener(new HomeMenuPopup.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    switch (position) {
                        case 0:
                            OpenAllTabsEvent event = new OpenAllTabsEvent();
                            for (UserHistoryItem item : selectedItems) {
                                event.add(item.getUrl());
                            }
                            EventBus.getDefault().post(event);
                            HistoryFragment.this.finishHost();
                            break;
                        case 1:
                            OpenAllIncognitoEvent event2 = new OpenAllIncognitoEvent();
                            for (UserHistoryItem item : selectedItems) {
                                event2.add(item.getUrl());
                            }
                            EventBus.getDefault().post(event2);
                            HistoryFragment.this.finishHost();
                            break;
                    }
                }
            });
            int[] location = new int[2];
            bottomBar.getLocationOnScreen(location);
            // Places the popup above the bottom bar: its top is the bar's screen y minus two menu
            // item heights minus 19 pixels.
            menu.showAtLocation(view, Gravity.TOP | Gravity.END, 0,
                    location[1] - getResources().getDimensionPixelSize(R.dimen.main_menu_item_height) * 2 - 19);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            onSearchClick();
            // Search returns false. The overflow returns true only when its view is found and the
            // popup is shown, placed just below that view.
            return false;
        } else if (item.getItemId() == R.id.menu_more) {
            View menuView = toolbar.findViewById(R.id.menu_more);
            if (menuView != null) {
                HomeMenuPopup menu = new HomeMenuPopup(activity, getMoreMenuItems(), true);
                menu.setSelectListener(this);
                int[] location = new int[2];
                menuView.getLocationOnScreen(location);
                menu.showAtLocation(menuView, Gravity.TOP | Gravity.END, 0, location[1] + menuView.getHeight());
                return true;
            }
            return false;
        }
        return false;
    }


    @Override
    public void onSelect(int textId, int position) {
        // onSelect matches on the item's text id, not its position. Select does nothing when there
        // are no results. With exactly one result that item is preselected; otherwise the mode
        // starts with nothing selected and the bottom bar is shown anyway.
        if (textId == R.string.select) {
            if (adapter.getSearchResults().size() == 0) {
                return;
            }
            if (adapter.getSearchResults().size() == 1) {
                selectedItems.addAll(adapter.getSearchResults());
            }
            enterSelectMode(false);
            updateSelectionUi();
            bottomBar.setVisibility(View.VISIBLE);
        } else if (textId == R.string.clear_history) {
            ConfirmDialog.DialogBuilder builder = BrowserUtils2.newDialogBuilder(activity);
            builder.title = activity.getString(R.string.clear_history);
            builder.message = activity.getString(R.string.clear_history_tips);
            builder.cancelText = activity.getString(R.string.cancel);
            builder.confirmText = activity.getString(R.string.confirm);
            builder.confirmListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int id) {
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Clear history deletes every item in the adapter's flat result list,
                            // not just the selection. It then clears the selection and reloads on
                            // the UI thread.
                            BookmarkManager.getInstance().deleteHistoryItems(adapter.getSearchResults());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    selectedItems.clear();
                                    reload();
                                }
                            });
                        }
                    });
                    dialog.dismiss();
                }
            };
            ConfirmDialog.show(activity, builder);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same key is read back in onViewInflated.
        outState.putBoolean("IS_CHECK_MODULE", selectMode);
        // The lists go to ObjectStore, not the Bundle. Both keys must match the reads in
        // onViewInflated and onDataLoaded.
        ObjectStore.put(TAG, adapter.getSearchResults());
        ObjectStore.put(SELECT_DATA_KEY, selectedItems);
    }

    public void onSearchClick() {
        // Selection mode is left first, so a search never starts with a selection open.
        if (selectMode) {
            exitSelectMode();
        }
        if (presenter != null) {
            presenter.enterSearch();
        }
    }

    public boolean isPresenterActive() {
        // True only while the controller exists and reports an active search. Empty-view,
        // select-mode and row-click logic all branch on this.
        return presenter != null && presenter.isSearching();
    }

    public boolean isSelectMode() {
        return selectMode;
    }


    public void updateEmptyState() {
        // Closes the search, then shows the empty hint only if the adapter now has no items.
        if (presenter != null) {
            presenter.exitSearch();
        }
        updateToolbarMenu();
        emptyView.setVisibility(adapter != null && adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public void finishHost() {
        activity.finish();
    }

    public void resumePresenter() {
        if (presenter != null) {
            // Hides the controller's search bar while selection mode runs on top of a search.
            // pausePresenter shows it again when the mode ends.
            presenter.hideSearchBar();
        }
    }

    public void pausePresenter() {
        if (presenter != null) {
            presenter.showSearchBar();
        }
    }

    /**
     * Puts the activity in selectable mode, in which actions can be performed on the
     * selected items
     */
    private void enterSelectMode(boolean forceShowShare) {
        selectMode = true;
        selectLayout.setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(null);
        toolbar.setTitle(null);
        titleText.setText(null);
        updateToolbarMenu();

        favoriteLayout.setVisibility(forceShowShare ? View.GONE : View.VISIBLE);
        deleteButton.setVisibility(forceShowShare ? View.GONE : View.VISIBLE);
        moreButton.setVisibility(forceShowShare ? View.GONE : View.VISIBLE);

        updateSelectAllState();
        refreshAdapter();
        if (isPresenterActive()) {
            resumePresenter();
        }
    }

    private void refreshAdapter() {
        // Adapter is null until onViewInflated runs.
        if (adapter != null) {
            adapter.setCheckable(selectMode);
            adapter.setSelectedItems(selectedItems);
            adapter.notifyDataSetChanged();
        }
    }

    private void updateSelectAllState() {
        // True when the selection size equals adapter.countVisible(). That includes zero selected
        // with zero visible, and a selection that was not taken from the visible items but happens
        // to match their count.
        allSelected = selectedItems.size() == adapter.countVisible();
        selectAllIcon.setImageResource(allSelected ? R.drawable.ic_deselect_all : R.drawable.ic_select_all);
        selectAllIcon.setColorFilter(allSelected ? ThemeManager.getInstance().getAccentColor() : ThemeManager.getInstance().getPrimaryTextColor());
        selectAllText.setText(allSelected ? R.string.deselect_all : R.string.select_all);
    }

    /**
     * Flips the bookmark state in the UI at once and persists it after a short delay,
     * so repeated taps on the same row only store the last state.
     */
    private void toggleBookmark(HistoryHolder holder) {
        // Bookmarked is stored as 0 or 1. The item and the star are flipped together, so the UI
        // changes before anything is saved.
        if (holder.item.getBookmarked() == 0) {
            holder.item.setBookmarked(1);
            holder.bookmarkIcon.setSelected(true);
        } else {
            holder.item.setBookmarked(0);
            holder.bookmarkIcon.setSelected(false);
        }
        // The message key is the row's layout position plus 100, and arg1 is 100, which
        // FavoriteHandler checks. For example, for row 3 the key is 103: two taps within 300 ms
        // remove the first pending 103, so only the second state is written.
        handler.removeMessages(holder.getLayoutPosition() + 100);
        Message message = handler.obtainMessage();
        message.what = holder.getLayoutPosition() + 100;
        message.arg1 = 100;
        message.obj = holder.item;
        handler.sendMessageDelayed(message, 300);
    }


    private void updateToolbarMenu() {
        // Search and overflow are hidden in selection mode, and also outside it when the adapter
        // is empty.
        if (isSelectMode()) {
            toolbar.getMenu().findItem(R.id.menu_search).setVisible(false);
            toolbar.getMenu().findItem(R.id.menu_more).setVisible(false);
        } else {
            toolbar.getMenu().findItem(R.id.menu_search).setVisible(adapter.getItemCount() != 0);
            toolbar.getMenu().findItem(R.id.menu_more).setVisible(adapter.getItemCount() != 0);
        }
        View v = rootView.findViewById(R.id.appwall_space);
        // The appwall_space view shows when the list is empty or selection mode is on, and hides
        // only when there are items and no selection mode.
        v.setVisibility(adapter.getItemCount() != 0 && !isSelectMode() ? View.GONE : View.VISIBLE);
    }

    private void updateSelectionUi() {
        int count = selectedItems.size();
        // The bottom bar is shown when something is selected but is not hidden at zero.
        // exitSelectMode hides it.
        if (count != 0) {
            selectCountText.setText(String.format(getString(R.string.selected_items), count));
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            selectCountText.setText(String.format(getString(R.string.selected_items), 0));
        }
        // The star is selected when the bookmark action would add favorites. The favorite_layout
        // click reads this state to choose between add and remove.
        favoriteIcon.setSelected(hasUnfavorited());
        favoriteText.setText(R.string.bookmark);
        // All four bottom actions are enabled and themed only when at least one item is selected.
        favoriteLayout.setEnabled(count > 0);
        ThemeManager.getInstance().applyWithEnabled(favoriteLayout, count > 0);
        rootView.findViewById(R.id.share).setEnabled(count > 0);
        ThemeManager.getInstance().applyWithEnabled(rootView.findViewById(R.id.share), count > 0);
        deleteButton.setEnabled(count > 0);
        ThemeManager.getInstance().applyWithEnabled(deleteButton, count > 0);
        moreButton.setEnabled(count > 0);
        ThemeManager.getInstance().applyWithEnabled(moreButton, count > 0);
    }

    private String buildShareText(List<UserHistoryItem> items) {
        StringBuilder builder = new StringBuilder();
        // Each item adds its title and URL, each followed by a newline. The last newline is then
        // removed, so two items give "T1\nU1\nT2\nU2". Both callers pass at least one item.
        for (UserHistoryItem item : items) {
            builder.append(item.getTitle())
                    .append("\n")
                    .append(item.getUrl())
                    .append("\n");
        }
        builder.deleteCharAt(builder.lastIndexOf("\n"));
        return builder.toString();
    }

    private void shareItem(UserHistoryItem item) {
        // Wraps one item so that single and bulk sharing share the same intent code.
        List<UserHistoryItem> items = new ArrayList<>();
        items.add(item);
        shareItems(items);
        items.clear();
    }

    private void shareItems(List<UserHistoryItem> items) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.ac_share));
        intent.putExtra(Intent.EXTRA_TEXT, buildShareText(items));
        // The text goes through a system chooser. Request code 800 makes onActivityResult leave
        // selection mode once the chooser returns.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.share_web_page)), 800);
    }


    private boolean hasUnfavorited() {
        // An empty selection counts as having unbookmarked items, so the star starts in its add
        // state.
        if (selectedItems.size() == 0) {
            return true;
        }
        for (UserHistoryItem item : selectedItems) {
            if (item.getBookmarked() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first entry reads cancel or add depending on the bookmark flag, but both toggle it.
     * Positions follow the array order: open in a new tab or incognito also finishes the host,
     * opening in the background keeps the screen, and delete removes the single item after
     * DialogHelper's confirmation, then reloads.
     */
    private void showItemMenu(final HistoryHolder holder, View v, final boolean boomarked) {
        int[] menuIds;
        if (boomarked) {
            menuIds = new int[]{R.string.cancel_bookmark, R.string.open_in_new_tab, R.string.open_in_background, R.string.open_in_incognito_tab, R.string.copy_link, R.string.ac_share, R.string.delete};
        } else {
            menuIds = new int[]{R.string.add_to_bookmark, R.string.open_in_new_tab, R.string.open_in_background, R.string.open_in_incognito_tab, R.string.copy_link, R.string.ac_share, R.string.delete};
        }
        HomeMenuPopup menu = new HomeMenuPopup(activity, menuIds, true);
        menu.setDismissListener(new HomeMenuPopup.DismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        menu.setItemClickListener(new HomeMenuPopup.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        toggleBookmark(holder);
                        break;
                    case 1:
                        EventBus.getDefault().post(new OpenTabEvent(holder.item.getUrl()));
                        finishHost();
                        break;
                    case 2:
                        EventBus.getDefault().post(new OpenBackgroundEvent(holder.item.getUrl()));
                        break;
                    case 3:
                        EventBus.getDefault().post(new OpenIncognitoEvent(holder.item.getUrl()));
                        finishHost();
                        break;
                    case 4:
                        ClipboardHelper.copy(activity, holder.item.getUrl());
                        ToastUtil.show(activity, R.string.menu_copy_succeed);
                        break;
                    case 5:
                        shareItem(holder.item);
                        break;
                    case 6:
                        DialogHelper.showDeleteDialog(activity, new DialogHelper.DialogCallback() {
                            @Override
                            public void onDismiss() {
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onComplete() {
                                BookmarkManager.getInstance().deleteHistoryItem(holder.item);
                                reload();
                            }
                        }, getString(R.string.confirm_file_delete));
                        break;
                }
            }
        });
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        menu.showAtLocation(v, Gravity.TOP | Gravity.END, 0, location[1]);
    }

    private void toggleItemSelection(HistoryHolder holder) {
        // The checkbox state decides whether the item was selected. It is flipped, and the item is
        // added or removed to match; remove drops the first equal element.
        boolean selected = holder.checkBox.isChecked();
        holder.checkBox.setChecked(!selected);
        if (!selected) {
            selectedItems.add(holder.item);
        } else {
            selectedItems.remove(holder.item);
        }
        updateSelectionUi();
        updateSelectAllState();
    }

    private int[] getMoreMenuItems() {
        // The order here is only for display, since onSelect matches on these text ids.
        return new int[]{R.string.select, R.string.clear_history};
    }

    /**
     * Static so that both the fragment and the static FavoriteHandler can post the refresh event,
     * a MessageEvent with code 113 and no payload, on the default EventBus.
     */
    private static void postRefreshEvent() {
        MessageEvent event = new MessageEvent();
        event.set(null, 113);
        EventBus.getDefault().post(event);
    }

    /**
     * Stores a delayed bookmark toggle in the background.
     */
    public static class FavoriteHandler extends Handler {
        FavoriteHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what >= 100 && msg.arg1 == 100) {
                final UserHistoryItem item = (UserHistoryItem) msg.obj;
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The bookmarked flag is read when the write runs, so the last toggle
                        // before the delay decides it. Adding uses only the URL, while removing
                        // takes the whole item.
                        if (item.getBookmarked() == 1) {
                            BookmarkManager.getInstance().addFavorite(item.getUrl());
                        } else {
                            BookmarkManager.getInstance().removeFavorite(item);
                        }
                        postRefreshEvent();
                    }
                });
            }
        }
    }


}
