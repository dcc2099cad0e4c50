/*
 * Lists saved offline pages from OfflinePageStore and lets the user open, search, sort, rename,
 * share, copy the link of and delete them. onViewInflated wires the toolbar, the bottom bar and
 * the adapter. loadData asks the store for archives in the saved sort order, and onDataLoaded
 * hands that list to the adapter and refreshes the toolbar and empty-state views. A select mode
 * keeps the selectedFiles list, which the adapter also receives, and shows a bottom bar whose
 * actions work on that list; long press, the overflow menu or enterEditMode opens it. Pages are
 * opened by posting events on EventBus, usually followed by finishing or backing out of the
 * activity, and the search bar is closed or refocused as select mode is entered or left.
 */
package app.bookmark.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import common.ClipboardHelper;
import app.utils.ObjectStore;

import app.adapter.OfflineFileAdapter;

import browser.holder.FileHolder;

import app.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dialog.HomeMenuPopup;
import app.dialog.ItemPopupMenu;

import org.easyweb.browser.R;

import app.browser2.AppPreferences;
import app.browser2.BrowserUtils2;
import app.browser2.DialogHelper;

import app.download2.OfflinePageStore;

import app.search.FindOnPageBar2;

import base.BaseFragment;

import listener.RecyclerItemListener;

import theme.ThemeManager;

import event.MessageEvent;
import app.event.OpenIncognitoEvent;
import app.event.OpenTabEvent;

import org.greenrobot.eventbus.EventBus;

import dialog.ConfirmDialog;

/**
 * One object serves as the click listener for the toolbar menu, the bottom-bar buttons, the list
 * rows and the overflow popup's select callback, so every user action arrives at a method of this
 * class.
 */
public class OfflineFileFragment extends BaseFragment implements View.OnClickListener,Toolbar.OnMenuItemClickListener, RecyclerItemListener, HomeMenuPopup.SelectListener {
    /**
     * The stored value is one of "fileName", "totalSize" or "date", written by the sort popup in
     * onSelect and read by getSortIndex and loadData.
     */
    private static final String KEY_SORT_BY = "prisario_offline_web_sort_by"; // Preference key for sort category
    private static final int[] sortOptions = { R.string.name, R.string.size, R.string.download_sort_most_recent }; // Sorting categories displayed in the options popup
    /**
     * Guards enterSelectMode and exitSelectMode, so calling either one twice in a row does nothing
     * the second time.
     */
    private boolean selectMode;
    private View bottomBar, renameButton, deleteButton, moreButton;
    private LinearLayout selectLayout;
    private ImageView closeButton;
    /**
     * Cached by updateSelectAllState and read by the select-all button to decide whether the next
     * press selects everything or clears the selection.
     */
    private boolean allSelected;
    private TextView selectCount;
    private AppCompatImageView selectAllIcon;
    private TextView selectAllText;
    private Toolbar toolbar;
    private TextView titleView;
    private View emptyView;
    private OfflineFileAdapter adapter;
    private FindOnPageBar2 searchBar;
    private final String selectFileKey = "KEY_SELECT_FILE";
    private final String checkModuleKey = "KEY_CHECK_MODULE";
    /**
     * The current selection. The same list object is handed to the adapter in refreshAdapter and
     * in onViewInflated, and it is passed straight to share and delete. Select mode can therefore
     * start with entries already added by a long press, enterEditMode or a restored state.
     */
    private final ArrayList<File> selectedFiles = new ArrayList<>();

    /**
     * hideActions removes the rename and delete buttons from the bottom bar; every caller here
     * passes false. The toolbar loses its back icon and title while the select bar takes their
     * place.
     */
    private void enterSelectMode(boolean hideActions) {
        if (!selectMode) {
            selectMode = true;
            selectLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(null);
            titleView.setText(null);
            updateToolbarMenu();
            renameButton.setVisibility(hideActions ? View.GONE : View.VISIBLE);
            deleteButton.setVisibility(hideActions ? View.GONE : View.VISIBLE);
            updateSelectAllState();
            refreshAdapter();
            // hasData reports whether the search bar is searching. If it is, beginLoading exits
            // the search so that search and selection are never active together.
            if (hasData()) {
                beginLoading();
            }
        }
    }

