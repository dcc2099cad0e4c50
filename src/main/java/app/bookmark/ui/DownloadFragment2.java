/*
 * Shows the download list, with unfinished downloads first and finished ones second. Above it sits
 * a horizontal strip of file-category chips that filters the list, and below it a bottom bar that
 * offers either "clear all" or, in multi-select edit mode, select-all, share, delete and a
 * one-item menu. Data comes from loadData into onDataLoaded, which fills the list adapter,
 * rebuilds the category strip from per-category counts and restores edit mode after a state save.
 * The fields checkModule, selectedFiles and currentType hold the shared UI state, and
 * pushStateToAdapter copies them into the list adapter after each change. A package broadcast
 * receiver, registered in onCreate, can delete the most recently opened APK once a matching
 * package is installed.
 */
package app.bookmark.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dialog.ConfirmDialog;
import app.adapter.BookmarkStore;
import app.adapter.FileTypeAdapter;
import app.browser2.AppPreferences;
import app.browser2.BrowserUtils2;
import app.browser2.DialogHelper;
import app.browser2.FileOpenHelper;
import app.browser2.MimeTypeUtils;
import app.dialog.HomeMenuPopup;
import app.download2.DownloadDao;
import app.download2.DownloadManager;
import app.search.BookmarkSearchController;
import app.utils.CollectionUtils;
import app.utils.Logger;
import app.utils.ToastUtil;
import base.BaseFragment;
import browser.holder.DownloadHolder;
import com.prisario.browser.activity.DownloadOfflinePageActivity;
import com.lzy.okserver.model.ProgressExtra1;
import common.ClipboardHelper;
import app.utils.ObjectStore;
import executor.BackgroundExecutor;
import listener.RecyclerItemListener;
import model.DownloadInfo;
import app.queue.DownloadQueue;
import theme.ThemeManager;
import app.task.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.easyweb.browser.R;

public class DownloadFragment2 extends BaseFragment implements View.OnClickListener, RecyclerItemListener {
    /**
     * Key into ObjectStore for the selected items across a state save; prefixing the class name
     * keeps it apart from keys written by other classes.
     */
    private final String selectFileKey = DownloadFragment2.class.getName() + ".KEY_SELECT_FILE";
    /**
     * Bundle key for the edit-mode flag, written in onSaveInstanceState and read in
     * onViewInflated.
     */
    private final String checkModuleKey = "KEY_CHECK_MODULE";

    private RecyclerView fileTypeList;     //文件类型列表
    private FileTypeAdapter typeAdapter;  //文件类型列表Adapter
    private BookmarkStore fileAdapter;  // 下载内容列表Adapter
    private ViewGroup bottomBar;

    private ViewGroup selectLayout;
    private AppCompatImageView selectIcon;
    private TextView selectText;
    private ViewGroup shareLayout;
    private ViewGroup clearLayout;
    private TextView clearText;
    private AppCompatImageView clearIcon;
    private View moreButton;

    private View mEmptyView;
    /**
     * Recomputed by updateSelectionUi; the select button in onClick reads it to decide between
     * selecting everything and clearing the selection.
     */
    private boolean allSelected;//是否全选
    /**
     * Search controller over the list; most callers check it for null, so it is created only in
     * onViewInflated.
     */
    public BookmarkSearchController typeFilter;

    /**
     * Number of loaded items per category string, rebuilt by refreshTypeList and decremented by
     * removeFile/removeFiles; null until the first refresh.
     */
    private HashMap<String, Integer> typeCount;

    private boolean checkModule = false;  //是否多选模式
    /**
     * Either "all" or the category of the selected chip; it is passed to the list adapter as its
     * filter.
     */
    public String currentType = "all";
    /**
     * Final list that is changed in place and handed to the adapter through setSelectedTasks, so
     * both see the same selection.
     */
    private final ArrayList<DownloadInfo> selectedFiles = new ArrayList<>();
    /**
     * Guards unregistering in onDestroyView so the receiver is only unregistered after onCreate
     * registered it.
     */
    private boolean isReceiverRegister = false;
    /**
     * Last item passed to openDownloadedFile; packageReceiver compares a newly installed package
     * against this file.
     */
    private DownloadInfo currentFileInfo;

    /**
     * With zero tasks the empty view shows, the bottom bar hides and edit mode is left, since
     * there is nothing left to select; with one or more tasks the reverse applies.
     */
    private void updateEmptyAndBottomBar() {
        mEmptyView.setVisibility(fileAdapter.getTaskCount() > 0 ? View.GONE : View.VISIBLE);
        bottomBar.setVisibility(fileAdapter.getTaskCount() > 0 ? View.VISIBLE : View.GONE);
        if (fileAdapter.getTaskCount() < 1) {
            exitEditMode();
        }

    }

