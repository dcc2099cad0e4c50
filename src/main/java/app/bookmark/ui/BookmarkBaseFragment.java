/*
 * Lists the bookmarks and folders of the current folder and lets the user open, rename, move,
 * share, delete, select and reorder them. loadData queries the folder id on top of the shared
 * history stack, and onDataLoaded feeds the two result lists into the adapter. Row taps and long
 * presses come back through RecyclerItemListener and either navigate or toggle entries in
 * selectedItems. enterSelectMode and exitSelectMode switch the flag, the bottom bar and the
 * adapter together, so both must be used rather than setting selectMode directly. Bulk actions
 * copy the selection, run BookmarkManager work on BackgroundExecutor, then reload on the UI thread
 * and broadcast a refresh message. Subclasses plug in through the empty protected hooks and
 * getSelectionHostView.
 */
package app.bookmark.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BookmarkAdapter;
import app.backup.ExportBookmarksTask;
import app.backup.ImportBookmarksTask;
import app.browser2.BrowserUtils2;
import app.browser2.DialogHelper;
import app.browser2.FragmentUtil;
import app.browser2.ItemMoveCallback;
import executor.BackgroundExecutor;
import common.ClipboardHelper;
import app.concurrent.TaskExecutor;
import app.dialog.HomeMenuPopup;
import app.event.BackupRequestEvent;
import app.event.BookmarkSelectionEvent;
import event.MessageEvent;
import app.event.OpenAllIncognitoEvent;
import app.event.OpenAllTabsEvent;
import app.event.OpenBackgroundEvent;
import app.event.OpenIncognitoEvent;
import app.event.OpenTabEvent;
import org.greenrobot.eventbus.EventBus;
import listener.RecyclerItemListener;
import app.prefs.BookmarkManager;
import app.search.SelectionHelper;
import app.search.WebViewManager;
import app.utils.CollectionUtils;
import app.utils.ObjectStore;
import app.utils.ToastUtil;
import app.utils.ViewUtils;
import dialog.ConfirmDialog;
import base.TabHistoryFragment;
import browser.holder.BookmarkHolder;
import com.android.webviewlib.entity.BookmarkItem;
import theme.ThemeManager;
import org.easyweb.browser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for bookmark lists. It navigates folders through the shared TabHistoryFragment.history
 * stack of folder ids and tracks a multi-select mode in selectedItems. It also reacts to backup,
 * import and refresh events on EventBus.
 */