    /**
     * onMenuItemClick checks whether the last entry is sort_by and marks it as checked, so keep
     * sort_by last if entries are added.
     */
    private int[] getMenuOptions() {
        return new int[]{R.string.select, R.string.sort_by};
    }

    /**
     * Maps the stored sort key to a row in sortOptions so the popup can highlight the current
     * choice. For example, "totalSize" gives 1, which is the size row. A missing key counts as
     * "date", and any unrecognised value gives 2.
     */
    private int getSortIndex(String key) {
        String str = AppPreferences.getInstance().getString(key, "date");
        if ("date".equals(str)) {
            return 2;
        } else if ("fileName".equals(str)) {
            return 0;
        } else if ("totalSize".equals(str)) {
            return 1;
        } else if ("type".equals(str)) {
            return 3;
        }
        return 2;
    }

    /**
     * Pushes the mode flag and the selection list to the adapter, then redraws every row so
     * checkboxes appear or vanish together. It does nothing before the adapter exists.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.setSelectionMode(selectMode);
            adapter.setSelectedFiles(selectedFiles);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts the selection against the adapter's rows. For example, 3 of 3 selected sets
     * allSelected, shows the deselect icon in the accent color and shows the "deselect all" label.
     * An empty list with an empty selection also counts as all selected.
     */
    private void updateSelectAllState() {
        allSelected = selectedFiles.size() == adapter.getItemCount();
        selectAllIcon.setImageResource(allSelected ? R.drawable.ic_deselect_all : R.drawable.ic_select_all);
        selectAllIcon.setColorFilter(allSelected ? ThemeManager.getInstance().getAccentColor() : ThemeManager.getInstance().getPrimaryTextColor());
        selectAllText.setText(allSelected ? R.string.deselect_all : R.string.select_all);
    }

    /**
     * Search and the overflow menu are hidden in select mode and whenever the list is empty,
     * because neither has anything to act on then.
     */
    private void updateToolbarMenu() {
        if (isSelectMode()) {
            toolbar.getMenu().findItem(R.id.menu_search).setVisible(false);
            toolbar.getMenu().findItem(R.id.menu_more).setVisible(false);
        } else {
            toolbar.getMenu().findItem(R.id.menu_search).setVisible(adapter.getItemCount() != 0);
            toolbar.getMenu().findItem(R.id.menu_more).setVisible(adapter.getItemCount() != 0);
        }
        // The spacer is shown when the list is empty or select mode is on, and hidden otherwise.
        rootView.findViewById(R.id.appwall_space).setVisibility(adapter.getItemCount() == 0 || isSelectMode() ? View.VISIBLE : View.GONE);
    }

    /**
     * Refreshes the "N selected" label and the enabled state of the bottom-bar buttons. It must
     * run after every change to selectedFiles, which is why the selection paths call it straight
     * after adding or removing files.
     */
    private void updateSelectionCount() {
        int size = selectedFiles.size();
        if (size != 0) {
            selectCount.setText(String.format(getString(R.string.selected_items), size));
        } else {
            selectCount.setText(String.format(getString(R.string.selected_items), 0));
        }
        // Rename works on a single file, so it is enabled only when exactly one file is selected.
        // Share and delete need at least one file.
        renameButton.setEnabled(size == 1);
        ThemeManager.getInstance().applyWithEnabled(renameButton, size == 1);
        rootView.findViewById(R.id.share).setEnabled(size > 0);
        ThemeManager.getInstance().applyWithEnabled(rootView.findViewById(R.id.share), size > 0);

        deleteButton.setEnabled(size > 0);
        ThemeManager.getInstance().applyWithEnabled(deleteButton, size > 0);
    }

    /**
     * Wraps one file in a temporary list so the single-file share uses the same multi-file intent.
     * The list is cleared once the chooser has been launched.
     */
    private void shareFile(File file) {
        List<File> files = new ArrayList<>();
        files.add(file);
        shareFiles(files);
        files.clear();
    }