    //展示清理弹框
    private void showClearDialog() {
        // In edit mode the dialog deletes only the selection; otherwise it offers to clear every
        // download.
        if (checkModule) {
            if (selectedFiles.isEmpty()) {
                ToastUtil.show(activity, R.string.select_empty);
            } else {
                ConfirmDialog.DialogBuilder builder = BrowserUtils2.newDialogBuilder(activity);
                builder.title = getString(R.string.delete);
                builder.message = getString(R.string.delete_download_tip);
                builder.negativeText = getString(R.string.cancel);
                builder.positiveText = getString(R.string.delete);
                builder.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Order matters: the files are removed while selectedFiles still holds
                        // them, then the selection is emptied and pushed to the adapter, and last
                        // the empty-view check may leave edit mode.
                        removeFiles(selectedFiles);
                        selectedFiles.clear();
                        pushStateToAdapter();
                        updateEmptyAndBottomBar();
                    }
                };
                ConfirmDialog.show(activity, builder);
            }
        } else {
            ConfirmDialog.DialogBuilder builder = BrowserUtils2.newDialogBuilder(activity);
            builder.title = getString(R.string.clear);
            builder.message = getString(R.string.clear_download_tip);
            builder.negativeText = getString(R.string.cancel);
            builder.positiveText = getString(R.string.confirm);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Clears everything and then syncs the adapter and bottom bar the same way the
                    // delete branch does.
                    clearAll();
                    pushStateToAdapter();
                    updateEmptyAndBottomBar();
                }
            };
            ConfirmDialog.show(activity, builder);
        }
    }

    //刷新文件类型列表
    private void refreshTypeList() {
        // Builds chips in the order of sortFilesByType, adding a chip the first time a category
        // appears and counting the rest. For example, categories A, A, B give chips [A, B] and
        // counts A=2, B=1. Any exception leaves the strip as it was.
        try {
            List<DownloadInfo> allTask = fileAdapter.getAllTasks();
            List<String> typeList = new ArrayList<>();
            typeCount = new HashMap<>();
            // sortFilesByType sorts the list it receives and also writes each item's category
            // field.
            for (DownloadInfo item : sortFilesByType(allTask)) {
                String fileCategory = MimeTypeUtils.getFileCategory(item);
                if (!typeCount.containsKey(fileCategory)) {
                    typeList.add(fileCategory);
                    typeCount.put(fileCategory, 1);
                } else {
                    typeCount.put(fileCategory, typeCount.get(fileCategory) + 1);
                }
            }
            // A new adapter is made on every refresh, so any chip selection from before is
            // dropped.
            typeAdapter = new FileTypeAdapter(activity, typeList, this);
            fileTypeList.setAdapter(typeAdapter);
            typeAdapter.notifyDataSetChanged();
            // With fewer than two categories, filtering would not narrow the list, so the strip is
            // hidden.
            fileTypeList.setVisibility(typeList.size() < 2 ? View.GONE : View.VISIBLE);
        } catch (Exception ignored) {

        }

    }

    /**
     * Runs on the executor thread from loadFilesAsync: it does both queries off the UI thread and
     * then posts only the adapter update to it.
     */
    private void loadFilesOnUi(boolean isAll, String orderBy) {
        List<DownloadInfo> item1 = DownloadDao.queryUnfinishedSorted(isAll, orderBy);
        List<DownloadInfo> item2 = DownloadDao.queryFinishedSorted(isAll, orderBy);
        activity.runOnUiThread(() -> fileAdapter.setData(item1, item2));
    }

    /**
     * Used for sort orders other than "type" and "fileName", matching the last branch of loadData,
     * which also passes false.
     */
    public void loadFilesSorted(String orderBy) {
        loadFilesAsync(false, orderBy);
    }

    /**
     * The "fileName" order calls this with true, as loadData does.
     */
    public void loadFilesAsync(boolean isAll, String orderBy) {
        BackgroundExecutor.getExecutor().execute(() -> loadFilesOnUi(isAll, orderBy));
    }

    private void loadSortedFiles() {
        // Unfinished items go first and finished items second, the same order loadData uses.
        List<DownloadInfo> sortedFinish = sortFilesByType(DownloadDao.queryUnfinished(false));
        List<DownloadInfo> sortedUnFinish = sortFilesByType(DownloadDao.queryFinished(false));
        // Both lists are fully built before the adapter is touched on the UI thread.
        activity.runOnUiThread(
                () -> fileAdapter.setData(sortedFinish, sortedUnFinish));
    }

    /**
     * Background entry point for the "type" sort order.
     */
    public void loadTypeSortedAsync() {
        BackgroundExecutor.getExecutor().execute(this::loadSortedFiles);
    }

    //刷新文件类型列表时的排序
    public List<DownloadInfo> sortFilesByType(List<DownloadInfo> list) {
        // Gives each item a sort key from its MIME type: image 1, video 2, audio 3, pdf 4, APK 5,
        // text 6, anything else or an empty type 7. The checks run in order, so "text/plain" is
        // caught by the text prefix before the pdf test, and "application/pdf" reaches the
        // contains("pdf") test.
        for (int i = 0; i < list.size(); i++) {
            DownloadInfo downloadInfo = list.get(i);
            String mimeType = MimeTypeUtils.getMimeType(downloadInfo);
            if (!TextUtils.isEmpty(mimeType)) {
                if (mimeType.startsWith("audio")) {
                    downloadInfo.category = 3;
                } else if (mimeType.startsWith("image")) {
                    downloadInfo.category = 1;
                } else if (mimeType.startsWith("text")) {
                    downloadInfo.category = 6;
                } else if (mimeType.startsWith("video")) {
                    downloadInfo.category = 2;
                } else if (mimeType.equals("application/vnd.android.package-archive")) {
                    downloadInfo.category = 5;
                } else if (mimeType.contains("pdf")) {
                    downloadInfo.category = 4;
                } else {
                    downloadInfo.category = 7;
                }
            } else {
                downloadInfo.category = 7;
            }
        }
        // Ascending by key; Collections.sort is stable, so items in the same category keep their
        // incoming order. Subtraction is safe because keys are 1 to 7.
        Collections.sort(list, new Comparator<DownloadInfo>() {
            @Override
            public int compare(DownloadInfo lhs, DownloadInfo rhs) {
                return lhs.category - rhs.category;
            }
        });

        // Returns the same list instance it was given, now sorted.
        return list;
    }

    // 选中的文件列表变化时需要更新FileAdapter里的数据
    private void pushStateToAdapter() {
        // Null check because callbacks can run before onViewInflated has created the adapter.
        if (fileAdapter != null) {
            fileAdapter.setSelectMode(checkModule);
            fileAdapter.setSelectedTasks(selectedFiles);
            fileAdapter.setFilter(currentType);
        }
    }

    private void updateSelectionUi() {
        // Counts the current selection; the activity, when it is the offline page activity, shows
        // this count.
        int size = CollectionUtils.size(selectedFiles);
        if (activity instanceof DownloadOfflinePageActivity ) {
            ((DownloadOfflinePageActivity) activity).updateSelectedCount(size);
        }

        // Compares against the adapter's total task count; when it matches, the button switches to
        // "deselect all".
        allSelected = size == fileAdapter.getTaskCount();
        selectIcon.setImageResource(allSelected ? R.drawable.ic_deselect_all : R.drawable.ic_select_all);
        selectText.setText(allSelected ? R.string.deselect_all : R.string.select_all);
        // Share and delete need at least one item, and the more button needs exactly one, which
        // matches the size check on R.id.more in onClick.
        shareLayout.setEnabled(size != 0);
        ThemeManager.getInstance().applyWithEnabled(shareLayout, shareLayout.isEnabled());
        clearLayout.setEnabled(size != 0);
        ThemeManager.getInstance().applyWithEnabled(clearLayout, clearLayout.isEnabled());
        moreButton.setEnabled(size == 1);
        ThemeManager.getInstance().applyWithEnabled(moreButton, moreButton.isEnabled());
    }

    /**
     * Opens the first loaded item whose key equals the "download_progress_tag" argument; no
     * arguments or an empty key does nothing.
     */
    private void openFromArguments() {
        if (getArguments() == null) {
            return;
        }
        String downloadKey = getArguments().getString("download_progress_tag", null);
        if (TextUtils.isEmpty(downloadKey)) {
            return;
        }
        for (DownloadInfo file : fileAdapter.getAllTasks()) {
            if (downloadKey.equals(file.key)) {
                openDownloadedFile(file);
                return;
            }
        }
    }

    /**
     * Records the item for packageReceiver even if the file turns out to be missing. After
     * opening, ProgressExtra1 items are marked with isOpenedFile = 1 and saved.
     */
    private void openDownloadedFile(DownloadInfo item) {
        currentFileInfo = item;
        try {
            // A missing file shows a toast and stops here, so the opened flag is not set.
            if (!DownloadDao.isFileExists(item)) {
                ToastUtil.show(activity, R.string.file_exist_tips);
                return;
            }
            FileOpenHelper.openDownloadedFile(activity, item);
            if (item.extra instanceof ProgressExtra1) {
                ProgressExtra1 progressExtra = (ProgressExtra1) item.extra;
                progressExtra.isOpenedFile = 1;
                DownloadDao.update(item);
                pushStateToAdapter();
            }
        } catch (Exception ex) {
            // Any exception in the check or update still tries to open the file, this time without
            // the existence check.
            FileOpenHelper.openDownloadedFile(activity, item);
        }
    }

    //清理全部的文件，同时更新适配器
    private void clearAll() {
        // Clears the manager's tasks, the search lists and the adapter, then rebuilds the strip,
        // which ends up with no chips.
        DownloadManager.getInstance().clearTasks();

        if (typeFilter != null) {
            typeFilter.clearLists();
        }

        if (fileAdapter != null) {
            fileAdapter.clear();
            typeCount.clear();
            refreshTypeList();
        }
    }

    //删除文件，同时更新适配器
    private void removeFile(DownloadInfo downloadInfo) {
        // Removes one item from the manager, the adapter and the search lists, then updates
        // counts. If its category had count 3 it drops to 2 and the strip stays; if it had count 1
        // (or is unknown), the category disappears, so an active filter on it falls back to "all"
        // and the strip is rebuilt. Exceptions are swallowed.
        try {
            DownloadManager.getInstance().hideTask(downloadInfo);
            if (fileAdapter != null) {
                fileAdapter.removeTask(downloadInfo);
            }
            if (typeFilter != null) {
                List<DownloadInfo> downloadInfos = new ArrayList<>();
                downloadInfos.add(downloadInfo);
                typeFilter.removeItems(downloadInfos);
            }
            String fileCategory = MimeTypeUtils.getFileCategory(downloadInfo);
            if (typeCount != null && typeCount.containsKey(fileCategory) && typeCount.get(fileCategory) > 1) {
                typeCount.put(fileCategory, typeCount.get(fileCategory) - 1);
            } else {
                if (currentType.equals(fileCategory)) {
                    currentType = "all";
                }
                if (fileAdapter != null) {
                    fileAdapter.setFilter(currentType);
                }
                refreshTypeList();
            }
        } catch (Exception ignored) {

        }
    }

    //删除选中文件，同时更新适配器
    private void removeFiles(ArrayList<DownloadInfo> list) {
        // Same steps as removeFile for a batch, but it rebuilds the strip at most once, after the
        // loop.
        try {
            DownloadManager.getInstance().hideTasks(list);
            if (fileAdapter != null) {
                fileAdapter.removeTasks(list);
            }
            if (typeFilter != null) {
                typeFilter.removeItems(list);
            }
            // Set when any removed item was the last of its category, so the filter and strip must
            // be refreshed.
            boolean x = false;
            for (DownloadInfo downloadInfo : list) {
                String fileCategory = MimeTypeUtils.getFileCategory(downloadInfo);
                if (typeCount != null && typeCount.containsKey(fileCategory) && typeCount.get(fileCategory) > 1) {
                    typeCount.put(fileCategory, typeCount.get(fileCategory) - 1);
                } else {
                    if (currentType.equals(fileCategory)) {
                        currentType = "all";
                    }
                    x = true;
                }
            }
            if (x) {
                if (fileAdapter != null) {
                    fileAdapter.setFilter(currentType);
                }
                refreshTypeList();
            }
        } catch (Exception ignored) {

        }
    }

    private void shareFiles(List<DownloadInfo> downloadInfos) {
        try {
            ArrayList<Uri> arrayList = new ArrayList<>(downloadInfos.size());
            for (DownloadInfo value : downloadInfos) {
                if (Build.VERSION.SDK_INT >= 24) {
                    arrayList.add(FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authorities), new File(value.filePath)));
                } else {
                    arrayList.add(Uri.fromFile(new File(value.filePath)));
                }
            }
            Intent intent;
            if (downloadInfos.size() == 1) {
                intent = new Intent("android.intent.action.SEND");
                intent.setType(downloadInfos.get(0).extra instanceof ProgressExtra1 ? ((ProgressExtra1) downloadInfos.get(0).extra).mMimeType : "*/*");
                intent.putExtra("android.intent.extra.STREAM", arrayList.get(0));
            } else {
                intent = new Intent("android.intent.action.SEND_MULTIPLE");
                intent.setType("*/*");
                intent.putParcelableArrayListExtra("android.intent.extra.STREAM", arrayList);
            }
            // Request code 900 is matched in onActivityResult, which then leaves edit mode.
            startActivityForResult(intent, 900);
        } catch (Exception e) {
            Logger.error("DownloadLog", e);
        }
    }

    /**
     * After the user confirms, removes the row's item and syncs the adapter and bottom bar.
     */
    private void confirmDelete(DownloadHolder holder) {
        DialogHelper.showDeleteDialog(activity, new DialogHelper.DialogCallback() {
            @Override
            public void onComplete() {
                removeFile(holder.item);
                pushStateToAdapter();
                updateEmptyAndBottomBar();
            }

            @Override
            public void onDismiss() {
            }

            @Override
            public void onCancel() {
            }
        }, getString(R.string.confirm_file_delete));
    }

    /**
     * Wraps one item so single and batch sharing share one path.
     */
    private void shareFile(DownloadInfo downloadInfo) {
        List<DownloadInfo> downloadInfos = new ArrayList<>();
        downloadInfos.add(downloadInfo);
        shareFiles(downloadInfos);
        downloadInfos.clear();
    }

    /**
     * Click positions index into menuStrings, so the switch cases below must follow the same
     * order. Finished items get open, copy link, rename, share and delete; unfinished items get
     * copy link and delete.
     */
    private void showItemMenu(DownloadHolder holder, View anchor, boolean finish) {
        int[] menuStrings = finish ? new int[]{
                R.string.open_with, R.string.copy_link, R.string.rename, R.string.ac_share, R.string.delete
        } : new int[]{
                R.string.copy_link, R.string.delete
        };
        HomeMenuPopup menu = new HomeMenuPopup(activity, menuStrings, true);
        menu.setDismissListener(new HomeMenuPopup.DismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        menu.setItemClickListener(new HomeMenuPopup.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (finish) {
                    switch (position) {
                        case 0:
                            openDownloadedFile(holder.item);
                            break;
                        case 1:
                            ClipboardHelper.copy(activity, holder.item.url);
                            ToastUtil.show(activity, R.string.menu_copy_succeed);
                            break;
                        case 2:
                            // A missing file stops the rename with a toast, but an exception from
                            // the check is only printed and the rename dialog still opens.
                            try {
                                if (!DownloadDao.isFileExists(holder.item)) {
                                    ToastUtil.show(activity, R.string.file_exist_tips);
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            DialogHelper.showRenameFileDialog(activity, holder.item, new DialogHelper.DialogCallback() {
                                @Override
                                public void onComplete() {
                                    // Rebinds the row straight away so it shows the new name
                                    // before the reload finishes.
                                    holder.bind(holder.item);
                                    // A rename can change sort position, so the list is reloaded
                                    // by the saved sort order, using the same branches as
                                    // loadData.
                                    String orderBy = AppPreferences.getInstance().getString("prisario_download_sort_by", "date");
                                    if("type".equals(orderBy)){
                                        loadTypeSortedAsync();
                                    }else if("fileName".equals(orderBy)){
                                        loadFilesAsync(true,orderBy);
                                    }else{
                                        loadFilesSorted(orderBy);
                                    }
                                }

                                @Override
                                public void onDismiss() {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            break;
                        case 3:
                            shareFile(holder.item);
                            break;
                        case 4:
                            confirmDelete(holder);
                            break;
                    }
                } else {
                    switch (position) {
                        case 0:
                            ClipboardHelper.copy(activity, holder.item.url);
                            ToastUtil.show(activity, R.string.menu_copy_succeed);
                            break;
                        case 1:
                            confirmDelete(holder);
                            break;
                    }
                }
            }
        });
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Anchors the menu at the top-end of the screen, level with the vertical position of the
        // tapped view.
        menu.showAtLocation(anchor, Gravity.TOP | Gravity.END, 0, location[1]);
    }

    // 安装完成后按设置自动删除刚打开的APK文件
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Off unless the preference is set.
            if (AppPreferences.getInstance().getBoolean("prisario_auto_delete_apk_after_installed", false)) {
                if (currentFileInfo != null) {
                    // The broadcast data has the form "package:name", so a contains test is used
                    // against the package name read from the APK file.
                    String packageName = intent.getDataString();
                    // Reads the package name from the APK that was last opened; if that file
                    // cannot be parsed, info is null and nothing is removed.
                    PackageInfo info = context.getPackageManager().getPackageArchiveInfo(currentFileInfo.filePath, PackageManager.GET_ACTIVITIES);
                    if (info != null && packageName != null && packageName.contains(info.packageName)) {
                        removeFile(currentFileInfo);
                        pushStateToAdapter();
                        updateEmptyAndBottomBar();
                    }

                }
            }
        }
    };

    /**
     * Restores the unfiltered view: the search hint comes back, toggleSelection(-1) leaves no chip
     * selected, and the list filter goes back to "all".
     */
    public void resetFilter() {
        ((DownloadOfflinePageActivity) activity).setScrollEnabled(true);
        typeFilter.refresh();
        typeFilter.showSearchHint();
        currentType = "all";
        typeAdapter.toggleSelection(-1);
        fileAdapter.setFilter(currentType);
        typeAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when already in edit mode. firstSelected may be null, as in onDataLoaded, where
     * only the bars need switching.
     */
    public void enterEditMode(DownloadInfo firstSelected) {
        if (!checkModule) {
            checkModule = true;
            shareLayout.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.VISIBLE);
            clearText.setText(R.string.delete);
            clearIcon.setImageResource(R.drawable.ic_delete_24dp);
            moreButton.setVisibility(View.VISIBLE);
            if (firstSelected != null) {
                selectedFiles.add(firstSelected);
            }
            pushStateToAdapter();
            updateSelectionUi();
            if (activity instanceof DownloadOfflinePageActivity) {
                ((DownloadOfflinePageActivity) activity).setSelectionMode(true);
            }
        }
    }

    /**
     * Does nothing outside edit mode. Otherwise it puts the bar back to "clear all", empties the
     * selection and syncs the adapter.
     */
    public void exitEditMode() {
        if (checkModule) {
            checkModule = false;
            selectLayout.setVisibility(View.GONE);
            selectIcon.setImageResource(R.drawable.ic_select_all);
            selectText.setText(R.string.select_all);
            shareLayout.setVisibility(View.GONE);
            clearLayout.setEnabled(true);
            ThemeManager.getInstance().applyWithEnabled(clearLayout, clearLayout.isEnabled());
            clearText.setText(R.string.clear);
            clearIcon.setImageResource(R.drawable.ic_delete_24dp);
            moreButton.setVisibility(View.GONE);
            selectedFiles.clear();
            pushStateToAdapter();
            if (activity instanceof DownloadOfflinePageActivity) {
                ((DownloadOfflinePageActivity) activity).setSelectionMode(false);
            }
        }
    }

    /**
     * The empty view here depends on the adapter's visible item count, so a filter that matches
     * nothing shows the empty view.
     */
    public void closeFilterPanel() {
        if (typeFilter != null) {
            typeFilter.reset();
        }
        if (activity instanceof DownloadOfflinePageActivity) {
            ((DownloadOfflinePageActivity) activity).setScrollEnabled(false);
        }
        mEmptyView.setVisibility(fileAdapter == null || fileAdapter.getItemCount() != 0 ? View.GONE : View.VISIBLE);
    }


    public BookmarkStore getFileAdapter() {
        return fileAdapter;
    }


    /**
     * Returns 0 before the adapter exists.
     */
    public int getItemCount() {
        if (fileAdapter == null) {
            return 0;
        }
        return fileAdapter.getItemCount();
    }


    /**
     * A missing controller counts as closed.
     */
    public boolean isFilterClosed() {
        return typeFilter == null || typeFilter.isQueryEmpty();
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // 900 is the request code used when sharing, so returning from the share sheet leaves edit
        // mode.
        if (i == 900) {
            exitEditMode();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Toggles between selecting every task that passes the current filter and selecting none.
        if (id == R.id.download_select) {
            selectedFiles.clear();
            if (!allSelected) {
                selectedFiles.addAll(fileAdapter.getFilteredTasks());
            }
            pushStateToAdapter();
            updateSelectionUi();
        } else if (id == R.id.download_share) {
            if (selectedFiles.isEmpty()) {
                ToastUtil.show(activity, R.string.select_empty);
            } else {
                shareFiles(selectedFiles);
            }
        } else if (id == R.id.download_clear) {
            showClearDialog();
        } else if (id == R.id.more && selectedFiles.size() == 1) {
            int[] menuStrings = new int[]{
                    R.string.open_with, R.string.copy_link, R.string.rename
            };
            HomeMenuPopup menu = new HomeMenuPopup(activity, menuStrings, true);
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
                            // The open and copy actions leave edit mode; rename leaves it only
                            // after the dialog completes.
                            openDownloadedFile(selectedFiles.get(0));
                            exitEditMode();
                            break;
                        case 1:
                            ClipboardHelper.copy(activity, selectedFiles.get(0).url);
                            ToastUtil.show(activity, R.string.menu_copy_succeed);
                            exitEditMode();
                            break;
                        case 2:
                            try {
                                if (!DownloadDao.isFileExists(selectedFiles.get(0))) {
                                    ToastUtil.show(activity, R.string.file_exist_tips);
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            DialogHelper.showRenameFileDialog(activity, selectedFiles.get(0), new DialogHelper.DialogCallback() {
                                @Override
                                public void onComplete() {
                                    exitEditMode();
                                    String orderBy = AppPreferences.getInstance().getString("prisario_download_sort_by", "date");
                                    if("type".equals(orderBy)){
                                        loadTypeSortedAsync();
                                    }else if("fileName".equals(orderBy)){
                                        loadFilesAsync(true,orderBy);
                                    }else{
                                        loadFilesSorted(orderBy);
                                    }
                                }

                                @Override
                                public void onDismiss() {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            break;
                    }
                }
            });
            // Rows with status 5 are treated as finished elsewhere in this class; for any other
            // status only copy link stays enabled.
            if (selectedFiles.get(0).status != 5) {
                menu.setEnabledItems(new boolean[]{false, true, false});
            }
            int[] location = new int[2];
            bottomBar.getLocationOnScreen(location);
            // Places the three-item menu above the bottom bar: bar top minus three item heights
            // minus 19 pixels. For example, a bar top at 2000 with 120 px items gives 2000 - 360 -
            // 19 = 1621.
            int offsetY = location[1] - (getResources().getDimensionPixelSize(R.dimen.main_menu_item_height) * 3) - 19;
            menu.showAtLocation(v, Gravity.TOP | Gravity.END, 0, offsetY);
        }
    }

    /**
     * Package add and replace broadcasts carry "package:" data, so the filter needs that scheme to
     * match them.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (activity != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
            intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
            intentFilter.addDataScheme("package");
            activity.registerReceiver(packageReceiver, intentFilter);
            isReceiverRegister = true;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters only when registration happened, so it is never done twice.
        if (activity != null && isReceiverRegister) {
            activity.unregisterReceiver(packageReceiver);
            isReceiverRegister = false;
        }
        super.onDestroyView();
    }

    /**
     * Handles clicks from both the download list and the chip strip; the holder type decides
     * which.
     */
    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int i) {
        if (viewHolder instanceof DownloadHolder) {
            DownloadHolder holder = (DownloadHolder) viewHolder;
            // In edit mode every tap on a row toggles its selection, whichever child view was hit.
            if (checkModule) {
                toggleItemChecked(holder);
            } else {
                // The progress button starts status 0 or 3, pauses status 2 and restores status 4;
                // other statuses, or no queued task for the key, do nothing.
                if (view.getId() == R.id.item_progress) {
                    Log.d("DownloadLog", "mFile.status = " + holder.item.status);
                    DownloadTask task = DownloadQueue.getInstance().getTask(holder.item.key);
                    if (task != null) {
                        switch (holder.item.status) {
                            case 0:
                            case 3:
                                task.start();
                                break;
                            case 2:
                                task.pause();
                                break;
                            case 4:
                                task.restore();
                                break;
                        }
                    }
                } else if (view.getId() == R.id.item_menu_more) {
                    showItemMenu(holder, view, holder.item.status == 5);
                } else if (holder.item.status == 5) {
                    openDownloadedFile(holder.item);
                }
            }
        }
        if (viewHolder instanceof FileTypeAdapter.FileTypeViewHolder) {
            // Choosing a chip closes search and edit mode first. If toggleSelection leaves
            // position -1 the tap deselected the chip, so the filter returns to "all".
            closeFilterPanel();
            exitEditMode();
            typeAdapter.toggleSelection(i);
            if (typeAdapter.getSelectedPosition() == -1) {
                currentType = "all";
            } else {
                currentType = ((FileTypeAdapter.FileTypeViewHolder) viewHolder).getType();
            }
            fileAdapter.setFilter(currentType);
            typeAdapter.notifyDataSetChanged();
        }
    }

    // 处理返回键，已处理时返回true
    public boolean onBackPressed() {
        if (checkModule) {
            exitEditMode();
            return true;
        }
        if (!isFilterClosed()) {
            closeFilterPanel();
            return true;
        }
        return false;
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder viewHolder, View view, int i) {
        if (viewHolder instanceof DownloadHolder) {
            DownloadHolder holder = (DownloadHolder) viewHolder;
            if (checkModule) {
                toggleItemChecked(holder);
            } else {
                enterEditMode(holder.item);
                updateSelectionUi();
            }
        }
        return true;
    }

    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder viewHolder, View view, int i, MotionEvent motionEvent) {
        return false;
    }

    public void toggleItemChecked(DownloadHolder holder) {
        // The checkbox state before the flip decides whether the item is added to or removed from
        // selectedFiles.
        boolean checked = holder.checkBox.isChecked();
        holder.checkBox.setChecked(!checked);
        if (!checked) {
            selectedFiles.add(holder.item);
        } else {
            selectedFiles.remove(holder.item);
        }
        updateSelectionUi();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The selection is kept in ObjectStore under a class-qualified key. Only the edit-mode
        // flag goes into the Bundle.
        ObjectStore.put(selectFileKey, selectedFiles);
        bundle.putBoolean(checkModuleKey, checkModule);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_style_c;
    }

    @Override
    protected void onViewInflated(View rootView, LayoutInflater layoutInflater, Bundle bundle) {
        if (bundle != null) {
            @SuppressWarnings("unchecked") List<DownloadInfo> resumeItems = (List<DownloadInfo>) ObjectStore.get(selectFileKey, true);
            if (resumeItems != null) {
                selectedFiles.addAll(resumeItems);
            }
            // The flag may come back true while the bars are still in normal mode; onDataLoaded
            // clears it and calls enterEditMode so the UI switches properly.
            checkModule = bundle.getBoolean(checkModuleKey, false);
        }
        RecyclerView recycleView = rootView.findViewById(R.id.download_recycler);
        recycleView.setHasFixedSize(true);
        recycleView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        fileAdapter = new BookmarkStore(activity);
        fileAdapter.setSelectMode(checkModule);
        fileAdapter.setSelectedTasks(selectedFiles);
        fileAdapter.setItemListener(this);
        recycleView.setAdapter(fileAdapter);
        mEmptyView = rootView.findViewById(R.id.download_empty);
        bottomBar = rootView.findViewById(R.id.download_bottom_bar);
        selectLayout = rootView.findViewById(R.id.download_select);
        selectLayout.setOnClickListener(this);
        selectIcon = rootView.findViewById(R.id.download_select_icon);
        selectText = rootView.findViewById(R.id.download_select_text);

        shareLayout = rootView.findViewById(R.id.download_share);
        shareLayout.setOnClickListener(this);
        clearLayout = rootView.findViewById(R.id.download_clear);
        clearLayout.setOnClickListener(this);
        clearText = rootView.findViewById(R.id.download_clear_text);
        clearIcon = rootView.findViewById(R.id.download_clear_icon);
        moreButton = rootView.findViewById(R.id.more);
        moreButton.setOnClickListener(this);
        fileTypeList = rootView.findViewById(R.id.file_type_recyclerview);
        fileTypeList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        typeFilter = new BookmarkSearchController(this, rootView, rootView);
        typeFilter.clearText();

        reload();
    }

    /**
     * Carries the two lists from loadData to onDataLoaded: primaryFiles holds unfinished items and
     * secondaryFiles holds finished items.
     */
    public class FileListPair {
        private List<DownloadInfo> primaryFiles;
        private List<DownloadInfo> secondaryFiles;
    }


    @Override
    protected Object loadData() {
        FileListPair result = new FileListPair();

        // The sort preference defaults to "date". "type" sorts by category key, "fileName" queries
        // with true, and any other value queries with false.
        String orderBy = AppPreferences.getInstance().getString("prisario_download_sort_by", "date");
        if ("type".equals(orderBy)) {
            result.primaryFiles = sortFilesByType(DownloadDao.queryUnfinished(false));
            result.secondaryFiles = sortFilesByType(DownloadDao.queryFinished(false));
        } else if ("fileName".equals(orderBy)) {
            result.primaryFiles = DownloadDao.queryUnfinishedSorted(true, orderBy);
            result.secondaryFiles = DownloadDao.queryFinishedSorted(true, orderBy);
        } else {
            result.primaryFiles = DownloadDao.queryUnfinishedSorted(false, orderBy);
            result.secondaryFiles = DownloadDao.queryFinishedSorted(false, orderBy);
        }

        return result;
    }

    @Override
    protected void onDataLoaded(Object data) {
        FileListPair files = (FileListPair) data;
        // The adapter must be filled first, because refreshTypeList and openFromArguments read its
        // tasks.
        fileAdapter.setData(files.primaryFiles, files.secondaryFiles);
        refreshTypeList();
        updateEmptyAndBottomBar();
        // These controls stay hidden until edit mode is entered.
        selectLayout.setVisibility(View.GONE);
        shareLayout.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        openFromArguments();
        resetFilter();
        // Resets the flag because enterEditMode returns early when it is already true.
        if (checkModule) {
            checkModule = false;
            enterEditMode(null);
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
        if (typeAdapter != null) {
            typeAdapter.notifyDataSetChanged();
        }
        pushStateToAdapter();
    }
}
