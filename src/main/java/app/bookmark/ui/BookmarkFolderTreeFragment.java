/*
 * Lists bookmark folders in a RecyclerView, with a root entry of id -1 at the top, and handles a
 * tapped folder in one of two ways. When it was opened from BookmarkNewFolderFragment, or has no
 * selected items, the tapped folder goes back to that fragment as the parent for the folder being
 * created. Otherwise the selected items move under the tapped folder and the bookmark list
 * fragment is reloaded, unless one of them clashes by title with an item already there. The
 * open_from and selected_data arguments are read in onViewInflated before reload() is called.
 * After each folder tap the screen removes itself, except when a name clash stops the move.
 */
package app.bookmark.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BookmarkFolderAdapter;
import app.browser2.FragmentUtil;
import app.prefs.BookmarkManager;
import app.utils.CollectionUtils;
import app.utils.ToastUtil;
import base.BaseFragment;
import base.TabHistoryFragment;
import browser.holder.BookmarkFolderHolder;
import com.android.webviewlib.entity.BookmarkItem;
import data.BookmarkHelper;
import java.util.ArrayList;
import java.util.List;
import listener.RecyclerItemListener;
import org.easyweb.browser.R;
import theme.ThemeManager;

/**
 * Shows the bookmark folders as a tree, used to move the selected items into a folder
 * or to pick the parent folder for a new folder.
 */

public class BookmarkFolderTreeFragment extends BaseFragment implements RecyclerItemListener, View.OnClickListener {
    /**
     * Stays "" when there are no arguments, but becomes null when the arguments lack open_from, as
     * with newInstance; every comparison calls equals on the literal, so null is handled.
     */
    private String openFrom = "";
    public Toolbar toolbar;
    private TextView titleView;
    private BookmarkFolderAdapter adapter;
    /**
     * Items to move, read from the selected_data argument; when null or empty, a folder tap picks
     * a parent instead of moving anything.
     */
    private ArrayList<BookmarkItem> selectedItems;