public abstract class BookmarkBaseFragment extends TabHistoryFragment
        implements View.OnClickListener, RecyclerItemListener {

    public static String TAG = "d";

    /**
     * True while the checkbox multi-select UI is active. Only enterSelectMode, exitSelectMode and
     * the restore paths in onViewInflated and onDataLoaded change it.
     */
    protected boolean selectMode;
    /**
     * Recomputed by updateSelectionUi as "selected count equals adapter item count". The
     * select-all button reads it to decide whether to fill or empty the selection.
     */
    protected boolean allSelected;
    /**
     * 多选模块(操作模块)
     */
    public SelectionHelper selectionHelper;

    /**
     * Set up in onViewInflated. The adapter, drag helper and scroll-to-top logic all assume this
     * instance.
     */
    public RecyclerView recyclerView;
    public BookmarkAdapter adapter;
    /**
     * Created in onViewInflated with swiping disabled. Drags only start from onItemTouch when the
     * drag handle is pressed.
     */
    protected ItemTouchHelper itemTouchHelper;
    protected View emptyView;
    protected View bottomBar;
    protected AppCompatImageView selectAllIcon;
    protected TextView selectAllText;
    /**
     * btnShare and btnMore may be absent from a subclass layout, so every use of them is
     * null-checked. btnDelete and btnMove are used without a check.
     */
    protected View btnShare;
    protected View btnDelete;
    protected View btnMove;
    protected View btnMore;
    /**
     * ObjectStore key for the adapter's item lists, written in onSaveInstanceState and read in
     * onViewInflated when state is restored.
     */
    public final String bookmarkKey = "com.android.fragment.BookmarkFragment";
    /**
     * ObjectStore key for selectedItems, written in onSaveInstanceState and read by onDataLoaded
     * when the restored selectMode is true.
     */
    public final String selectDataKey = "com.android.fragment.BookmarkFragment.SELECT_DATA_KEY";

    /**
     * The multi-select set. It is handed to the adapter as its checked items and is replaced
     * wholesale in onDataLoaded on restore, which is why refreshAdapter passes it again on every
     * call.
     */
    protected ArrayList<BookmarkItem> selectedItems = new ArrayList<>();

    /**
     * The helper and checkbox select mode are never shown together, so select mode is ended first.
     * The base getSelectionHostView returns null, so nothing beyond that exit happens unless a
     * subclass supplies a host view.
     */
    public void setupSelectionHelper() {

        if (selectMode) {
            exitSelectMode();
        }

        View hostView = getSelectionHostView();
        if (hostView == null) {
            return;
        }

        // When nested in a PlaceholderFragment, the parent's footer is turned on before the helper
        // is attached.
        if (getParentFragment() instanceof PlaceholderFragment) {
            ((PlaceholderFragment) getParentFragment()).setFooterVisible(true);
        }

        // The helper is built, attached, resumed, reset and then shown, in that order. Reset runs
        // after resume so it starts from a clean state before show.
        selectionHelper = new SelectionHelper(this, hostView, rootView);
        selectionHelper.attach();
        selectionHelper.resume();

        selectionHelper.reset();
        selectionHelper.show();
    }

    /**
     * A no-op when not in select mode. Otherwise the selection is emptied before the hooks and UI
     * update, so onSelectionChanged and updateSelectionUi see a count of 0 and the adapter redraws
     * without checkboxes.
     */
    public void exitSelectMode() {
        if (selectMode) {
            selectMode = false;
            selectedItems.clear();

            onSelectModeChanged(false);
            onSelectionChanged();
            updateSelectionUi();
            setBottomBarVisible(false);
            refreshAdapter();
        }
    }

    /**
     * Releases the helper but keeps the reference. isSelectionHelperShowing then relies on the
     * helper's own isShowing state. The empty view is re-evaluated because it is hidden while the
     * helper shows.
     */
    public void releaseSelectionHelper() {
        if (selectionHelper != null) {
            selectionHelper.release();
        }
        updateEmptyView();
    }

    public void closeHost() {
        activity.finish();
    }

    /**
     * Hook for subclasses that host a SelectionHelper. A null return makes setupSelectionHelper do
     * nothing beyond exiting select mode.
     */
    public View getSelectionHostView() {
        return null;
    }

    /**
     * Joins items as title, newline, url, newline and then deletes the last newline. Two items A
     * and B give "A\nurlA\nB\nurlB". Callers pass at least one item: the share button rejects an
     * empty selection and shareSingle passes exactly one.
     */
    public String buildShareText(List<BookmarkItem> items) {
        StringBuilder builder = new StringBuilder();
        for (BookmarkItem item : items) {
            builder.append(item.getTitle())
                    .append("\n")
                    .append(item.getUrl())
                    .append("\n");
        }
        builder.deleteCharAt(builder.lastIndexOf("\n"));
        return builder.toString();
    }

    protected void onBindExtraViews() {
    }

    protected void onPrepareView(View rootView) {
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public boolean isSelectionHelperShowing() {
        return selectionHelper != null && selectionHelper.isShowing();
    }

    /**
     * Pushes the current flag and selection into the adapter and fully rebinds it. Each call also
     * scrolls the list back to the first row.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.setSelectMode(selectMode);
            adapter.setCheckedItems(selectedItems);
            adapter.notifyDataSetChanged();
            scrollListToTop();
        }
    }

    /**
     * Only a LinearLayoutManager is scrolled. Any other manager leaves the position unchanged.
     */
    private void scrollListToTop() {
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                layoutManager.scrollToPosition(0);
            }
        }
    }

    /**
     * Derives every bottom bar state from the selection count. For example, 3 selected of 3 rows
     * sets allSelected, so the icon shows deselect in the accent colour. With an empty adapter, 0
     * equals 0 and allSelected is also true.
     */
    protected void updateSelectionUi() {
        int count = CollectionUtils.size(selectedItems);
        onSelectedCountChanged(count);

        allSelected = adapter != null && count == adapter.getItemCount();

        if (selectAllIcon != null) {
            selectAllIcon.setImageResource(allSelected ?
                    R.drawable.ic_deselect_all : R.drawable.ic_select_all);
            selectAllIcon.setColorFilter(allSelected ?
                    ThemeManager.getInstance().getAccentColor() :
                    ThemeManager.getInstance().getPrimaryTextColor());
        }
        selectAllText.setText(allSelected ? R.string.deselect_all : R.string.select_all);

        // Move, delete and more need at least one selection. Share additionally needs no folder
        // among the selected items.
        boolean hasSelection = count != 0;

        btnMove.setEnabled(hasSelection);
        ThemeManager.getInstance().applyWithEnabled(btnMove, hasSelection);

        if (btnShare != null) {
            ViewUtils.setVisible(btnShare, hasSelection && hasNoFolderSelected());
            ThemeManager.getInstance().applyWithEnabled(btnShare,
                    hasSelection && hasNoFolderSelected());
        }

        btnDelete.setEnabled(hasSelection);
        ThemeManager.getInstance().applyWithEnabled(btnDelete, hasSelection);

        if (btnMore != null) {
            btnMore.setEnabled(hasSelection);
            ThemeManager.getInstance().applyWithEnabled(btnMore, hasSelection);
        }
    }

    /**
     * The parameter shadows the field. The bar follows the argument, not the field.
     */
    protected void setBottomBarVisible(boolean selectMode) {
        if (selectMode) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Default selection reaction: only refreshes menu items. Subclasses may override it to add
     * more.
     */
    protected void onSelectionChanged() {
        updateMenuItems();
    }

    protected void updateMenuItems() {
    }

    public void onSelectedCountChanged(int count) {
    }

    protected void onStackPopped() {
    }

    //点击文件夹
    protected void onOpenFolder(String folderTitle) {

    }

    protected void onSelectModeChanged(boolean enabled) {
    }

    /**
     * Wraps one bookmark in a temporary list so it can go through the same share path as a bulk
     * share.
     */
    public void shareSingle(BookmarkItem bookmark) {
        List<BookmarkItem> items = new ArrayList<>();
        items.add(bookmark);
        shareItems(items);
        items.clear();
    }

    /**
     * Opens a chooser with the joined text. Request code 700 is matched in onActivityResult, which
     * ends select mode when the chooser returns.
     */
    public void shareItems(List<BookmarkItem> items) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.ac_share));
        intent.putExtra(Intent.EXTRA_TEXT, buildShareText(items));
        startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.ac_share)), 700);
    }

    /**
     * After a successful rename, select mode ends and the list reloads so the new title appears.
     * Cancel and dismiss leave everything unchanged.
     */
    public void showRenameDialog(BookmarkItem bookmark) {
        DialogHelper.showRenameBookmarkDialog(activity, this, bookmark, new DialogHelper.DialogCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete() {
                exitSelectMode();
                reload();
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Used by the bookmark row's "rename" menu entry. The folder row uses showRenameDialog
     * instead. Completion has the same effect: exit select mode and reload.
     */
    public void showEditDialog(BookmarkItem bookmark) {
        DialogHelper.showEditBookmarkDialog(activity, BookmarkBaseFragment.this, bookmark, new DialogHelper.DialogCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete() {
                exitSelectMode();
                reload();
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Handles a tap on the row's "more" button with a popup menu, and any other tap by navigating
     * or toggling selection. Items with getType() == 1 are handled as folders: they are deleted
     * with deleteFolder, entered by pushing their id onto history, and expanded by collectChildren
     * elsewhere.
     */
    @Override
    public void onItemChildClick(RecyclerView.ViewHolder holder, View view, int position) {
        if (holder instanceof BookmarkHolder) {
            final BookmarkHolder bookmarkHolder = (BookmarkHolder) holder;
            if (view.getId() == R.id.item_menu_more) {

                // Folder rows get a three-entry menu. The positions in the switch below follow the
                // order of menuList.
                if (bookmarkHolder.item.getType() == 1) {

                    int[] menuList = new int[]{
                            R.string.rename,
                            R.string.move,
                            R.string.delete
                    };

                    HomeMenuPopup popupList = new HomeMenuPopup(activity, menuList, true);
                    popupList.setItemClickListener(new HomeMenuPopup.ItemClickListener() {
                        @Override
                        public void onItemClick(int pos) {
                            switch (pos) {
                                case 0:
                                    showRenameDialog(bookmarkHolder.item);
                                    break;
                                case 1:
                                    ArrayList<BookmarkItem> items = new ArrayList<>();
                                    items.add(bookmarkHolder.item);
                                    // Move opens BookmarkFolderTreeFragment with a single-item
                                    // list in place of this screen.
                                    FragmentUtil.replaceFragment((AppCompatActivity) activity, BookmarkFolderTreeFragment.newInstance(items), "BookmarkFolderTreeFragment", R.anim.right_in, R.anim.right_out);
                                    break;
                                case 2:
                                    DialogHelper.showDeleteDialog(BookmarkBaseFragment.this.activity, new DialogHelper.DialogCallback() {
                                        @Override
                                        public void onCancel() {

                                        }

                                        @Override
                                        public void onComplete() {
                                            // The delete runs off the UI thread. The reload is
                                            // posted back to the UI thread, while the refresh
                                            // message is posted from the background thread.
                                            BackgroundExecutor.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    BookmarkManager.getInstance().deleteFolder(bookmarkHolder.item);
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            reload();
                                                        }
                                                    });
                                                    postRefreshEvent();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onDismiss() {
                                        }
                                    }, getString(R.string.confirm_file_delete));
                                    break;
                            }
                        }
                    });

                    // The popup is anchored at the tapped button's top edge on screen, taken from
                    // getLocationOnScreen, and aligned to the end side.
                    int[] loca = new int[2];
                    view.getLocationOnScreen(loca);
                    popupList.showAtLocation(view, Gravity.TOP | Gravity.END, 0, loca[1]);


                } else {
                    // Bookmark rows get eight entries. The switch positions 0 to 7 follow the
                    // order of this array.
                    int[] menuList = new int[]{R.string.open_in_new_tab, R.string.open_in_background,
                            R.string.open_in_incognito_tab, R.string.copy_link, R.string.rename, R.string.move, R.string.ac_share, R.string.delete};

                    HomeMenuPopup popupList = new HomeMenuPopup(activity, menuList, true);
                    popupList.setDismissListener(new HomeMenuPopup.DismissListener() {
                        @Override
                        public void onDismiss() {

                        }
                    });
                    popupList.setItemClickListener(new HomeMenuPopup.ItemClickListener() {
                        @Override
                        public void onItemClick(int pos) {
                            switch (pos) {
                                case 0:
                                    // Opening in a new or incognito tab closes the host after
                                    // recording the visit time. Opening in the background keeps
                                    // the list open so the user can continue.
                                    EventBus.getDefault().post(new OpenTabEvent(bookmarkHolder.item.getUrl()));
                                    bookmarkHolder.item.setLastVisitTime(System.currentTimeMillis());
                                    BookmarkManager.getInstance().updateItem(bookmarkHolder.item);
                                    closeHost();
                                    break;
                                case 1:
                                    EventBus.getDefault().post(new OpenBackgroundEvent(bookmarkHolder.item.getUrl()));
                                    bookmarkHolder.item.setLastVisitTime(System.currentTimeMillis());
                                    BookmarkManager.getInstance().updateItem(bookmarkHolder.item);
                                    break;
                                case 2:
                                    EventBus.getDefault().post(new OpenIncognitoEvent(bookmarkHolder.item.getUrl()));
                                    bookmarkHolder.item.setLastVisitTime(System.currentTimeMillis());
                                    BookmarkManager.getInstance().updateItem(bookmarkHolder.item);
                                    closeHost();
                                    break;
                                case 3:
                                    // Copying the link also ends select mode, so any checkboxes in
                                    // use are cleared.
                                    ClipboardHelper.copy(activity, bookmarkHolder.item.getUrl());
                                    ToastUtil.show(activity, R.string.menu_copy_succeed);
                                    exitSelectMode();
                                    break;
                                case 4:
                                    showEditDialog(bookmarkHolder.item);
                                    break;
                                case 5:
                                    ArrayList<BookmarkItem> items = new ArrayList<>();
                                    items.add(bookmarkHolder.item);
                                    FragmentUtil.replaceFragment((AppCompatActivity) activity, BookmarkFolderTreeFragment.newInstance(items), "BookmarkFolderTreeFragment", R.anim.right_in, R.anim.right_out);
                                    break;
                                case 6:
                                    shareSingle(bookmarkHolder.item);
                                    break;
                                case 7:
                                    DialogHelper.showDeleteDialog(BookmarkBaseFragment.this.activity, new DialogHelper.DialogCallback() {
                                        @Override
                                        public void onCancel() {

                                        }

                                        @Override
                                        public void onComplete() {
                                            BackgroundExecutor.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    BookmarkManager.getInstance().deleteBookmark(bookmarkHolder.item);
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            reload();
                                                        }
                                                    });
                                                    postRefreshEvent();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onDismiss() {
                                        }
                                    }, getString(R.string.confirm_file_delete));
                                    break;
                            }
                        }
                    });

                    int[] loca = new int[2];
                    view.getLocationOnScreen(loca);
                    popupList.showAtLocation(view, Gravity.TOP | Gravity.END, 0, loca[1]);

                }
            } else {
                // For a plain tap in select mode, both row kinds only toggle their checkbox.
                // Outside it, folders are entered and bookmarks are opened.
                if (bookmarkHolder.item.getType() == 1) {
                    if (selectMode) {
                        toggleItemSelection(bookmarkHolder);
                    } else {
                        // Entering a folder first releases a showing selection helper. The folder
                        // id is then pushed before reload, because loadData queries whatever id is
                        // on top of history.
                        if (isSelectionHelperShowing()) {
                            releaseSelectionHelper();
                        }
                        TabHistoryFragment.history.push(bookmarkHolder.item.getId());
                        onOpenFolder(bookmarkHolder.item.getTitle());
                        reload();
                        bookmarkHolder.item.setLastVisitTime(System.currentTimeMillis());
                        BookmarkManager.getInstance().updateItem(bookmarkHolder.item);
                    }
                } else {
                    final List<BookmarkItem> list = adapter.getItems();
                    if (selectMode) {
                        toggleItemSelection(bookmarkHolder);
                    } else {
                        // The URL is read from the adapter's list at the holder's current adapter
                        // position, while the visit time is written to holder.item.
                        BookmarkItem item = list.get(bookmarkHolder.getAdapterPosition());
                        WebViewManager.getInstance().loadUrlInTab(item.getUrl(), false);
                        bookmarkHolder.item.setLastVisitTime(System.currentTimeMillis());
                        BookmarkManager.getInstance().updateItem(bookmarkHolder.item);
                        if (isSelectionHelperShowing()) {
                            releaseSelectionHelper();
                        }
                        closeHost();
                    }
                }
            }
        }
    }

    /**
     * The checkbox is flipped first and its new state decides between add and remove, so the list
     * and the row stay in step. Counters and menus update after the list changes.
     */
    public void toggleItemSelection(BookmarkHolder itemViewHolder) {
        itemViewHolder.checkBox.setChecked(!itemViewHolder.checkBox.isChecked());
        if (itemViewHolder.checkBox.isChecked()) {
            selectedItems.add(itemViewHolder.item);
        } else {
            selectedItems.remove(itemViewHolder.item);
        }
        onSelectionChanged();
        updateSelectionUi();
    }

    /**
     * A long press outside select mode seeds the selection with the pressed row and then enters
     * select mode. Inside select mode it acts like a tap. The press is always consumed.
     */
    @Override
    public boolean onItemChildLongClick(RecyclerView.ViewHolder holder, View view, int position) {
        if (holder instanceof BookmarkHolder) {
            BookmarkHolder itemViewHolder = (BookmarkHolder) holder;
            if (!selectMode) {
                selectedItems.add(itemViewHolder.item);
                enterSelectMode();
            } else {
                toggleItemSelection(itemViewHolder);
            }
        }
        return true;
    }

    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder holder, View view, int position, MotionEvent event) {
        // A drag starts only on ACTION_DOWN on the drag handle, and only while the RecyclerView is
        // neither laying out nor animating. Returning false leaves the event for other handlers.
        if (view.getId() == R.id.item_drag) {
            if (!recyclerView.isComputingLayout()
                    && !recyclerView.getItemAnimator().isRunning()
                    && event.getAction() == MotionEvent.ACTION_DOWN) {
                itemTouchHelper.startDrag(holder);
            }
        }
        return false;
    }

    /**
     * After the base refresh, every row gets notifyItemChanged with the "theme" payload.
     * RecyclerView then binds it through the payload-carrying bind call instead of a plain full
     * rebind.
     */
    @Override
    public void refresh() {
        super.refresh();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.notifyItemChanged(i, "theme");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 700 is the request code used by shareItems. Select mode ends whatever result the chooser
        // returns.
        if (requestCode == 700) {
            exitSelectMode();
        }
    }

    @Override
    public void onClick(View v) {

        // Select-all toggles. When allSelected was already true the list is just cleared.
        // Otherwise every adapter item is added after the clear, so nothing is duplicated. For
        // example, 2 of 5 selected becomes 5, and 5 of 5 becomes 0.
        if (v.getId() == R.id.bookmark_btn_select_all) {
            selectedItems.clear();
            if (!allSelected) {
                selectedItems.addAll(adapter.getItems());
            }
            updateSelectionUi();
            refreshAdapter();
            onSelectionChanged();
        } else if (v.getId() == R.id.bookmark_btn_share) {
            // Share and delete both refuse an empty selection with a toast instead of acting.
            if (selectedItems == null || selectedItems.size() == 0) {
                ToastUtil.show(activity, R.string.select_empty);
                return;
            }
            shareItems(selectedItems);
        } else if (v.getId() == R.id.bookmark_btn_delete) {
            if (selectedItems == null || selectedItems.size() == 0) {
                ToastUtil.show(activity, R.string.select_empty);
                return;
            }

            ConfirmDialog.Builder builder = BrowserUtils2.newDialogBuilder(activity);
            builder.title = activity.getString(R.string.delete);
            builder.message = activity.getString(R.string.clear_data_warning);
            builder.negativeText = activity.getString(R.string.cancel);
            builder.positiveText = activity.getString(R.string.delete);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {

                    // The copy is taken here, on the UI thread, before the background work starts.
                    final ArrayList<BookmarkItem> itemsToDelete = new ArrayList<>(selectedItems);
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // A copy of selectedItems taken on the UI thread is handed to the
                            // background delete. The live list is cleared only in the UI runnable
                            // posted after deleteItems returns.
                            BookmarkManager.getInstance().deleteItems(itemsToDelete);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Back on the UI thread the list reloads and select mode ends.
                                    // The refresh message also reaches this fragment's own
                                    // onEvent(MessageEvent), which reloads again.
                                    reload();
                                    exitSelectMode();
                                    updateSelectionUi();
                                    BookmarkBaseFragment.postRefreshEvent();
                                }
                            });
                        }
                    });

                    // The dialog is dismissed at once. The delete continues in the background
                    // after it closes.
                    d.dismiss();
                }
            };

            ConfirmDialog.show(activity, builder);

        } else if (v.getId() == R.id.bookmark_btn_more) {

            // Both entries collect the URLs of the selected bookmarks and of the children of
            // selected folders into an event, post it, and close the host.
            int[] menuList = new int[]{R.string.open_in_new_tab, R.string.open_in_incognito_tab};
            HomeMenuPopup popupList = new HomeMenuPopup(activity, menuList, true);
            popupList.setDismissListener(new HomeMenuPopup.DismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            popupList.setItemClickListener(new HomeMenuPopup.ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    switch (pos) {
                        case 0:
                            OpenAllTabsEvent event = new OpenAllTabsEvent();
                            fillCopyList(BookmarkBaseFragment.this, event);
                            EventBus.getDefault().post(event);
                            closeHost();
                            break;
                        case 1:

                            OpenAllIncognitoEvent allIncognitoEvent = new OpenAllIncognitoEvent();
                            fillExportList(BookmarkBaseFragment.this, allIncognitoEvent);
                            EventBus.getDefault().post(allIncognitoEvent);
                            closeHost();
                            break;
                    }
                }
            });

            int[] loca = new int[2];
            bottomBar.getLocationOnScreen(loca);
            // The popup's y is derived from the bottom bar's screen top minus two menu item
            // heights and a further fixed 19 pixels, so the two-entry menu sits above the bar.
            popupList.showAtLocation(v, Gravity.TOP | Gravity.END, 0, loca[1] - 2 * getResources().getDimensionPixelSize(R.dimen.main_menu_item_height) - 19);

        } else if (v.getId() == R.id.bookmark_btn_move) {
            // Move takes a copy of the selection before exitSelectMode clears the live list.
            // Select mode is exited even when nothing was selected.
            if (!selectedItems.isEmpty()) {
                FragmentUtil.replaceFragment((AppCompatActivity) activity, BookmarkFolderTreeFragment.newInstance(new ArrayList<>(selectedItems)), "BookmarkFolderTreeFragment", R.anim.right_in, R.anim.right_out);
            }
            exitSelectMode();
        }
    }

    /**
     * Static entry used by the incognito "open all" action. It delegates to the fragment's private
     * collector.
     */
    static void fillExportList(BookmarkBaseFragment fragment, OpenAllIncognitoEvent event) {

        fragment.collectSelectedForExport(event);

    }

    /**
     * Bookmarks of type 0 add their own URL. Any other type is expanded with collectChildren under
     * its id, and each returned child's URL is added.
     */
    private void collectSelectedForExport(OpenAllIncognitoEvent event) {

        for (BookmarkItem item : selectedItems) {
            if (item.getType() == 0) {
                event.add(item.getUrl());
            } else {

                List<BookmarkItem> items = new ArrayList<>();
                BookmarkManager.getInstance().collectChildren(items, item.getId());
                for (BookmarkItem child : items) {
                    event.add(child.getUrl());
                }
            }
        }
    }

    /**
     * Static entry used by the new-tab "open all" action. It delegates to the fragment's private
     * collector.
     */
    static void fillCopyList(BookmarkBaseFragment fragment, OpenAllTabsEvent event) {
        fragment.collectSelectedForCopy(event);
    }

    /**
     * Same expansion as collectSelectedForExport, but it fills an OpenAllTabsEvent instead.
     */
    private void collectSelectedForCopy(OpenAllTabsEvent event) {
        for (BookmarkItem item : selectedItems) {
            if (item.getType() == 0) {
                event.add(item.getUrl());
            } else {
                List<BookmarkItem> items = new ArrayList<>();
                BookmarkManager.getInstance().collectChildren(items, item.getId());
                for (BookmarkItem child : items) {
                    event.add(child.getUrl());
                }
            }
        }
    }

    /**
     * True when no selected item has type 1, including when nothing is selected. updateSelectionUi
     * therefore pairs it with a non-empty check before showing share.
     */
    private boolean hasNoFolderSelected() {
        for (BookmarkItem item : selectedItems) {
            if (item.getType() == 1) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onViewInflated, so events stop once the view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Exports the folder currently on top of history to the requested path on TaskExecutor. Each
     * callback checks isDestroyed before showing a toast.
     */
    public void onEvent(BackupRequestEvent event) {
        ExportBookmarksTask task = new ExportBookmarksTask(event.getPath())
                .setFolderId(TabHistoryFragment.history.peek())
                .setCallback(new ExportBookmarksTask.Callback() {

                    @Override
                    public void onSuccess() {
                        if (activity.isDestroyed()) {
                            return;
                        }
                        ToastUtil.show(activity, R.string.bookmarks_exported_successfully);
                    }

                    @Override
                    public void onFailure() {
                        if (activity.isDestroyed()) {
                            return;
                        }
                        ToastUtil.show(activity, R.string.bookmarks_exported_failed);
                    }
                });
        TaskExecutor.getInstance().execute(task);
    }

    /**
     * Imports from the chosen file. On success, if the activity still exists, select mode ends,
     * the list reloads and the other lists are told to refresh.
     */
    public void onEvent(BookmarkSelectionEvent event) {
        ImportBookmarksTask task = new ImportBookmarksTask(event.getFile())
                .setCallback(new ImportBookmarksTask.Callback() {
                    @Override
                    public void onSuccess() {
                        if (activity.isDestroyed()) {
                            return;
                        }
                        exitSelectMode();
                        reload();
                        postRefreshEvent();
                        ToastUtil.show(activity, R.string.bookmarks_imported_successfully);
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.show(activity, R.string.bookmarks_imported_failed);
                    }
                });
        TaskExecutor.getInstance().execute(task);
    }

    // Tells every bookmark list to reload its data.
    protected static void postRefreshEvent() {
        // The null target with code 113 is what onEvent(MessageEvent) tests for, so every
        // registered bookmark list reloads.
        MessageEvent event = new MessageEvent();
        event.set(null, 113);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores only a flag in the Bundle. The item lists and selection go to ObjectStore under
        // bookmarkKey and selectDataKey.
        super.onSaveInstanceState(outState);
        // "IS_CHECK_MODULE" must match the key read back in onViewInflated.
        outState.putBoolean("IS_CHECK_MODULE", selectMode);
        if (adapter != null) {
            // bookmarkKey and selectDataKey are the keys later read back from ObjectStore on
            // restore.
            ObjectStore.put(bookmarkKey, adapter.getItems());
        }
        ObjectStore.put(selectDataKey, selectedItems);
    }

    @Override
    protected void onViewInflated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Registering here pairs with the unregister in onDestroyView. selectMode is reset so a
        // fresh view starts unselected, unless the restore below sets it again.
        super.onViewInflated(view, inflater, savedInstanceState);
        EventBus.getDefault().register(this);
        selectMode = false;

        // onPrepareView runs before any view lookup so subclasses can adjust the layout first.
        // onBindExtraViews runs after the base views are wired.
        onPrepareView(view);

        recyclerView = view.findViewById(R.id.bookmark_recycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new BookmarkAdapter(activity);
        adapter.setSelectMode(selectMode);
        adapter.setCheckedItems(selectedItems);
        adapter.setItemListener(this);
        recyclerView.setAdapter(adapter);

        // The callback is built with swiping turned off, so rows can only be dragged, and only
        // from the handle via onItemTouch.
        ItemMoveCallback itemTouchHelperCallback = new ItemMoveCallback(null, false);
        itemTouchHelperCallback.setSwipeEnabled(false);
        itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        emptyView = view.findViewById(R.id.bookmark_empty);
        bottomBar = view.findViewById(R.id.bottom_bar_layout);
        view.findViewById(R.id.bookmark_btn_select_all).setOnClickListener(this);
        selectAllIcon = view.findViewById(R.id.bookmark_btn_select_all_icon);
        selectAllText = view.findViewById(R.id.bookmark_btn_select_all_text);
        btnShare = view.findViewById(R.id.bookmark_btn_share);
        if (btnShare != null) {
            btnShare.setOnClickListener(this);
        }
        btnDelete = view.findViewById(R.id.bookmark_btn_delete);
        btnDelete.setOnClickListener(this);
        btnMove = view.findViewById(R.id.bookmark_btn_move);
        btnMove.setOnClickListener(this);
        btnMore = view.findViewById(R.id.bookmark_btn_more);
        if (btnMore != null) {
            btnMore.setOnClickListener(this);
        }
        onBindExtraViews();

        // A fresh start queries the database. A restore reuses the saved lists and the select
        // flag, and any exception while restoring falls back to a normal reload.
        try {
            if (savedInstanceState == null) {
                reload();
            } else {
                selectMode = savedInstanceState.getBoolean("IS_CHECK_MODULE", selectMode);
                onDataLoaded(ObjectStore.get(bookmarkKey, true));
            }
        } catch (Exception e) {
            reload();
        }
    }

    /**
     * Returns a two-slot array: slot 0 from queryItems with 1 and slot 1 with 0, both for the
     * folder on top of history. onDataLoaded passes them to setData in that order.
     */
    @Override
    protected Object loadData() {
        return new List[]{
                BookmarkManager.getInstance().queryItems(TabHistoryFragment.history.peek(), 1),
                BookmarkManager.getInstance().queryItems(TabHistoryFragment.history.peek(), 0)
        };
    }

    @Override
    protected void onDataLoaded(Object data) {
        // The cast relies on the array shape produced by loadData, or stored in ObjectStore by
        // onSaveInstanceState.
        List<BookmarkItem>[] lists = (List<BookmarkItem>[]) data;
        if (adapter != null) {
            adapter.setData(lists[0], lists[1]);
            // New data resets and releases any selection helper, so it never shows against stale
            // rows.
            if (selectionHelper != null) {
                selectionHelper.reset();
                selectionHelper.release();
            }
            // Only in select mode, which in practice means a restore, the saved selection replaces
            // selectedItems when present. enterSelectMode then reapplies the select UI.
            if (selectMode) {
                ArrayList<BookmarkItem> list = (ArrayList<BookmarkItem>) ObjectStore.get(selectDataKey, true);
                if (list != null) {
                    selectedItems = list;
                }
                enterSelectMode();
            }

            updateEmptyView();
            onSelectionChanged();

            // When no helper is showing, the adapter's own selection state is cleared and the rows
            // are rebound, which also scrolls back to the top.
            if (!isSelectionHelperShowing()) {
                adapter.clearSelection();
                refreshAdapter();
            }
        }
    }

    /**
     * After the base refresh, a selection helper kept from earlier is resumed.
     */
    @Override
    public void refreshData(){
        super.refreshData();
        if (selectionHelper != null) {
            selectionHelper.resume();
        }
    }

    /**
     * Leaving a folder pops its id so loadData queries the parent. The onStackPopped hook runs
     * before the reload.
     */
    public void popFolder() {
        TabHistoryFragment.history.pop();
        onStackPopped();
        reload();
    }

    /**
     * A showing selection helper always hides the empty view. Otherwise it is shown only when the
     * adapter exists and has zero rows.
     */
    protected void updateEmptyView() {
        if (isSelectionHelperShowing()) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(adapter != null && adapter.getItemCount() == 0
                    ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing when there are no rows, so select mode never starts on an empty list. After the
     * flag, hooks, bottom bar and adapter are updated, a showing selection helper is released
     * because the two modes exclude each other.
     */
    public void enterSelectMode() {
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        selectMode = true;
        onSelectModeChanged(true);
        onSelectionChanged();
        updateSelectionUi();
        setBottomBarVisible(true);
        refreshAdapter();

        if (isSelectionHelperShowing()) {
            releaseSelectionHelper();
        }
    }

    /**
     * Responds only to code 113, the code postRefreshEvent sends. Other MessageEvent codes are
     * ignored.
     */
    public void onEvent(MessageEvent event) {
        if (event.getCode() == 113) {
            reload();
        }
    }
}
