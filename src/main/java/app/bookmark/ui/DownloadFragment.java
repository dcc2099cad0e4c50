/*
 * Shows the list of downloads, unfinished and finished, in one RecyclerView backed by
 * BookmarkStore, with a horizontal row of file-category tabs above it for filtering. loadData
 * picks DAO queries from the "prisario_download_sort_by" preference and returns a SortResult, and
 * onDataLoaded fills the adapter, rebuilds the tabs and the empty view. Later sort changes and
 * renames re-query on BackgroundExecutor and post the lists back with runOnUiThread. Long press or
 * the "select" menu entry starts a multi-select mode that drives a bottom bar of rename, share,
 * delete and more actions. selectMode, selectedTasks and currentFilter are the shared state, and
 * pushStateToAdapter copies them into the adapter after each change. A package broadcast receiver
 * can remove an APK's task once that package is installed.
 */
package app.bookmark.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

import app.adapter.BookmarkStore;
import app.adapter.FileTypeAdapter;

import browser.holder.DownloadHolder;

import com.prisario.browser.activity.DownloadActivity;
import com.lzy.okserver.model.ProgressExtra1;

import app.utils.CollectionUtils;
import app.utils.MainThreadHandler;
import app.utils.ToastUtil;
import app.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import app.dialog.HomeMenuPopup;
import app.dialog.ItemPopupMenu;

import org.easyweb.browser.R;

import app.browser2.AppPreferences;
import app.browser2.BrowserUtils2;
import app.browser2.DialogHelper;
import app.browser2.FileOpenHelper;
import app.browser2.MimeTypeUtils;

import app.download2.DownloadDao;
import app.download2.DownloadManager;

import model.DownloadInfo;

import app.task.DownloadTask;

import app.queue.DownloadQueue;

import dialog.ConfirmDialog;

import executor.BackgroundExecutor;

import listener.RecyclerItemListener;

import theme.ThemeManager;

import app.search.TypeTabsPresenter;

import base.BaseFragment;

/**
 * 下载文件 界面
 */