    /**
     * Builds the fragment for moving items; open_from is left unset, so a folder tap moves the
     * selected items if there are any.
     */
    public static BookmarkFolderTreeFragment newInstance(ArrayList<BookmarkItem> selectedItem) {
        BookmarkFolderTreeFragment fragment = new BookmarkFolderTreeFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("selected_data", selectedItem);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passing "BookmarkNewFolderFragment" as openFrom makes this a parent picker: the bottom bar
     * and the create entry are hidden, and a tap only reports the folder back.
     */
    public static BookmarkFolderTreeFragment newInstanceFrom(ArrayList<BookmarkItem> selectedItem, String openFrom) {
        BookmarkFolderTreeFragment fragment = new BookmarkFolderTreeFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("selected_data", selectedItem);
        args.putString("open_from", openFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder vh, View view, int position) {
        // Only folder rows carry an item to act on; other holders are ignored and the fragment
        // stays open.
        if (!(vh instanceof BookmarkFolderHolder)) {
            return;
        }

        BookmarkFolderHolder holder = (BookmarkFolderHolder) vh;

        int baseId = holder.item.getId();
        // Starting order for the moved items; each one gets the next value after this.
        int baseOrder = holder.item.getOrder();

        // Parent-picking mode: either opened from the new-folder screen, or there is nothing to
        // move.
        if ("BookmarkNewFolderFragment".equals(openFrom) || selectedItems == null || selectedItems.isEmpty()) {
            // The new-folder screen is found by the tag it was added under in onClick; if it is
            // absent, the tap just closes this screen.
            Fragment fragment = FragmentUtil.findFragment((AppCompatActivity) activity, "BookmarkNewFolderFragment");
            if (fragment instanceof BookmarkNewFolderFragment) {
                ((BookmarkNewFolderFragment) fragment).setParentFolder(holder.item);
            }
        } else {

            // Current contents of the target folder, used only for the name clash check below.
            List<BookmarkItem> bookmarkItems = BookmarkManager.getInstance().queryItems(baseId, 1);
            // check for same name with same type item
            if (!CollectionUtils.isEmpty(selectedItems)) {
                for (BookmarkItem naviItem : selectedItems) {
                    for (BookmarkItem book : bookmarkItems) {
                        // Only selected items of type 1 are compared, by exact title, with every
                        // item in the target; one match cancels the whole move, so none of the
                        // selection is moved.
                        if (naviItem.getType() == 1 && naviItem.getTitle().equals(book.getTitle())) {
                            ToastUtil.show(activity, R.string.file_same_name_exist);
                            return;
                        }
                    }
                }

                // Each item is reparented and given consecutive orders after the target's own
                // order. For example, a target with order 5 and three selected items gives orders
                // 6, 7 and 8. Parent and order are written as two separate updates per item.
                for (BookmarkItem item : selectedItems) {
                    item.setParentId(baseId);
                    baseOrder = baseOrder + 1;
                    item.setOrder(baseOrder);
                    BookmarkManager.getInstance().updateParent(item);
                    BookmarkManager.getInstance().updateOrder(item);

                }

                // Only the first moved item is passed to notifyMoved.
                BookmarkHelper.getInstance().notifyMoved(selectedItems.get(0));
            }
            // The bookmark list fragment is reloaded so it reflects the new parents.
            Fragment fragment = FragmentUtil.findFragment((AppCompatActivity) activity, BookmarkBaseFragment.TAG);
            if (fragment instanceof TabHistoryFragment) {
                ((TabHistoryFragment) fragment).reload();
            }
        }
        // Reached in both modes, so this screen closes after a move or after a parent is chosen.
        FragmentUtil.removeFragment((AppCompatActivity) activity, BookmarkFolderTreeFragment.this, R.anim.right_in, R.anim.right_out);

    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder vh, View view, int position) {
        return false;
    }

    @Override
    public void refresh() {
        super.refresh();
        if (adapter != null) {
            // Redraws the rows from the adapter's current data without loading the folder tree
            // again.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder vh, View view, int position, MotionEvent event) {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookmark_folder_tree;
    }

    @Override
    public void onClick(View v) {
        // Replaces this screen with the new-folder screen under the tag that onItemClick later
        // looks up, and passes on the same selection so the new folder can receive it.
        if (v.getId() == R.id.create_new_folder) {
            FragmentUtil.replaceFragment((AppCompatActivity) activity,
                      BookmarkNewFolderFragment.newInstance(selectedItems), "BookmarkNewFolderFragment",
                      R.anim.right_in, R.anim.right_out);
        }
    }

    @Override
    protected void onViewInflated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        super.onViewInflated(view, inflater, savedInstanceState);
        // Without arguments, openFrom keeps "" and selectedItems stays null, which makes every tap
        // pick a parent.
        if (getArguments() != null) {
            openFrom = getArguments().getString("open_from");
            selectedItems = getArguments().getParcelableArrayList("selected_data");
        }
        toolbar = view.findViewById(R.id.tool_bar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        titleView = view.findViewById(R.id.tool_bar_title);
        LinearLayout createNewFolder = view.findViewById(R.id.create_new_folder);
        createNewFolder.setOnClickListener(this);

        // In parent-picker mode the bottom bar and the create entry are hidden, and the title
        // shows the choose-folder text.
        if ("BookmarkNewFolderFragment".equals(openFrom)) {
            view.findViewById(R.id.bottom_bar_layout).setVisibility(View.GONE);
            createNewFolder.setVisibility(View.GONE);
            titleView.setText(R.string.choose_folder);
        }

        RecyclerView recyclerView = view.findViewById(R.id.bookmark_recycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new BookmarkFolderAdapter(activity);
        adapter.setOnItemListener(this);
        recyclerView.setAdapter(adapter);
        // The adapter is assigned before reload(), so onDataLoaded can hand it the loaded list.
        reload();
    }

    @Override
    protected Object loadData() {
        ArrayList<BookmarkItem> items = new ArrayList<>();
        // Fills the list from the folder tree starting at -1, the id this code uses for the root,
        // and also passes the selection to the manager.
        BookmarkManager.getInstance().loadFolderTree(items, -1, selectedItems);
        return items;
    }

    @Override
    protected void onDataLoaded(Object data) {
        List<BookmarkItem> allHistories = (List<BookmarkItem>) data;
        if (allHistories != null) {
            // A synthetic root row with id -1 and order -1 goes first, so picking it targets the
            // top level; moving items there gives the first one order 0.
            BookmarkItem item = new BookmarkItem();
            item.setId(-1);
            item.setOrder(-1);
            item.setTitle(activity.getString(R.string.root_directory));
            allHistories.add(0, item);
        }

        if (adapter != null) {
            adapter.setData(allHistories);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Theme colours are applied after the base refresh; toolbar and titleView are found in
        // onViewInflated, so this needs the view to exist.
        ThemeManager.getInstance().applyToToolbar(toolbar);
        titleView.setTextColor(ThemeManager.getInstance().getToolbarIconColor());
    }

}
