/*
 * Shows the bookmark folders as a list so the user can pick a parent folder, with a search filter
 * and an inline form for creating a folder. Folder data lives in bookmarkStore as two lists: the
 * full query result, which search and the duplicate-name check read, and the displayed list, which
 * the adapter holds by reference and which is refilled on load and on every filter change. The
 * chosen folder is kept in selectedFolderId, which the view holders read to draw the highlight and
 * which createFolder reads to find the parent. Picking a row or creating a folder posts a
 * BookmarkEvent and sends the BookmarkAddDialog back to its first page. Creating a folder checks
 * the name on the main thread, writes to the database on a background thread, and then posts
 * onFolderCreated back to the main thread.
 */
package app.bookmark.folder;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;

import base.BaseFragment;
import app.browser2.BookmarkSorter;
import app.browser2.ThemeDrawables;
import database.BookmarkDatabase;
import app.dialog.BookmarkAddDialog;
import app.bookmark.event.BookmarkEvent;
import executor.BackgroundExecutor;
import listener.RecyclerItemListener;
import org.greenrobot.eventbus.EventBus;
import org.easyweb.browser.R;
import app.prefs.BookmarkManager;
import store.BookmarkFolderStore;
import theme.ThemeManager;
import app.utils.CollectionUtils;
import app.utils.DensityUtils;
import app.utils.KeyboardUtils;
import app.utils.MainThreadHandler;
import app.utils.ToastUtil;
import app.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectFolderFragment extends BaseFragment implements View.OnClickListener, RecyclerItemListener {

    /**
     * Colour used to highlight the selected row. It is read once in onViewInflated, before any row
     * is bound.
     */
    private int                    rippleColor;
    private ViewFlipper            toolbarFlipper;
    private AppCompatEditText      searchInput;
    private AppCompatImageView     newFolderButton;
    private View                   emptyView;
    private FolderAdapter          folderAdapter;
    private View                   newFolderLayout;
    private AppCompatEditText      newFolderInput;
    /**
     * Id of the chosen folder; -1 stands for the root row. It is set on inflation, replaced on row
     * click and after a folder is created, and read by updateSelectedBackground and createFolder.
     */
    private int                    selectedFolderId = -1;
    private final BookmarkFolderStore bookmarkStore = new BookmarkFolderStore();
    /**
     * Mirrors whether the search box holds text. While true, bindFolder drops all indentation.
     */
    private boolean hasInput;
    /**
     * Scratch list that searchFolders refills and returns on every call, so its contents are only
     * valid until the next search.
     */
    private final List<BookmarkItem> folderItems    = new ArrayList<>();

    /**
     * Only afterTextChanged acts, so each edit (including the programmatic clear in
     * clearSearchInput) refilters the list once.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String input = s.toString();
            hasInput = !TextUtils.isEmpty(input);
            applyFilterFromInput(input);
        }
    };

    /**
     * The flag is stored in the arguments and read only in onViewInflated. There it decides the
     * initial selection when a current bookmark exists and the dialog branch does not apply.
     */
    public static SelectFolderFragment newInstance(boolean showAllFunctions) {
        Bundle args = new Bundle();
        args.putBoolean("show_all_functions", showAllFunctions);

        SelectFolderFragment fragment = new SelectFolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_bookmark2;
    }

    @Override
    protected void onViewInflated(View v, LayoutInflater inflater, Bundle savedInstanceState) {
        BookmarkItem bm = BookmarkManager.current;
        if (bm != null) {
            if (BookmarkAddDialog.isShowing || BookmarkAddDialog.currentBookmark == null) {
                if (getArguments() != null && getArguments().getBoolean("show_all_functions", false)) {
                    selectedFolderId = -1;
                } else {
                    selectedFolderId = BookmarkManager.current.getId();
                }
            } else {
                selectedFolderId = BookmarkAddDialog.currentBookmark.getParentId();
            }
        } else {
            selectedFolderId = (BookmarkAddDialog.currentBookmark == null) ? -1 : BookmarkAddDialog.currentBookmark.getParentId();
        }
        toolbarFlipper = v.findViewById(R.id.add_bookmark_toolbar_viewflipper);
        searchInput = toolbarFlipper.findViewById(R.id.search_folder_input);
        searchInput.addTextChangedListener(textWatcher);
        v.findViewById(R.id.btn_back).setOnClickListener(this);
        v.findViewById(R.id.btn_search_folder).setOnClickListener(this);
        v.findViewById(R.id.btn_clear_input).setOnClickListener(this);
        newFolderButton = v.findViewById(R.id.btn_new_folder);
        newFolderButton.setOnClickListener(this);

        emptyView = v.findViewById(R.id.find_empty_view);

        rippleColor = activity.getResources().getColor(R.color.ijs_color_ripple);

        RecyclerView folderRv = v.findViewById(R.id.rv_folder);
        folderRv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        folderAdapter = new FolderAdapter();
        folderRv.setAdapter(folderAdapter);

        newFolderLayout = v.findViewById(R.id.new_folder_layout);
        newFolderInput = v.findViewById(R.id.new_folder_input);
        ViewUtils.setBackground(newFolderInput, ThemeDrawables.createFocusDrawable(activity.getResources()));
        v.findViewById(R.id.new_folder_confirm).setOnClickListener(this);

        // Called last, once the adapter and every view that later callbacks touch have been
        // assigned.
        reload();
    }

    @Override
    protected Object loadData() {
        bookmarkStore.getItems().clear();
        BookmarkDatabase.getInstance().queryFolders(bookmarkStore.getItems(), -1, null);
        return bookmarkStore.getItems();
    }

    @Override
    protected void onDataLoaded(Object result) {
        List<BookmarkItem> folders = (List<BookmarkItem>) result;

        if (folders != null) {
            // The synthetic root row gets -1 for its id and folder level, and a localized title.
            BookmarkItem rootFolderItem = new BookmarkItem();
            rootFolderItem.setId(-1);
            rootFolderItem.setFolderLevel(-1);
            rootFolderItem.setTitle(activity.getString(R.string.root_directory));
            folders.add(0, rootFolderItem);
        }

        bookmarkStore.getFolders().clear();
        bookmarkStore.getFolders().addAll(folders);

        // The adapter may not exist yet if data arrives before the views are set up. In that case
        // the folders are only stored.
        if (folderAdapter != null) {
            folderAdapter.setFolders(bookmarkStore.getFolders());
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
    }

    private boolean isInputNonEmpty() {
        return hasInput;
    }

    private void applyFilterFromInput(String input) {
        updateFolderList(input);
    }

    /**
     * Child 1 of the flipper is the search bar, and the call does nothing if it is already shown.
     * An open new-folder form is closed first and its button icon reset. The keyboard is shown 250
     * ms later through the main thread handler rather than at once.
     */
    private void showSearchToolbar() {
        if (toolbarFlipper.getDisplayedChild() == 1) return;
        if (newFolderLayout.getVisibility() == View.VISIBLE) {
            newFolderLayout.setVisibility(View.GONE);
            newFolderButton.setImageResource(R.drawable.ic_add_24dp);
        }
        toolbarFlipper.setDisplayedChild(1);
        MainThreadHandler.getInstance().postDelayed(this::showKeyboardForSearch, 250L);
    }

    /**
     * Child 0 is the normal toolbar. Setting the text to empty fires textWatcher, which resets
     * hasInput and refilters to the full list.
     */
    private void clearSearchInput() {
        if (toolbarFlipper.getDisplayedChild() == 0) return;
        KeyboardUtils.hideKeyboard(searchInput, activity);
        toolbarFlipper.setDisplayedChild(0);
        searchInput.setText("");
    }

    /**
     * The button icon tracks the form: the add icon while hidden, the close icon while shown.
     * Opening the form also focuses the input with select-all.
     */
    private void toggleNewFolderLayout() {
        if (newFolderLayout.getVisibility() == View.VISIBLE) {
            newFolderLayout.setVisibility(View.GONE);
            newFolderButton.setImageResource(R.drawable.ic_add_24dp);
        } else {
            newFolderInput.setSelectAllOnFocus(true);
            newFolderInput.requestFocus();
            newFolderButton.setImageResource(R.drawable.ic_close_24dp);
            newFolderLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null when nothing is loaded, and updateFolderList then leaves the view untouched. An
     * empty keyword copies every item. Otherwise it does a case-insensitive substring match on
     * titles, skipping null items and treating a null title as empty. Example: keyword "Wo"
     * matches "Work" and "Homework" but not "News".
     */
    private List<BookmarkItem> searchFolders(String keyword) {
        if (bookmarkStore.getItems().isEmpty()) return null;

        folderItems.clear();
        if (TextUtils.isEmpty(keyword)) {
            folderItems.addAll(bookmarkStore.getItems());
            return folderItems;
        }

        String lower = keyword.toLowerCase();
        for (int i = 0; i < bookmarkStore.getItems().size(); i++) {
            BookmarkItem item = bookmarkStore.getItems().get(i);
            if (item == null) continue;
            String name = TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle().toLowerCase();
            if (name.contains(lower)) {
                folderItems.add(item);
            }
        }
        return folderItems;
    }

    /**
     * Example: with "News" stored under parent 5, ("News", 5) is taken, while ("news", 5) and
     * ("News", 3) are free.
     */
    private boolean isFolderNameTaken(int parentId, String name) {
        // An empty name counts as taken, so callers reject it. Names are compared exactly,
        // including case, and only against items whose parent id equals parentId.
        if (TextUtils.isEmpty(name)) return true;

        List<BookmarkItem> siblings = bookmarkStore.getItems();
        for (int i = 0; i < siblings.size(); i++) {
            BookmarkItem item = siblings.get(i);
            if (item.getParentId() == parentId && name.equals(item.getTitle())) {
                return true;
            }
        }

        return false;
    }

    private void showKeyboardForSearch() {
        KeyboardUtils.showKeyboard(searchInput, activity);
    }

    /**
     * Runs on the main thread. A folderId above 0 means the database insert succeeded. The list is
     * only updated when the store reports an insert index above 0; the new row is then selected,
     * announced on the EventBus, and the dialog returns to page 0. Every other outcome, including
     * a failed insert, ends by toggling the new-folder form.
     */
    private void onFolderCreated(long folderId, final BookmarkItem createdFolder) {
        KeyboardUtils.hideKeyboard(newFolderInput, activity);
        if (folderId > 0) {
            int index = bookmarkStore.insert(createdFolder);
            ToastUtil.show(activity, R.string.new_bookmark_folder_successful);
            if (index > 0) {
                // The database id is copied onto the folder only after it has been placed in the
                // store, so it is in place before the row is rebound and selected.
                createdFolder.setId((int) folderId);
                folderAdapter.notifyItemInserted(index);
                folderAdapter.notifyItemChanged(index - 1);
                selectedFolderId = createdFolder.getId();
                newFolderInput.setText("");
                EventBus.getDefault().post(BookmarkEvent.create(createdFolder));

                // Going back to the dialog's first page leaves the new-folder layout as it is
                if (activity instanceof AppCompatActivity) {
                    Fragment fr1 = BookmarkAddDialog.findInActivity((AppCompatActivity) activity);
                    if (fr1 instanceof BookmarkAddDialog) {
                        ((BookmarkAddDialog) fr1).setCurrentPage(0);
                        return;
                    }
                    List<Fragment> fragments = ((AppCompatActivity) activity).getSupportFragmentManager().getFragments();
                    for (Fragment fragment : fragments) {
                        Fragment fr2 = BookmarkAddDialog.findInParent(fragment);
                        if (fr2 instanceof BookmarkAddDialog) {
                            ((BookmarkAddDialog) fr2).setCurrentPage(0);
                            return;
                        }
                    }
                }
            }
        } else {
            ToastUtil.show(activity, R.string.new_bookmark_folder_failed);
        }
        toggleNewFolderLayout();
    }

    /**
     * Runs on the BackgroundExecutor thread started from onClick. The URL field is filled with the
     * current time in milliseconds and the type is set to 1.
     */
    private void createFolder(String title) {
        BookmarkItem newFolder = new BookmarkItem();
        newFolder.setTitle(title);
        newFolder.setUrl(String.valueOf(System.currentTimeMillis()));
        newFolder.setType(1);
        newFolder.setCreateTime(System.currentTimeMillis());
        newFolder.setLastOpenTime(System.currentTimeMillis());
        // The parent fields are only set when a non-root folder is selected and can be resolved.
        // Otherwise the new folder keeps the defaults of a fresh BookmarkItem. Its folder level is
        // one more than the selected folder's.
        if (selectedFolderId >= 0) {
            BookmarkItem selectedFolder = BookmarkManager.getInstance().findById(selectedFolderId);
            if (selectedFolder != null) {
                newFolder.setParentId(selectedFolder.getId());
                newFolder.setFolderLevel(selectedFolder.getFolderLevel() + 1);
            }
        }
        // The result goes to onFolderCreated in every case, so a failure still produces its toast
        // on the main thread. Only a success also triggers the dialog's refresh event.
        final long folderId = BookmarkDatabase.getInstance().insert(newFolder);
        if (folderId > 0) {
            BookmarkAddDialog.postRefreshEvent();
        }

        MainThreadHandler.getInstance().post(() -> onFolderCreated(folderId, newFolder));
    }

    /**
     * Results are sorted with the store comparator only when a keyword is present; the unfiltered
     * list keeps its loaded order. The results are copied out of the scratch list into the
     * displayed list, and setFolders then notifies the adapter.
     */
    private void updateFolderList(String keyword) {
        List<BookmarkItem> filtered = searchFolders(keyword);
        if (filtered == null) return;
        // The empty view appears when a search matches no folder.
        emptyView.setVisibility(filtered.isEmpty() ? View.VISIBLE : View.GONE);

        if (!TextUtils.isEmpty(keyword)) {
            BookmarkSorter.sortSafely(filtered, bookmarkStore.getComparator());
        }

        bookmarkStore.getFolders().clear();
        bookmarkStore.getFolders().addAll(filtered);
        folderAdapter.setFolders(bookmarkStore.getFolders());
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_back) {
            KeyboardUtils.hideKeyboard(searchInput, activity);

            // The dialog is looked up directly in the activity first. Failing that, each fragment
            // of the support manager is searched and the first match is sent back to page 0.
            if (activity instanceof AppCompatActivity) {
                Fragment fr1 = BookmarkAddDialog.findInActivity((AppCompatActivity) activity);
                if (fr1 instanceof BookmarkAddDialog) {
                    ((BookmarkAddDialog) fr1).setCurrentPage(0);
                } else {
                    List<Fragment> fragments = ((AppCompatActivity) activity).getSupportFragmentManager().getFragments();
                    for (Fragment fragment : fragments) {
                        Fragment fr2 = BookmarkAddDialog.findInParent(fragment);
                        if (fr2 instanceof BookmarkAddDialog) {
                            ((BookmarkAddDialog) fr2).setCurrentPage(0);
                            break;
                        }
                    }
                }
            }
        } else if (id == R.id.btn_search_folder) {
            showSearchToolbar();
        } else if (id == R.id.btn_clear_input) {
            clearSearchInput();
        } else if (id == R.id.btn_new_folder) {
            toggleNewFolderLayout();
        } else if (id == R.id.new_folder_confirm) {
            // Whitespace-only input trims to empty and is rejected with the invalid-title toast
            // before the duplicate check runs.
            final String title;
            if (newFolderInput.getText() != null && !TextUtils.isEmpty(newFolderInput.getText().toString())) {
                title = newFolderInput.getText().toString().trim();
            } else {
                title = "";
            }

            if (TextUtils.isEmpty(title)) {
                ToastUtil.show(activity, R.string.title_invalid);
                return;
            }
            // Duplicates are checked only among items whose parent id equals the current
            // selection.
            if (isFolderNameTaken(selectedFolderId, title)) {
                ToastUtil.show(activity, R.string.new_bookmark_folder_repeatedly);
                return;
            }

            // The database write runs off the main thread. title is final so the lambda can
            // capture it.
            BackgroundExecutor.execute(() -> {
                SelectFolderFragment.this.createFolder(title);
            });
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        if (holder instanceof FolderViewHolder) {
            FolderViewHolder folderHolder = (FolderViewHolder) holder;
            BookmarkItem selectedFolder = folderHolder.getFolder();

            selectedFolderId = selectedFolder.getId();
            // A folder whose level is -1 (the root row) is posted as a null event instead of itself.
            BookmarkItem rootFolder = selectedFolder.getFolderLevel() == -1 ? null : selectedFolder;
            EventBus.getDefault().post(BookmarkEvent.create(rootFolder));
            folderAdapter.notifyDataSetChanged();

            if (activity instanceof AppCompatActivity) {
                Fragment fr1 = BookmarkAddDialog.findInActivity((AppCompatActivity) activity);
                if (fr1 instanceof BookmarkAddDialog) {
                    ((BookmarkAddDialog) fr1).setCurrentPage(0);
                } else {
                    List<Fragment> fragments = ((AppCompatActivity) activity).getSupportFragmentManager().getFragments();
                    for (Fragment fragment : fragments) {
                        Fragment fr2 = BookmarkAddDialog.findInParent(fragment);
                        if (fr2 instanceof BookmarkAddDialog) {
                            ((BookmarkAddDialog) fr2).setCurrentPage(0);
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * Touch events are not consumed here.
     */
    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder holder, View view, int pos, MotionEvent event) {
        return false;
    }
    /**
     * Long clicks are not consumed here.
     */
    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int pos) {
        return false;
    }

    /**
     * The adapter keeps the list passed to setFolders by reference, so later clears and refills of
     * that list show up on its next notify.
     */
    public class FolderAdapter extends RecyclerView.Adapter<FolderViewHolder> {

        private List<BookmarkItem> folders;

        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = activity.getLayoutInflater().inflate(R.layout.item_select_bookmark_folder, viewGroup, false);
            // The theme is applied once when each row view is created, not on every bind.
            ThemeManager.getInstance().applyTo(view);
            return new FolderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final FolderViewHolder holder, int position) {
            holder.bindFolder(folders.get(position));
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(folders);
        }

        public void setFolders(List<BookmarkItem> list) {
            this.folders = list;
            notifyDataSetChanged();
        }
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private BookmarkItem selectedFolder;
        private View selectedBgView;
        private LinearLayout parentLayout;
        private TextView titleView;

        public FolderViewHolder(View itemView) {
            super(itemView);

            selectedBgView = itemView.findViewById(R.id.item_folder_layout_selected_bg);
            parentLayout = itemView.findViewById(R.id.item_folder_parent_layout);
            titleView = itemView.findViewById(R.id.item_folder_title);

            itemView.setOnClickListener(this);
        }

        /**
         * Indent trace with a 24 dp step: level -1 (the root row) gets 0, level 0 gets 24 dp,
         * level 2 gets 72 dp, and level 7 is capped at 4, giving 120 dp.
         */
        public void bindFolder(BookmarkItem folder) {
            this.selectedFolder = folder;

            int level = folder.getFolderLevel();
            level = Math.min(level, 4);

            // Indent by folder depth (at most 4 levels); no indent while a search filter is active
            int offset = isInputNonEmpty() ? 0 : DensityUtils.dp2px(activity, 24.0F);
            parentLayout.setPadding(offset * (level + 1), parentLayout.getTop(),
                    parentLayout.getPaddingRight(), parentLayout.getPaddingBottom());

            titleView.setText(folder.getTitle());

            updateSelectedBackground();
        }

        public BookmarkItem getFolder() {
            return selectedFolder;
        }

        public void updateSelectedBackground() {
            // This check must come before the next branch, which would otherwise clear the
            // highlight. With no selection (-1), only the first row whose folder level is -1 is
            // highlighted.
            if (getAdapterPosition() == 0 && selectedFolderId == -1 && selectedFolder != null
                    && selectedFolder.getFolderLevel() == -1) {
                selectedBgView.setBackgroundColor(rippleColor);
            } else if (selectedFolderId < 0 || selectedFolder == null) {
                selectedBgView.setBackgroundColor(Color.TRANSPARENT);
            } else if (selectedFolderId == selectedFolder.getId()) {
                selectedBgView.setBackgroundColor(rippleColor);
            } else {
                selectedBgView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        /**
         * Row clicks are forwarded to the fragment's onItemClick with this holder's current
         * adapter position.
         */
        @Override
        public void onClick(View v) {
            onItemClick(this, v, getAdapterPosition());
        }
    }
}