    private void shareFiles(List<File> files) {
        try {
            List<Uri> uris = new ArrayList<>(files.size());
            for (File file : files) {
                if (Build.VERSION.SDK_INT >= 24) {
                    uris.add(FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authorities), file));
                } else {
                    uris.add(Uri.fromFile(file));
                }
            }
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("*/*");
            // The cast holds because uris was created as an ArrayList a few lines above.
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<Uri>) uris);
            startActivityForResult(intent, 1000);
        } catch (Exception ignored) {
        }
    }

    /**
     * Flips the row's checkbox and mirrors the change in selectedFiles. The old checkbox state
     * decides whether the file is added or removed, so the checkbox and the list must stay in
     * step. The count and select-all views are then recomputed.
     */
    private void toggleSelection(FileHolder holder) {
        boolean checked = holder.checkBox.isChecked();
        holder.checkBox.setChecked(!checked);
        if (!checked) {
            selectedFiles.add(holder.file);
        } else {
            selectedFiles.remove(holder.file);
        }
        updateSelectionCount();
        updateSelectAllState();
    }

    /**
     * While a search is active the empty view stays hidden even when nothing matches. Otherwise it
     * shows only when the adapter has no rows.
     */
    private void updateEmptyView() {
        updateToolbarMenu();
        if (hasData()) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
        // With no rows left, for example after deleting every file, select mode is closed because
        // there is nothing left to select.
        if (adapter.getItemCount() <= 0) {
            exitSelectMode();
        }
    }

    /**
     * Leaves select mode first, because opening a search while in select mode is not allowed.
     */
    public void startSearch() {
        if (selectMode) {
            exitSelectMode();
        }
        if (searchBar != null) {
            searchBar.openSearch();
        }
    }

    /**
     * Puts back the back icon, the title and the toolbar theme, then clears the selection before
     * updateSelectAllState and refreshAdapter run, so the rows redraw unchecked.
     */
    public void exitSelectMode() {
        if (selectMode) {
            selectMode = false;
            selectLayout.setVisibility(View.GONE);
            toolbar.setNavigationIcon(R.drawable.ic_back_24dp);
            titleView.setText(R.string.offline_page);
            ThemeManager.getInstance().applyToToolbar(toolbar);
            updateToolbarMenu();
            bottomBar.setVisibility(View.GONE);
            selectedFiles.clear();
            updateSelectAllState();
            refreshAdapter();
            // If a search was active when select mode began, the cursor goes back into the search
            // input.
            if (hasData()) {
                focusSearchInput();
            }
        }
    }

    /**
     * Closes any search, then shows the empty view only when the adapter exists and has no rows.
     */
    public void onContentChanged() {
        if (searchBar != null) {
            searchBar.closeSearch();
        }
        updateToolbarMenu();
        emptyView.setVisibility(adapter != null && adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Used after a page is sent to a tab, so the user lands on the browser.
     */
    public void closeActivity() {
        activity.finish();
    }

    public OfflineFileAdapter getAdapter() {
        return adapter;
    }

    /** Number of offline pages the list shows (the tabbed download screen asks it). */
    public int getItemCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * Opens select mode with file, if not null, already selected (the tabbed download screen's
     * "select" entry passes null).
     */
    public void enterEditMode(File file) {
        if (file != null && !selectedFiles.contains(file)) {
            selectedFiles.add(file);
        }
        enterSelectMode(false);
        updateSelectionCount();
    }

    /**
     * Back on the tabbed download screen: leaves select mode, else the search, and tells whether
     * it did either.
     */
    public boolean handleBackPress() {
        if (isSelectMode()) {
            exitSelectMode();
            return true;
        }
        // hasData is true while searching; onContentChanged closes the search, and the back press
        // counts as handled.
        if (hasData()) {
            onContentChanged();
            return true;
        }
        return false;
    }

    /**
     * Leaves the search bar's search mode; enterSelectMode calls this when a search is active.
     */
    public void beginLoading() {
        if (searchBar != null) {
            searchBar.exitSearch();
        }
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Reports whether the search bar is in search mode. It is false before the search bar is
     * created.
     */
    public boolean hasData() {
        if (searchBar != null) {
            return searchBar.isSearching();
        }
        return false;
    }

    public void focusSearchInput() {
        if (searchBar != null) {
            searchBar.focusInput();
        }
    }

    @Override
    public void onItemChildClick(RecyclerView.ViewHolder holder, View view, int position) {
        // A tap on the row's overflow icon opens the per-file menu. Any other tap toggles the row
        // in select mode or opens the page.
        if (holder instanceof FileHolder) {
            FileHolder fileHolder = (FileHolder) holder;
            if (view.getId() == R.id.item_menu_more) {
                final int[] items = {R.string.open_in_new_tab, R.string.open_in_incognito_tab, R.string.copy_link, R.string.rename, R.string.ac_share, R.string.delete};
                HomeMenuPopup homeMenuPopup = new HomeMenuPopup(activity, items, true);
                homeMenuPopup.setDismissListener(new HomeMenuPopup.DismissListener() {
                    public void onDismiss() {
                    }
                });
                homeMenuPopup.setItemClickListener(new HomeMenuPopup.ItemClickListener() {
                    public void onItemClick(int position) {
                        // Positions follow the items array: 0 new tab, 1 incognito tab, 2 copy
                        // link, 3 rename, 4 share and 5 delete.
                        switch (position) {
                            case 0:
                                EventBus.getDefault().post(new OpenTabEvent(Uri.fromFile(fileHolder.file).toString()));
                                closeActivity();
                                return;
                            case 1:
                                EventBus.getDefault().post(new OpenIncognitoEvent(Uri.fromFile(fileHolder.file).toString()));
                                closeActivity();
                                return;
                            case 2:
                                ClipboardHelper.copy(activity, Uri.fromFile(fileHolder.file).toString());
                                ToastUtil.show(activity, R.string.menu_copy_succeed);
                                exitSelectMode();
                                return;
                            case 3:
                                // On a successful rename the list is reloaded so the row shows the
                                // new name.
                                DialogHelper.showRenameMhtDialog(activity, fileHolder.file, new DialogHelper.DialogCallback() {
                                    public void onComplete() {
                                        reload();
                                    }

                                    public void onCancel() {
                                    }

                                    public void onDismiss() {
                                    }
                                });
                                return;
                            case 4:
                                shareFile(fileHolder.file);
                                return;
                            case 5:
                                DialogHelper.showDeleteDialog(activity, new DialogHelper.DialogCallback() {
                                    public void onComplete() {
                                        // The file is deleted from disk directly and the list
                                        // reloads only if delete() returned true. If it fails, the
                                        // row stays as it was.
                                        if (fileHolder.file.delete()) {
                                            reload();
                                        }
                                    }

                                    public void onCancel() {
                                    }

                                    public void onDismiss() {
                                    }
                                }, getString(R.string.confirm_file_delete));
                                return;
                            default:
                                return;
                        }
                    }
                });
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // The popup is anchored at the top-end corner with its top at the tapped icon's
                // screen y.
                homeMenuPopup.showAtLocation(view, Gravity.TOP | Gravity.END, 0, location[1]);
            } else if (selectMode) {
                toggleSelection(fileHolder);
            } else {
                // A plain tap posts the page URI with code 112 in a MessageEvent, then backs out
                // of this screen. Any exception shows an "open failed" toast instead.
                try {
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.set(Uri.fromFile(fileHolder.file).toString(), 112);
                    EventBus.getDefault().post(messageEvent);
                    activity.onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(activity, R.string.open_failed);
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int position) {
        if (holder instanceof FileHolder) {
            FileHolder fileHolder = (FileHolder) holder;
            // A long press adds its row to the selection and enters select mode; in select mode it
            // toggles the row like a tap.
            if (selectMode) {
                toggleSelection(fileHolder);
            } else {
                selectedFiles.add(fileHolder.file);
                enterSelectMode(false);
                updateSelectionCount();
            }
        }
        // Always consumes the long press, so a normal click does not follow it.
        return true;
    }

    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder holder, View view, int position, MotionEvent e) {
        // Touches are never consumed, so the list keeps its default scrolling and clicks.
        return false;
    }

    @Override
    public void onSelect(int titleId, int action) {
        int size = adapter.getItemCount();
        // With exactly one file, that file is preselected; otherwise select mode opens with
        // whatever selectedFiles already holds.
        if (titleId == R.string.select) {
            if (size != 0) {
                if (size == 1) {
                    selectedFiles.addAll(adapter.getFiles());
                }
                enterSelectMode(false);
                updateSelectionCount();
            }
        } else if (titleId == R.string.sort_by && size > 0) {
            // The stored sort is highlighted in the popup.
            int index = getSortIndex(KEY_SORT_BY);
            ItemPopupMenu popupMenu = new ItemPopupMenu(activity, sortOptions, true);
            popupMenu.setHighlightIndex(index);
            popupMenu.setTextSize(14);
            popupMenu.setIconSize(20);
            popupMenu.setListener(new ItemPopupMenu.ItemClickListener() {
                // Row 0 stores "fileName", row 1 "totalSize" and row 2 "date", matching
                // getSortIndex. reload then lists the archives again in the new order.
                public void onItemClick(int position) {
                    if (position == 0) {
                        AppPreferences.getInstance().putString(KEY_SORT_BY, "fileName");
                    } else if (position == 1) {
                        AppPreferences.getInstance().putString(KEY_SORT_BY, "totalSize");
                    } else if (position == 2) {
                        AppPreferences.getInstance().putString(KEY_SORT_BY, "date");
                    }
                    reload();
                }
            });
            // The popup sits just below the overflow icon when it can be found, and falls back to
            // the toolbar otherwise.
            View menuMore = toolbar.findViewById(R.id.menu_more);
            if (menuMore != null) {
                int[] location = new int[2];
                menuMore.getLocationOnScreen(location);
                popupMenu.showAt(menuMore, Gravity.TOP | Gravity.END, 0, location[1] + menuMore.getHeight());
            } else {
                popupMenu.show(toolbar);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_offline_style_a;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the share chooser
        if (requestCode == 1000) {
            exitSelectMode();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.select_close) {
            exitSelectMode();
        } else if (viewId == R.id.select_all) {
            // Clearing first turns the button into a toggle. For example, with 5 rows and 2
            // selected, allSelected is false, so all 5 are added and updateSelectAllState then
            // sets it to true. A second press leaves the list empty.
            selectedFiles.clear();
            if (!allSelected) {
                selectedFiles.addAll(adapter.getFiles());
            }
            updateSelectionCount();
            updateSelectAllState();
            refreshAdapter();
            updateToolbarMenu();
        } else if (viewId == R.id.rename) {
            // The button is enabled only for a single selection, and this check repeats that rule.
            // After a rename, select mode is closed and the list is reloaded.
            if (selectedFiles.size() == 1) {
                DialogHelper.showRenameMhtDialog(activity, selectedFiles.get(0), new DialogHelper.DialogCallback() {
                    public void onComplete() {
                        exitSelectMode();
                        reload();
                    }

                    public void onCancel() {
                    }

                    public void onDismiss() {
                    }
                });
            }
        } else if (viewId == R.id.share) {
            // Tells the user to select something first instead of starting an empty share.
            if (selectedFiles.size() == 0) {
                ToastUtil.show(activity, R.string.select_empty);
            } else {
                shareFiles(selectedFiles);
            }
        } else if (viewId == R.id.delete) {
            if (selectedFiles.isEmpty()) {
                ToastUtil.show(activity, R.string.select_empty);
                return;
            }

            ConfirmDialog.DialogBuilder dialogBuilder = BrowserUtils2.newDialogBuilder(activity);
            dialogBuilder.title = activity.getString(R.string.delete);
            dialogBuilder.message = activity.getString(R.string.delete_download_tip);
            dialogBuilder.negativeText = activity.getString(R.string.cancel);
            dialogBuilder.positiveText = activity.getString(R.string.delete);
            // Deletes through the store and removes the same files from the adapter's list without
            // reloading. This must happen before exitSelectMode, which clears selectedFiles.
            // updateEmptyView then shows the empty state and hides the toolbar actions if nothing
            // is left.
            dialogBuilder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OfflinePageStore.getInstance().deleteFiles(selectedFiles);
                    adapter.getFiles().removeAll(selectedFiles);
                    exitSelectMode();
                    updateEmptyView();
                    dialog.dismiss();
                }
            };
            ConfirmDialog.show(activity, dialogBuilder);
        } else if (viewId == R.id.more && selectedFiles.size() == 1) {
            final int[] items = {R.string.open_in_new_tab, R.string.open_in_incognito_tab, R.string.copy_link};
            HomeMenuPopup homeMenuPopup = new HomeMenuPopup(activity, items, true);
            homeMenuPopup.setDismissListener(new HomeMenuPopup.DismissListener() {
                public void onDismiss() {
                }
            });
            homeMenuPopup.setItemClickListener(new HomeMenuPopup.ItemClickListener() {
                public void onItemClick(int position) {
                    switch (position) {
                        case 0:
                            // Unlike the per-row menu, these open actions post the event but stay
                            // on this screen.
                            EventBus.getDefault().post(new OpenTabEvent(Uri.fromFile(selectedFiles.get(0)).toString()));
                            return;
                        case 1:
                            EventBus.getDefault().post(new OpenIncognitoEvent(Uri.fromFile(selectedFiles.get(0)).toString()));
                            return;
                        case 2:
                            ClipboardHelper.copy(activity, Uri.fromFile(selectedFiles.get(0)).toString());
                            ToastUtil.show(activity, R.string.menu_copy_succeed);
                            exitSelectMode();
                            return;
                        default:
                            return;
                    }
                }
            });
            int[] location = new int[2];
            // The popup's top is the bar's screen y minus three item heights minus 19 pixels. For
            // example, a bar at y 1800 with 48-pixel items gives 1800 - 144 - 19 = 1637.
            bottomBar.getLocationOnScreen(location);
            // Place the three-item popup above the bottom bar
            homeMenuPopup.showAtLocation(v, Gravity.TOP | Gravity.END, 0, location[1] - getResources().getDimensionPixelSize(R.dimen.main_menu_item_height) * 3 - 19);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final int itemId = item.getItemId();
        // The search icon starts a search, which first leaves select mode.
        if (itemId == R.id.menu_search) {
            startSearch();
        } else if (itemId == R.id.menu_more) {
            View moreMenu = toolbar.findViewById(R.id.menu_more);
            if (moreMenu != null) {
                int[] items = getMenuOptions();
                HomeMenuPopup homeMenuPopup = new HomeMenuPopup(activity, items, true);
                homeMenuPopup.setSelectListener(this);
                // The last option, sort_by, is marked as checked and the others are not. With the
                // two options from getMenuOptions this gives [false, true].
                if (items[items.length - 1] == R.string.sort_by) {
                    boolean[] checkedItems = new boolean[items.length];
                    Arrays.fill(checkedItems, false);
                    checkedItems[items.length - 1] = true;
                    homeMenuPopup.setCheckedItems(checkedItems);
                }
                int[] location = new int[2];
                moreMenu.getLocationOnScreen(location);
                homeMenuPopup.showAtLocation(moreMenu, Gravity.TOP | Gravity.END, 0, location[1] + moreMenu.getHeight());
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selection list goes into ObjectStore rather than the Bundle, while the mode flag
        // travels in the Bundle. These key strings must match the ones read in onViewInflated.
        ObjectStore.put("KEY_SELECT_FILE", selectedFiles);
        outState.putBoolean("KEY_CHECK_MODULE", selectMode);
    }

    @Override
    protected void onViewInflated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // The selection is restored before the adapter is created, so the adapter starts with the
        // restored selection. Select mode is re-entered once the views exist.
        boolean restoreSelectMode = false;
        if (savedInstanceState != null) {
            // The stored list is added to selectedFiles, not used in its place, so the adapter and
            // the rest of the class keep their single list object.
            List<File> files = (List<File>) ObjectStore.get("KEY_SELECT_FILE", true);
            if (files != null) {
                selectedFiles.addAll(files);
            }
            restoreSelectMode = savedInstanceState.getBoolean("KEY_CHECK_MODULE", false);
        }
        this.selectLayout = view.findViewById(R.id.select_layout);
        this.closeButton = view.findViewById(R.id.select_close);
        this.closeButton.setOnClickListener(this);
        this.selectCount = view.findViewById(R.id.select_count);
        view.findViewById(R.id.select_all).setOnClickListener(this);
        this.selectAllIcon = view.findViewById(R.id.select_all_icon);
        this.selectAllText = view.findViewById(R.id.select_all_text);
        this.toolbar = view.findViewById(R.id.bm_offline_toolbar);
        this.titleView = view.findViewById(R.id.tool_bar_title);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        this.toolbar.inflateMenu(R.menu.offline_web_style_a_menu);
        this.toolbar.setOnMenuItemClickListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.offline_recycler);
        // The list uses a vertical linear layout. setHasFixedSize tells RecyclerView that item
        // changes do not alter its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        this.adapter = new OfflineFileAdapter(activity);
        this.adapter.setSelectionMode(selectMode);
        this.adapter.setSelectedFiles(selectedFiles);
        this.adapter.setItemListener(this);
        recyclerView.setAdapter(this.adapter);
        bottomBar = view.findViewById(R.id.bottom_bar_layout);
        renameButton = view.findViewById(R.id.rename);
        renameButton.setOnClickListener(this);
        view.findViewById(R.id.share).setOnClickListener(this);
        deleteButton = view.findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);
        moreButton = view.findViewById(R.id.more);
        moreButton.setOnClickListener(this);
        this.emptyView = view.findViewById(R.id.offline_empty);
        // The search bar is created after the list and the toolbar so it can work with both. Its
        // input is reset, and any restored query is not kept.
        searchBar = new FindOnPageBar2(this, view);
        searchBar.resetInput();
        // Select mode is re-entered only after every view and the adapter exist, because
        // enterSelectMode touches all of them.
        if (restoreSelectMode) {
            enterSelectMode(false);
            updateSelectionCount();
        }
        // Fills the list on every inflation, including after a state restore.
        reload();
    }

    @Override
    protected Object loadData() {
        // The sort key defaults to "date", the same default that getSortIndex uses, so the listing
        // and the highlighted sort choice agree.
        return OfflinePageStore.getInstance().listArchives(AppPreferences.getInstance().getString(KEY_SORT_BY, "date"));
    }

    @Override
    protected void onDataLoaded(Object data) {
        // The loaded files replace the adapter's list. The selection is then reapplied, the search
        // bar refreshes against the new rows, and the empty view, toolbar and select mode are
        // brought in line with the row count.
        adapter.setFiles((List<File>) data);
        refreshAdapter();
        searchBar.refresh();
        updateEmptyView();
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Reapplies the theme to the toolbar, the title, the search and overflow icons, the search
        // bar and the rows, so a theme change shows without inflating the view again.
        ThemeManager.getInstance().applyToToolbar(this.toolbar);
        this.titleView.setTextColor(ThemeManager.getInstance().getToolbarIconColor());
        Menu menu = this.toolbar.getMenu();
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        MenuItem moreItem = menu.findItem(R.id.menu_more);
        VectorDrawableCompat searchDrawable = VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_search_24dp_2, activity.getTheme());
        VectorDrawableCompat moreDrawable = VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_more_vert_24dp, activity.getTheme());
        if (searchDrawable != null) {
            // LightingColorFilter multiplies each icon pixel by the title color, so both menu
            // icons take the theme's title color. An icon whose drawable fails to load keeps its
            // old image.
            searchDrawable.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getTitleColor(), 1));
            searchItem.setIcon(searchDrawable);
        }
        if (moreDrawable != null) {
            moreDrawable.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getTitleColor(), 1));
            moreItem.setIcon(moreDrawable);
        }
        searchBar.updateBackground();
        refreshAdapter();
    }
}