public class DownloadFragment extends BaseFragment
        implements View.OnClickListener, Toolbar.OnMenuItemClickListener, RecyclerItemListener, HomeMenuPopup.SelectListener {
    /**
     * Order matters: getSortOrder returns an index into this array, and onSelect maps positions 0
     * to 3 back to the preference values "fileName", "totalSize", "date" and "type".
     */
    private static final int[] SORT_MENU_ITEMS = new int[]{R.string.name, R.string.size, R.string.download_sort_most_recent, R.string.type};

    /**
     * Either "all" or a type string from MimeTypeUtils.getFileCategory. Removal and tab clicks set it
     * back to "all".
     */
    public String currentFilter = "all";
    /**
     * Created in onViewInflated and never replaced; most methods dereference it without a null
     * check, so they must not run before the view is inflated.
     */
    private BookmarkStore fileAdapter;
    /**
     * Rebuilt from scratch on every updateTypeTabs call, so it stays null until the first rebuild;
     * refreshData checks for that before notifying it.
     */
    private FileTypeAdapter fileTypeAdapter;

    private RecyclerView fileTypeRecycler;
    /**
     * Category name to task count, recounted by updateTypeTabs. The removal methods decrement it
     * and trigger a full rebuild once a category's last task goes.
     */
    private HashMap<String, Integer> typeCounts;

    /**
     * registerPackageReceiver runs from both onCreate and onViewInflated, so this flag stops a
     * second registration; onDestroyView unregisters only when it is set.
     */
    private boolean receiverRegistered = false;

    /**
     * Set by openDownloadedFile to the last task the user opened; the package receiver compares
     * newly installed packages against this task's file.
     */
    private DownloadInfo pendingTask;

    /**
     * Acts only when the auto-delete preference is on and a task was opened. It reads the package
     * name from the opened file as an APK archive and checks that the broadcast's data string
     * contains it. Only then is the task removed and the list, tabs and empty view refreshed.
     */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppPreferences.getInstance().getBoolean("prisario_auto_delete_apk_after_installed", false)) {
                if (pendingTask != null) {
                    String dataString = intent.getDataString();
                    PackageManager manager = context.getPackageManager();
                    // getPackageArchiveInfo parses the file on disk; for a file that is not a
                    // readable APK it yields null, and the null check below then skips the
                    // removal.
                    PackageInfo packageInfo = manager.getPackageArchiveInfo(pendingTask.filePath, PackageManager.GET_ACTIVITIES);
                    if (packageInfo != null && dataString != null && dataString.contains(packageInfo.packageName)) {
                        removeDownloadTask(pendingTask);
                        pushStateToAdapter();
                        refreshEmptyState();
                    }
                }
            }
        }
    };

    private LinearLayout selectLayout;
    private TextView selectCountText, selectAllText, titleText;
    private AppCompatImageView selectAllIcon;
    private Toolbar toolbar;
    /**
     * allSelected is recomputed by updateSelectAllButton and decides whether the select-all click
     * fills the selection or empties it.
     */
    private boolean allSelected, selectMode;
    /**
     * Bundle key for the select-mode flag in onSaveInstanceState and onViewInflated.
     */
    private final String checkModuleKey = "KEY_CHECK_MODULE";
    /**
     * ObjectStore key for the selected tasks. Prefixing the class name keeps it apart from other
     * users of the same store.
     */
    private final String selectFileKey = DownloadFragment.class.getName() + ".KEY_SELECT_FILE";
    /**
     * A single list object for the fragment's life: it is cleared and refilled, never reassigned,
     * and pushStateToAdapter hands this same reference to the adapter.
     */
    private final ArrayList<DownloadInfo> selectedTasks = new ArrayList<>();
    private View bottomBarLayout, renameButton, deleteButton;
    /**
     * Download-list empty placeholder; refreshEmptyState and resetTypeTabs decide its visibility.
     */
    private View emptyView;

    private TypeTabsPresenter typeTabs;

    public DownloadFragment() {
    }

    /**
     * Runs after any change in task count. While the type tabs are shown the empty view stays
     * hidden; otherwise it shows when the adapter holds no tasks. An empty list also ends select
     * mode, so the selection bar is never left with nothing to act on.
     */
    private void refreshEmptyState() {
        refreshToolbarMenu();
        boolean shownTypeTab = isTypeTabShown();
        if (shownTypeTab) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(getFileAdapter().getTaskCount() <= 0 ? View.VISIBLE : View.GONE);
        }
        if (fileAdapter.getTaskCount() <= 0) {
            exitSelectMode();
        }
    }

    /**
     * Does nothing when already in select mode, so repeated long presses don't rebuild the bars.
     * hideBottom hides only rename and delete, not the bottom bar itself; every caller shown
     * passes false.
     */
    private void enterSelectMode(boolean hideBottom) {
        if (!selectMode) {
            selectMode = true;
            selectLayout.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(null);
            titleText.setText(null);
            refreshToolbarMenu();
            bottomBarLayout.setVisibility(View.VISIBLE);
            renameButton.setVisibility(hideBottom ? View.GONE : View.VISIBLE);
            deleteButton.setVisibility(hideBottom ? View.GONE : View.VISIBLE);
            updateSelectAllButton();
            pushStateToAdapter();
            boolean shown = isTypeTabShown();
            if (shown) {
                showTypeTabs();
            }
        }
    }

    /**
     * onMenuItemClick checks whether the last entry is R.string.sort_by to mark it checked, so
     * sort_by must stay last for that mark to appear.
     */
    private int[] getMoreMenuItems() {
        return new int[]{R.string.select, R.string.sort_by};
    }


    /**
     * Maps the stored sort key to its index in SORT_MENU_ITEMS for highlighting; an unknown key
     * falls back to 2, the same as "date", matching the preference default.
     */
    private int getSortOrder() {
        String sort = AppPreferences.getInstance().getString("prisario_download_sort_by", "date");
        if ("date".equals(sort)) {
            return 2;
        }
        if ("fileName".equals(sort)) {
            return 0;
        }
        if ("totalSize".equals(sort)) {
            return 1;
        }
        if ("type".equals(sort)) {
            return 3;
        }
        return 2;
    }

    /**
     * Tasks pass through sortByFileType first, so categories enter the types list in rank order
     * and each appears once, at its first task. For example, tasks in categories A, B, A give
     * types [A, B] and counts {A: 2, B: 1}. The tab row is hidden when fewer than two categories
     * exist. Any exception leaves the previous tabs in place.
     */
    private void updateTypeTabs() {
        try {
            List<DownloadInfo> fileList = fileAdapter.getAllTasks();
            List<String> types = new ArrayList<>();
            typeCounts = new HashMap<>();
            for (DownloadInfo e : sortByFileType(fileList)) {
                String type = MimeTypeUtils.getFileCategory(e);
                if (!typeCounts.containsKey(type)) {
                    types.add(type);
                    typeCounts.put(type, 1);
                } else {
                    typeCounts.put(type, typeCounts.get(type) + 1);
                }
            }
            fileTypeAdapter = new FileTypeAdapter(activity, types, this);
            fileTypeRecycler.setAdapter(fileTypeAdapter);
            fileTypeAdapter.notifyDataSetChanged();
            fileTypeRecycler.setVisibility(types.size() < 2 ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
        }

    }


    /**
     * Unlike onDataLoaded, this does not rebuild the type tabs or the empty view.
     */
    private void applyQueriedFiles(List<DownloadInfo> items, List<DownloadInfo> otherItems) {
        // Swaps in both lists; the adapter keeps its current filter and select state.
        fileAdapter.setData(items, otherItems);
        typeTabs.onDataChanged();
    }

    /**
     * Runs on the BackgroundExecutor thread via queryFilesAsync and only hands the lists to the UI
     * thread. isQuery is passed to the DAO as the ascending flag: true for the "fileName" sort,
     * false for "totalSize" and "date".
     */
    private void queryFiles(boolean isQuery, String orderBy) {
        final List<DownloadInfo> list = DownloadDao.queryUnfinishedSorted(isQuery, orderBy);
        List<DownloadInfo> otherItems = DownloadDao.queryFinishedSorted(isQuery, orderBy);
        activity.runOnUiThread(() -> applyQueriedFiles(list, otherItems));
    }


    /**
     * Same body as applyQueriedFiles; it receives the lists from the type-sorted load path.
     */
    private void applyLoadedFiles(List<DownloadInfo> items, List<DownloadInfo> otherItems) {
        fileAdapter.setData(items, otherItems);
        typeTabs.onDataChanged();
    }

    /**
     * The "type" sort path: the DAO returns the lists unsorted and sortByFileType orders each by
     * category rank before they reach the UI thread.
     */
    private void loadFiles() {
        final List<DownloadInfo> list = sortByFileType(DownloadDao.queryUnfinished(false));
        List<DownloadInfo> otherItems = sortByFileType(DownloadDao.queryFinished(false));
        activity.runOnUiThread(() -> applyLoadedFiles(list, otherItems));
    }

    /**
     * Used whenever the sort preference is "type"; the sort and rename handlers choose between
     * this and queryFilesAsync.
     */
    private void loadFilesInBackground() {
        BackgroundExecutor.getInstance().execute(this::loadFiles);
    }

    /**
     * Pushes all three pieces of shared state together so the adapter never shows a selection
     * under a stale mode or filter; a null adapter makes it a no-op.
     */
    private void pushStateToAdapter() {
        if (fileAdapter != null) {
            fileAdapter.setSelectMode(selectMode);
            fileAdapter.setSelectedTasks(selectedTasks);
            fileAdapter.setFilter(currentFilter);
        }
    }

    /**
     * allSelected compares the selection size with getTaskCount. For example, 3 tasks with 3
     * selected switches the icon and label to deselect-all in the accent color. With zero tasks
     * and zero selected it also counts as all selected.
     */
    private void updateSelectAllButton() {
        int size = CollectionUtils.size(selectedTasks);
        // Only the hosting DownloadActivity is told the count; other hosts are skipped.
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).updateSelectedCount(size);
        }
        allSelected = size == fileAdapter.getTaskCount();
        selectAllIcon.setImageResource(allSelected ? R.drawable.ic_deselect_all : R.drawable.ic_select_all);
        selectAllIcon.setColorFilter(allSelected ? ThemeManager.getInstance().getAccentColor() : ThemeManager.getInstance().getPrimaryTextColor());
        selectAllText.setText(allSelected ? R.string.deselect_all : R.string.select_all);
    }

    /**
     * Called from onDataLoaded, once the adapter holds data. The "download_progress_tag" argument
     * is matched against each task's tag, and the first match is opened after a 200 ms delay on
     * the main thread; no match does nothing.
     */
    private void openPendingTaskFromArgs() {
        if (getArguments() != null) {
            String key = getArguments().getString("download_progress_tag", null);
            if (!TextUtils.isEmpty(key)) {
                List<DownloadInfo> list = fileAdapter.getAllTasks();
                for (final DownloadInfo task : list) {
                    if (key.equals(task.tag)) {
                        MainThreadHandler.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                openDownloadedFile(task);
                            }
                        }, 200);
                        break;
                    }
                }
            }
        }

    }


    /**
     * Wraps the task in a one-element list so shareTasks takes its single-file ACTION_SEND branch
     * with the task's own MIME type.
     */
    private void shareSingleTask(DownloadInfo task) {
        List<DownloadInfo> list = new ArrayList<>();
        list.add(task);
        shareTasks(list);
        list.clear();
    }


    /**
     * Reached from the search menu item. It leaves select mode, shows the type tabs, sets the
     * filter back to "all" and clears the tab highlight with position -1. fileTypeAdapter must
     * already exist, which means updateTypeTabs has run at least once.
     */
    public void resetFilter() {
        if (selectMode) {
            exitSelectMode();
        }
        if (typeTabs != null) {
            typeTabs.show();
        }
        currentFilter = "all";
        fileTypeAdapter.toggleSelection(-1);
        fileAdapter.setFilter(currentFilter);
        fileTypeAdapter.notifyDataSetChanged();
    }

    // 退出 多选模式
    public void exitSelectMode() {
        // The flag is cleared first because refreshToolbarMenu reads isSelectMode to show search
        // and more again. selectedTasks is cleared before updateSelectAllButton so the count sent
        // to DownloadActivity becomes zero.
        if (selectMode) {
            selectMode = false;
            selectLayout.setVisibility(View.GONE);
            toolbar.setNavigationIcon(R.drawable.ic_back_24dp);
            titleText.setText(R.string.download);
            ThemeManager.getInstance().applyToToolbar(toolbar);
            refreshToolbarMenu();
            bottomBarLayout.setVisibility(View.GONE);
            selectedTasks.clear();
            updateSelectAllButton();
            pushStateToAdapter();
            boolean shown = isTypeTabShown();
            if (shown) {
                refreshTypeTabs();
            }
        }
    }


    /**
     * Hides the type tabs and recomputes the empty view directly, since refreshEmptyState keeps it
     * hidden whenever tabs are shown. A null adapter counts as non-empty.
     */
    public void resetTypeTabs() {
        if (typeTabs != null) {
            typeTabs.hide();
        }
        refreshToolbarMenu();
        emptyView.setVisibility(fileAdapter != null && fileAdapter.getTaskCount() == 0 ? View.VISIBLE : View.GONE);
    }


    public BookmarkStore getFileAdapter() {
        return fileAdapter;
    }

    /**
     * Only forwards select-mode entry to the presenter; enterSelectMode calls it while the tabs
     * are shown.
     */
    public void showTypeTabs() {
        if (typeTabs != null) {
            typeTabs.onSelectModeEntered();
        }
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * False until onViewInflated has created the presenter.
     */
    public boolean isTypeTabShown() {
        return typeTabs != null && typeTabs.isShown();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_style_a;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 900 is the request code shareTasks uses for its share chooser, so coming back from
        // sharing ends select mode.
        if (requestCode == 900) {
            exitSelectMode();
        }
    }

    /**
     * Handles the selection bar and the bottom bar, whose click listeners are set in
     * onViewInflated.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.select_close) {
            exitSelectMode();
        } else if (id == R.id.select_all) {
            // Acts as a toggle: the list is always emptied, then refilled with the currently
            // filtered tasks only if not everything was already selected.
            selectedTasks.clear();
            if (!allSelected) {

                selectedTasks.addAll(fileAdapter.getFilteredTasks());
            }
            updateSelectionUi();
            updateSelectAllButton();
            refreshToolbarMenu();
            pushStateToAdapter();
        } else if (id == R.id.rename) {
            // Rename applies to exactly one task; updateSelectionUi also disables the button
            // otherwise, and this return is the guard.
            if (selectedTasks.size() != 1) {
                return;
            }
            try {
                // A missing file stops with a toast. If the existence check itself throws, the
                // error is printed and the rename dialog still opens.
                if (!DownloadDao.isFileExists(selectedTasks.get(0))) {
                    ToastUtil.show(activity, R.string.file_exist_tips);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            DialogHelper.showRenameFileDialog(activity, selectedTasks.get(0), new DialogHelper.DialogCallback() {
                @Override
                public void onDismiss() {
                }

                @Override
                public void onComplete() {
                    // After a rename the list reloads by the stored sort key, since the new name
                    // can move the row: "type" re-ranks by category, "fileName" queries ascending,
                    // and other keys go through reloadSortedFiles.
                    exitSelectMode();
                    String sort = AppPreferences.getInstance().getString("prisario_download_sort_by", "date");
                    if ("type".equals(sort)) {
                        loadFilesInBackground();
                    } else if ("fileName".equals(sort)) {
                        queryFilesAsync(true, sort);
                    } else {
                        reloadSortedFiles(sort);
                    }

                }

                @Override
                public void onCancel() {

                }
            });
        } else if (id == R.id.share) {
            // The guard is needed because shareTasks reads the first URI without checking the list
            // size.
            if (selectedTasks.size() == 0) {
                ToastUtil.show(activity, R.string.select_empty);
                return;
            }
            shareTasks(selectedTasks);
        } else if (id == R.id.delete) {
            if (selectedTasks.isEmpty()) {
                ToastUtil.show(activity, R.string.select_empty);
                return;
            }
            ConfirmDialog.DialogBuilder builder = BrowserUtils2.newDialogBuilder(activity);
            builder.title = activity.getString(R.string.delete);
            builder.message = activity.getString(R.string.delete_download_tip);
            builder.negativeText = activity.getString(R.string.cancel);
            builder.positiveText = activity.getString(R.string.delete);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Removal has to come before exitSelectMode, because exitSelectMode clears the
                    // same selectedTasks list that is passed here.
                    removeDownloadTasks(selectedTasks);
                    exitSelectMode();
                    refreshEmptyState();
                    dialogInterface.dismiss();
                }
            };
            ConfirmDialog.show(activity, builder);
        } else if (id == R.id.more) {
            // The more popup acts on one task, selectedTasks.get(0); its entries are index 0 open
            // with and index 1 copy link.
            if (selectedTasks.size() != 1) {
                return;
            }
            int[] MENU_MORE_TITLES = new int[]{R.string.open_with, R.string.copy_link};
            HomeMenuPopup menu = new HomeMenuPopup(activity, MENU_MORE_TITLES, true);
            menu.setDismissListener(new HomeMenuPopup.DismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            menu.setItemClickListener(new HomeMenuPopup.ItemClickListener() {
                @Override
                public void onItemClick(int index) {
                    switch (index) {
                        case 0:
                            openDownloadedFile(selectedTasks.get(0));
                            exitSelectMode();
                            break;
                        case 1:
                            ClipboardHelper.copy(activity, selectedTasks.get(0).url);
                            ToastUtil.show(activity, R.string.menu_copy_succeed);
                            exitSelectMode();
                            break;
                    }
                }
            });
            int[] location = new int[2];
            bottomBarLayout.getLocationOnScreen(location);
            // Places the popup above the bottom bar: the bar's top on screen minus two menu item
            // heights, minus a further fixed pixel offset.
            menu.showAtLocation(v, Gravity.TOP | Gravity.END, 0, location[1] - getResources().getDimensionPixelSize(R.dimen.main_menu_item_height) * 2 - 19);
        }
    }

    /**
     * activity may not be set this early, so the registration is tried again in onViewInflated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerPackageReceiver();
    }

    /**
     * Listens for installs and updates; the "package" data scheme is needed because these
     * broadcasts carry a package: URI and a filter without it would not match them.
     */
    private void registerPackageReceiver() {
        if (activity != null && !receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");
            activity.registerReceiver(packageReceiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * Unregisters before the base class tears down, so the receiver lives from creation or view
     * inflation until the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        if (activity != null && receiverRegistered) {
            activity.unregisterReceiver(packageReceiver);
            receiverRegistered = false;
        }
        super.onDestroyView();
    }

    /**
     * Clears tasks in DownloadManager, then empties the adapter; the caller refreshes select state
     * and the empty view afterwards.
     */
    private void clearAllDownloads() {
        DownloadManager.getInstance().clearTasks();
        if (fileAdapter != null) {
            fileAdapter.clear();
        }
    }

    /**
     * Hides the task in DownloadManager, removes it from the adapter and presenter, then updates
     * category counts. With {A: 2}, removing one A task leaves {A: 1}. Removing the last A task
     * finds a count of 1 or less, so the filter drops back to "all" if it was A and the tabs are
     * recounted. Exceptions are swallowed without logging.
     */
    private void removeDownloadTask(DownloadInfo task) {
        try {
            DownloadManager.getInstance().hideTask(task);
            if (fileAdapter != null) {
                fileAdapter.removeTask(task);
            }
            if (typeTabs != null) {
                List<DownloadInfo> taskList = new ArrayList<>();
                taskList.add(task);
                typeTabs.removeTasks(taskList);
            }
            String type = MimeTypeUtils.getFileCategory(task);
            if (typeCounts == null || !typeCounts.containsKey(type) || typeCounts.get(type) <= 1) {
                if (currentFilter.equals(type)) {
                    currentFilter = "all";
                }
                if (fileAdapter != null) {
                    fileAdapter.setFilter(currentFilter);
                }
                updateTypeTabs();
            } else {
                typeCounts.put(type, typeCounts.get(type) - 1);
            }
        } catch (Exception e) {

        }

    }

    /**
     * The same bookkeeping as removeDownloadTask, but the tabs are rebuilt at most once, after the
     * loop. For example, {A: 3} with three A tasks removed goes 3 to 2, 2 to 1, and the third
     * finds 1, so needUpdateTabs is set and updateTypeTabs recounts from what the adapter still
     * holds.
     */
    private void removeDownloadTasks(ArrayList<DownloadInfo> tasks) {
        try {
            DownloadManager.getInstance().hideTasks(tasks);
            boolean needUpdateTabs = false;
            if (fileAdapter != null) {
                fileAdapter.removeTasks(tasks);
            }
            if (typeTabs != null) {
                typeTabs.removeTasks(tasks);
            }
            for (DownloadInfo e : tasks) {
                String type = MimeTypeUtils.getFileCategory(e);
                if (typeCounts == null || !typeCounts.containsKey(type) || typeCounts.get(type) <= 1) {
                    if (currentFilter.equals(type)) {
                        currentFilter = "all";
                    }
                    needUpdateTabs = true;
                } else {
                    typeCounts.put(type, typeCounts.get(type) - 1);
                }
            }
            if (needUpdateTabs) {
                if (fileAdapter != null) {
                    fileAdapter.setFilter(currentFilter);
                }
                updateTypeTabs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Search resets the filter and returns false. Only the more item with a found anchor view
     * shows a popup and reports the click as handled. The popup's choices come back through
     * onSelect via setSelectListener(this).
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            resetFilter();
        } else {
            if (item.getItemId() == R.id.menu_more) {
                View anchorView = toolbar.findViewById(R.id.menu_more);
                if (anchorView != null) {
                    int[] moreMenuTitles = getMoreMenuItems();
                    HomeMenuPopup menu = new HomeMenuPopup(activity, moreMenuTitles, true);
                    // Only the last entry, sort_by, is flagged in the checked array; all others
                    // stay false.
                    if (moreMenuTitles[moreMenuTitles.length - 1] == R.string.sort_by) {
                        boolean[] valueCheckeds = new boolean[moreMenuTitles.length];
                        Arrays.fill(valueCheckeds, false);
                        valueCheckeds[moreMenuTitles.length - 1] = true;
                        menu.setCheckedItems(valueCheckeds);
                    }
                    menu.setSelectListener(this);
                    int[] local = new int[2];
                    anchorView.getLocationOnScreen(local);
                    int offset = local[1];
                    menu.showAtLocation(anchorView, Gravity.TOP | Gravity.END, 0, offset + anchorView.getHeight());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Search and more are hidden in select mode and also when there are no tasks. appwall_space is
     * shown exactly when either of those holds, i.e. the opposite of the list-with-menu state.
     */
    private void refreshToolbarMenu() {
        if (isSelectMode()) {
            toolbar.getMenu().findItem(R.id.menu_search).setVisible(false);
            toolbar.getMenu().findItem(R.id.menu_more).setVisible(false);
        } else {
            toolbar.getMenu().findItem(R.id.menu_search).setVisible(getFileAdapter().getTaskCount() != 0);
            toolbar.getMenu().findItem(R.id.menu_more).setVisible(getFileAdapter().getTaskCount() != 0);
        }
        rootView.findViewById(R.id.appwall_space).setVisibility((getFileAdapter().getTaskCount() != 0 && !isSelectMode()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Both branches format the same "selected items" string, the second with a literal 0. Rename
     * is enabled only for exactly one task, share and delete for one or more, and the theme tint
     * follows each enabled state.
     */
    private void updateSelectionUi() {
        int size = selectedTasks.size();
        if (size != 0) {
            selectCountText.setText(String.format(getString(R.string.selected_items), size));
        } else {
            selectCountText.setText(String.format(getString(R.string.selected_items), 0));
        }
        renameButton.setEnabled(size == 1);
        ThemeManager.getInstance().applyWithEnabled(renameButton, size == 1);
        rootView.findViewById(R.id.share).setEnabled(size > 0);
        ThemeManager.getInstance().applyWithEnabled(rootView.findViewById(R.id.share), size > 0);
        deleteButton.setEnabled(size > 0);
        ThemeManager.getInstance().applyWithEnabled(deleteButton, size > 0);
    }

    private void shareTasks(List<DownloadInfo> list) {
        try {
            Intent secondIntent;
            ArrayList<Uri> uris = new ArrayList<>(list.size());
            for (DownloadInfo task : list) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uris.add(FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authorities), new File(task.filePath)));
                } else {
                    uris.add(Uri.fromFile(new File(task.filePath)));
                }
            }

            if (list.size() == 1) {
                secondIntent = new Intent(Intent.ACTION_SEND);
                secondIntent.setType(list.get(0).extra instanceof ProgressExtra1 ? ((ProgressExtra1) list.get(0).extra).mMimeType : "*/*");
                secondIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            } else {
                secondIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                secondIntent.setType("*/*");
                secondIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
            startActivityForResult(secondIntent, 900);
        } catch (Exception e) {
            Logger.d("DownloadLog", e);
        }
    }

    /**
     * Confirmed deletes go through removeDownloadTask, then the filter is re-applied and the empty
     * state rechecked, which can also end select mode.
     */
    private void showDeleteConfirm(final DownloadHolder holder) {
        DialogHelper.showDeleteDialog(activity, new DialogHelper.DialogCallback() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onComplete() {
                removeDownloadTask(holder.item);
                fileAdapter.setFilter(currentFilter);
                refreshEmptyState();
            }

            @Override
            public void onDismiss() {
            }
        }, getString(R.string.confirm_file_delete));
    }

    /**
     * Finished tasks get five actions and unfinished ones two, so the same index means different
     * actions. For example, index 1 is copy link for a finished task but delete for an unfinished
     * one; the switches below must stay in step with these arrays.
     */
    private void showItemMenu(final DownloadHolder holder, View anchor, final boolean completed) {
        int[] items = completed
                ? new int[]{R.string.open_with, R.string.copy_link, R.string.rename, R.string.ac_share, R.string.delete}
                : new int[]{R.string.copy_link, R.string.delete};
        HomeMenuPopup menu = new HomeMenuPopup(activity, items, true);
        menu.setDismissListener(new HomeMenuPopup.DismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        menu.setItemClickListener(new HomeMenuPopup.ItemClickListener() {
            @Override
            public void onItemClick(int index) {
                if (completed) {
                    switch (index) {
                        case 0:
                            openDownloadedFile(holder.item);
                            break;
                        case 1:
                            ClipboardHelper.copy(activity, holder.item.url);
                            ToastUtil.show(activity, R.string.menu_copy_succeed);
                            break;
                        case 2:
                            try {
                                // As in the bottom-bar rename, a missing file stops with a toast,
                                // while an exception in the check falls through to the dialog.
                                if (!DownloadDao.isFileExists(holder.item)) {
                                    ToastUtil.show(activity, R.string.file_exist_tips);
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            DialogHelper.showRenameFileDialog(activity, holder.item, new DialogHelper.DialogCallback() {
                                @Override
                                public void onDismiss() {
                                }
                                @Override
                                public void onComplete() {
                                    // Rebinds the row at once to show the new name, then reloads
                                    // so the list order follows the active sort.
                                    holder.bind(holder.item);
                                    String sort = AppPreferences.getInstance().getString("prisario_download_sort_by", "date");
                                    if ("type".equals(sort)) {
                                        loadFilesInBackground();
                                    } else if ("fileName".equals(sort)) {
                                        queryFilesAsync(true, sort);
                                    } else {
                                        reloadSortedFiles(sort);
                                    }
                                }
                                @Override
                                public void onCancel() {
                                }
                            });
                            break;
                        case 3:
                            shareSingleTask(holder.item);
                            break;
                        case 4:
                            showDeleteConfirm(holder);
                            break;
                    }
                } else {
                    switch (index) {
                        case 0:
                            ClipboardHelper.copy(activity, holder.item.url);
                            ToastUtil.show(activity, R.string.menu_copy_succeed);
                            break;
                        case 1:
                            showDeleteConfirm(holder);
                            break;
                    }
                }
            }
        });
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Anchors the popup at the top of the pressed view, with no extra offset.
        menu.showAtLocation(anchor, Gravity.TOP | Gravity.END, 0, location[1]);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selected tasks go into ObjectStore rather than the Bundle, under a class-qualified
        // key. Only the mode flag is stored in the Bundle.
        ObjectStore.put(selectFileKey, selectedTasks);
        // The flag and the ObjectStore entry are read back together in onViewInflated.
        outState.putBoolean(checkModuleKey, selectMode);
    }

    @Override
    protected void onViewInflated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Restoring happens before the adapter is built, so lines setting its select mode and
        // selected tasks see the restored values.
        if (savedInstanceState != null) {
            List<DownloadInfo> list = (List<DownloadInfo>) ObjectStore.get(selectFileKey, true);
            if (list != null) {
                selectedTasks.addAll(list);
            }
            selectMode = savedInstanceState.getBoolean(checkModuleKey, false);
        }
        selectLayout = view.findViewById(R.id.select_layout);
        ((ImageView) view.findViewById(R.id.select_close)).setOnClickListener(this);
        selectCountText = view.findViewById(R.id.select_count);
        view.findViewById(R.id.select_all).setOnClickListener(this);
        selectAllIcon = view.findViewById(R.id.select_all_icon);
        selectAllText = view.findViewById(R.id.select_all_text);
        toolbar = view.findViewById(R.id.bm_download_toolbar);
        titleText = view.findViewById(R.id.tool_bar_title);
        // The navigation icon is removed in select mode and restored by exitSelectMode, so back is
        // reachable only outside select mode.
        toolbar.setNavigationOnClickListener(v -> {
            activity.onBackPressed();
        });
        toolbar.inflateMenu(R.menu.download_style_a_menu);
        toolbar.setOnMenuItemClickListener(this);
        RecyclerView recycler = view.findViewById(R.id.download_recycler);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // The fragment itself is the item listener, so row clicks arrive in onItemClick and
        // onItemLongClick.
        fileAdapter = new BookmarkStore(activity);
        fileAdapter.setSelectMode(selectMode);
        fileAdapter.setSelectedTasks(selectedTasks);
        fileAdapter.setItemListener(this);
        recycler.setAdapter(fileAdapter);

        bottomBarLayout = view.findViewById(R.id.bottom_bar_layout);
        renameButton = view.findViewById(R.id.rename);
        renameButton.setOnClickListener(this);
        view.findViewById(R.id.share).setOnClickListener(this);
        deleteButton = view.findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);
        view.findViewById(R.id.more).setOnClickListener(this);
        emptyView = view.findViewById(R.id.download_empty);

        // Must exist before any data arrives, because onDataLoaded and the apply methods call
        // typeTabs.onDataChanged without a null check.
        typeTabs = new TypeTabsPresenter(this, view);
        typeTabs.init();
        fileTypeRecycler = view.findViewById(R.id.file_type_recyclerview);
        fileTypeRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // Second registration attempt for the case where activity was still null in onCreate; the
        // flag prevents a double registration.
        registerPackageReceiver();
        reload();
    }

    /**
     * 重置 type Tab 视图
     */
    public void refreshTypeTabs() {
        // Forwards select-mode exit to the presenter; exitSelectMode calls it while the tabs are
        // shown.
        if (typeTabs != null) {
            typeTabs.onSelectModeExited();
        }
    }

    @Override
    protected Object loadData() {
        SortResult result = new SortResult();
        String sort = AppPreferences.getInstance().getString("prisario_download_sort_by", "date");
        if ("type".equals(sort)) {
            result.items = sortByFileType(DownloadDao.queryUnfinished(false));
            result.otherItems = sortByFileType(DownloadDao.queryFinished(false));
        } else if ("fileName".equals(sort)) {
            result.items = DownloadDao.queryUnfinishedSorted(true, sort);
            result.otherItems = DownloadDao.queryFinishedSorted(true, sort);
        } else {
            result.items = DownloadDao.queryUnfinishedSorted(false, sort);
            result.otherItems = DownloadDao.queryFinishedSorted(false, sort);
        }
        return result;
    }


    // 按 MIME 类型给每个任务分配类别序号，再按序号排序
    public List<DownloadInfo> sortByFileType(List<DownloadInfo> fileList) {
        // Ranks: image 1, video 2, audio 3, pdf 4, APK 5, text 6, anything else or an empty MIME
        // type 7. For example, "image/png" gets 1 and "application/zip" gets 7. Prefix checks run
        // before the pdf check, so any "text/..." type ranks 6 even if it mentions pdf. Both
        // typeOrder on each task and the list passed in are changed in place.
        for (int i = 0; i < fileList.size(); i++) {
            DownloadInfo task = fileList.get(i);
            String type = MimeTypeUtils.getMimeType(task);
            if (!TextUtils.isEmpty(type)) {
                if (type.startsWith("audio")) {
                    task.typeOrder = 3;
                } else if (type.startsWith("image")) {
                    task.typeOrder = 1;
                } else if (type.startsWith("text")) {
                    task.typeOrder = 6;
                } else if (type.startsWith("video")) {
                    task.typeOrder = 2;
                } else if (type.equals("application/vnd.android.package-archive")) {
                    task.typeOrder = 5;
                } else if (type.contains("pdf")) {
                    task.typeOrder = 4;
                } else {
                    task.typeOrder = 7;
                }
            } else {
                task.typeOrder = 7;
            }
        }
        // Collections.sort is stable, so tasks of equal rank keep the order the DAO returned;
        // ranks 1 to 7 keep the subtraction from overflowing.
        Collections.sort(fileList, new Comparator<DownloadInfo>() {
            @Override
            public int compare(DownloadInfo left, DownloadInfo right) {
                return left.typeOrder - right.typeOrder;
            }
        });
        return fileList;
    }

    @Override
    protected void onDataLoaded(Object result) {
        // Full refresh, unlike the apply methods: list, presenter, category tabs, empty view. The
        // pending-task lookup runs last so the adapter already holds the tasks it searches.
        fileAdapter.setData(((SortResult) result).items, ((SortResult) result).otherItems);
        typeTabs.onDataChanged();
        updateTypeTabs();
        refreshEmptyState();
        openPendingTaskFromArgs();
    }

    /**
     * Carries both query results from loadData to onDataLoaded as a plain Object; both
     * sides cast to this type.
     */
    class SortResult {
        /**
         * Unfinished tasks; otherItems holds finished ones, matching the DAO queries in loadData.
         */
        private List<DownloadInfo> items;
        private List<DownloadInfo> otherItems;
    }

    /**
     * The checkbox state read before flipping decides whether the task is added or removed. List
     * membership is not checked, and remove relies on DownloadInfo equality.
     */
    public void toggleItemSelection(DownloadHolder holder) {
        boolean checked = holder.checkBox.isChecked();
        holder.checkBox.setChecked(!checked);
        if (!checked) {
            selectedTasks.add(holder.item);
        } else {
            selectedTasks.remove(holder.item);
        }
        // The select-all button is updated before the count text and bottom-bar enable states.
        updateSelectAllButton();
        updateSelectionUi();
    }

    /**
     * pendingTask is set before opening, so an APK installed from here can be matched by the
     * package receiver. On the first open of a ProgressExtra1 task the opened flag is stored
     * through DownloadDao.update, and the filter is re-applied to redraw. If the existence check
     * throws, the file is opened anyway.
     */
    private void openDownloadedFile(final DownloadInfo task) {
        pendingTask = task;
        try {
            if (DownloadDao.isFileExists(task)) {
                FileOpenHelper.openDownloadedFile(activity, task);
                if (task.extra instanceof ProgressExtra1) {
                    ((ProgressExtra1) task.extra).isOpenedFile = 1;
                    DownloadDao.update(task);
                    fileAdapter.setFilter(currentFilter);
                }
            } else {
                ToastUtil.show(activity, R.string.file_exist_tips);
            }
        } catch (Exception ex) {
            FileOpenHelper.openDownloadedFile(activity, task);
        }
    }

    /**
     * Non-ascending query for the "totalSize" and "date" sorts.
     */
    public void reloadSortedFiles(String orderBy) {
        queryFilesAsync(false, orderBy);
    }

    public void queryFilesAsync(boolean orderByAsc, String orderBy) {
        // Runs the DAO queries off the UI thread; queryFiles posts the result back.
        BackgroundExecutor.getInstance().execute(() -> queryFiles(orderByAsc, orderBy));
    }

    /**
     * Row clicks and category tab clicks share this listener. In select mode a row click only
     * toggles selection. Otherwise the progress button maps status 1 or 2 to pause, 4 to restore
     * and 0 or 3 to start. Nothing happens if DownloadQueue has no task for the tag. Status 5 is
     * what the item menu treats as completed, and only such rows open on a plain click.
     */
    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
        if (holder instanceof DownloadHolder) {
            DownloadHolder dh = (DownloadHolder) holder;
            if (selectMode) {
                toggleItemSelection(dh);
            } else {
                if (v.getId() == R.id.item_progress) {
                    Log.d("DownloadLog", "mFile.status = " + dh.item.status);
                    DownloadTask task = DownloadQueue.getInstance().getTask(dh.item.tag);
                    if (task != null) {
                        int status = dh.item.status;
                        if (status == 1 || status == 2) {
                            task.pause();
                        } else if (status == 4) {
                            task.restore();
                        } else if (status == 0 || status == 3) {
                            task.start();
                        }
                    }
                } else if (v.getId() == R.id.item_menu_more) {
                    showItemMenu(dh, v, dh.item.status == 5);
                } else if (dh.item.status == 5) {
                    openDownloadedFile(dh.item);
                }
            }
        }

        // A tab click hides the type tabs, leaves select mode and toggles the tab. When the
        // adapter then reports no selected position (-1) the filter becomes "all", otherwise the
        // tab's category.
        if (holder instanceof FileTypeAdapter.FileTypeViewHolder) {
            resetTypeTabs();
            exitSelectMode();
            FileTypeAdapter.FileTypeViewHolder fileTypeViewHolder = (FileTypeAdapter.FileTypeViewHolder) holder;
            fileTypeAdapter.toggleSelection(position);
            if (fileTypeAdapter.getSelectedPosition() == -1) {
                currentFilter = "all";
            } else {
                currentFilter = fileTypeViewHolder.getType();
            }
            fileAdapter.setFilter(currentFilter);
            fileTypeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder holder, View v, int position) {
        // A long press outside select mode adds the pressed task first, so select mode starts with
        // that row already checked. Returning true consumes the long press in both modes.
        if (holder instanceof DownloadHolder) {
            DownloadHolder dh = (DownloadHolder) holder;
            if (selectMode) {
                toggleItemSelection(dh);
            } else {
                selectedTasks.add(dh.item);
                enterSelectMode(false);
                updateSelectionUi();
            }
        }
        return true;
    }

    /**
     * Touches are never consumed here, so the rows keep their normal touch handling.
     */
    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder holder, View v, int position, MotionEvent event) {
        return false;
    }

    @Override
    public void onSelect(int title, int position) {

        // Both the sort and select entries do nothing when there are no tasks.
        final int dataSize = getFileAdapter().getTaskCount();
        if (title == R.string.sort_by) {
            if (dataSize == 0) {
                return;
            }
            // The current sort index highlights its row in the sort popup.
            int type = getSortOrder();
            ItemPopupMenu menu = new ItemPopupMenu(activity, SORT_MENU_ITEMS, true);
            menu.setHighlightIndex(type);
            menu.setTextSize(14);
            menu.setIconSize(20);
            menu.setListener(new ItemPopupMenu.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Each choice starts its reload with an explicit key and then stores the same
                    // key, so later renames and loadData reuse the chosen order.
                    if (position == 0) {
                        queryFilesAsync(true, "fileName");
                        AppPreferences.getInstance().putString("prisario_download_sort_by", "fileName");
                    } else if (position == 1) {
                        reloadSortedFiles("totalSize");
                        AppPreferences.getInstance().putString("prisario_download_sort_by", "totalSize");
                    } else if (position == 2) {
                        reloadSortedFiles("date");
                        AppPreferences.getInstance().putString("prisario_download_sort_by", "date");
                    } else if (position == 3) {
                        loadFilesInBackground();
                        AppPreferences.getInstance().putString("prisario_download_sort_by", "type");
                    }
                }
            });
            View anchor = toolbar.findViewById(R.id.menu_more);
            if (anchor != null) {
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                menu.showAt(anchor, Gravity.TOP | Gravity.END, 0, location[1] + anchor.getHeight());
            } else {
                // Without the toolbar's more view the popup is shown relative to the appwall view
                // instead.
                menu.show(activity.findViewById(R.id.appwall));
            }
        }

        if (title == R.string.select) {
            if (dataSize == 0) {
                return;
            }
            // With exactly one task it is preselected; with more, select mode starts with an empty
            // selection.
            if (dataSize == 1) {
                List<DownloadInfo> list = getFileAdapter().getFilteredTasks();
                selectedTasks.addAll(list);
            }
            enterSelectMode(false);
            updateSelectionUi();
        } else if (title == R.string.clear_download) {
            ConfirmDialog.DialogBuilder builder = BrowserUtils2.newDialogBuilder(activity);
            builder.title = activity.getString(R.string.clear);
            builder.message = activity.getString(R.string.clear_download_tip);
            builder.negativeText = activity.getString(R.string.cancel);
            builder.positiveText = activity.getString(R.string.confirm);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearAllDownloads();
                    pushStateToAdapter();
                    refreshEmptyState();
                    dialog.dismiss();
                }
            };
            ConfirmDialog.show(activity, builder);
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Reapplies theme colors to the toolbar, title, menu icons and type tabs, then re-pushes
        // state so the rows redraw.
        ThemeManager.getInstance().applyToToolbar(toolbar);
        titleText.setTextColor(ThemeManager.getInstance().getTitleColor());
        Menu menu = toolbar.getMenu();
        MenuItem menuSearch = menu.findItem(R.id.menu_search);
        MenuItem menuMore = menu.findItem(R.id.menu_more);
        VectorDrawableCompat drawableSearch = VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_search_24dp_2, activity.getTheme());
        VectorDrawableCompat drawableMore = VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_more_vert_24dp, activity.getTheme());
        if (drawableSearch != null) {
            // LightingColorFilter multiplies each drawable pixel by the toolbar icon color,
            // tinting the vector icons; it is skipped if the drawable could not be created.
            drawableSearch.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getToolbarIconColor(), 1));
            menuSearch.setIcon(drawableSearch);
        }

        if (drawableMore != null) {
            drawableMore.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getToolbarIconColor(), 1));
            menuMore.setIcon(drawableMore);
        }
        typeTabs.applyTheme();
        if (fileTypeAdapter != null) {
            fileTypeAdapter.notifyDataSetChanged();
        }
        pushStateToAdapter();
    }
}
