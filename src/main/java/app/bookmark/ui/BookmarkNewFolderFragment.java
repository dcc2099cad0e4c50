/*
 * Creates a bookmark folder from the typed name under a chosen parent, then moves the selected
 * items into it. The parent starts as the item whose id is on top of TabHistoryFragment.history,
 * or as a root placeholder with id -1. BookmarkFolderTreeFragment can change the parent by calling
 * setParentFolder. Saving inserts the folder with a time-based guid and reads the row back by that
 * guid to learn its id. It then reparents the selection, reloads the bookmark list, and closes
 * this screen along with any folder tree screen found by tag. Both setParentFolder and saving use
 * views found in onViewInflated, so the view must exist first.
 */
package app.bookmark.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.browser2.FragmentUtil;
import app.prefs.BookmarkManager;
import app.utils.CollectionUtils;
import app.utils.KeyboardUtils;
import app.utils.ToastUtil;
import base.BaseFragment;
import base.TabHistoryFragment;
import com.android.webviewlib.entity.BookmarkItem;
import java.util.ArrayList;
import java.util.List;
import org.easyweb.browser.R;
import theme.ThemeManager;

/**
 * Creates a new bookmark folder and moves the selected items into it.
 */

public class BookmarkNewFolderFragment extends BaseFragment implements View.OnClickListener {
    public Toolbar toolbar;
    private TextView titleView;
    private EditText folderNameEdit;
    private TextView parentFolderView;
    /**
     * Target parent; set during inflation and replaced only by a non-null item passed to
     * setParentFolder.
     */
    private BookmarkItem parentFolder;
    private AppCompatImageView saveButton;
    /**
     * Items to move into the new folder; when null or empty, only the folder is created.
     */
    private ArrayList<BookmarkItem> selectedItems;

    public static BookmarkNewFolderFragment newInstance(ArrayList<BookmarkItem> selectedItem) {
        BookmarkNewFolderFragment fragment = new BookmarkNewFolderFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("selected_data", selectedItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookmark_new_folder;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_parent_folder:
                KeyboardUtils.hideKeyboard(folderNameEdit, activity);
                // Opens the tree in parent-picker mode. The tree finds this screen again by the
                // tag "BookmarkNewFolderFragment", under which the tree itself added it.
                FragmentUtil.replaceFragment((AppCompatActivity) activity,
                        BookmarkFolderTreeFragment.newInstanceFrom(selectedItems, "BookmarkNewFolderFragment"), "BookmarkFolderTreeFragmentBookmarkNewFolderFragment",
                        R.anim.right_in, R.anim.right_out);
                break;
            case R.id.save_image:
                KeyboardUtils.hideKeyboard(folderNameEdit, activity);
                String folderName = folderNameEdit.getText().toString();

                // Trimmed only for the check: a name of spaces alone is rejected, but an accepted
                // name is stored untrimmed, so " Work " keeps its spaces.
                if (TextUtils.isEmpty(folderName.trim())) {
                    ToastUtil.show(activity, R.string.title_invalid);
                    return;
                }

                BookmarkItem newFolder = new BookmarkItem();
                newFolder.setTitle(folderName);
                // The time in milliseconds serves as the guid, so the inserted row can be found
                // again below to learn its id.
                newFolder.setGuid(String.valueOf(System.currentTimeMillis()));
                newFolder.setType(1);
                // The parent is never null here, because onViewInflated always sets one, falling
                // back to the root entry with id -1.
                newFolder.setParentId(parentFolder.getId());
                newFolder.setCreateTime(System.currentTimeMillis());
                // Order one past the parent's own; under the root placeholder (order -1) the
                // folder gets order 0.
                newFolder.setOrder(parentFolder.getOrder() + 1);

                int reValue = BookmarkManager.getInstance().insert(newFolder);

                // The return value of insert is shown through ToastUtil.
                ToastUtil.show(activity, reValue);

                List<BookmarkItem> items = BookmarkManager.getInstance().queryByGuid(newFolder.getGuid());

                // If the row cannot be read back, the screen stays open and nothing is moved.
                if (items.size() == 0) {
                    return;
                }

                if (!CollectionUtils.isEmpty(selectedItems)) {
                    // Every selected item gets the same parent and the same order, one past the
                    // new folder's order. For example, a folder read back with order 4 gives each
                    // moved item order 5.
                    for (BookmarkItem item : selectedItems) {
                        item.setParentId(items.get(0).getId());
                        item.setOrder(items.get(0).getOrder() + 1);
                        BookmarkManager.getInstance().updateParent(item);
                        BookmarkManager.getInstance().updateOrder(item);
                    }
                }

                // The bookmark list fragment is reloaded so it shows the new folder and the moved
                // items.
                Fragment fragment = FragmentUtil.findFragment((AppCompatActivity) activity, BookmarkBaseFragment.TAG);
                if (fragment instanceof TabHistoryFragment) {
                    ((TabHistoryFragment) fragment).reload();
                }

                FragmentUtil.removeFragment((AppCompatActivity) activity, BookmarkNewFolderFragment.this, R.anim.right_in, R.anim.right_out);
                // After this screen closes, a fragment tagged "BookmarkFolderTreeFragment" is
                // removed too, if one exists.
                BookmarkFolderTreeFragment bookmarkFolderTreeFragment = (BookmarkFolderTreeFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("BookmarkFolderTreeFragment");
                if (bookmarkFolderTreeFragment != null) {
                    FragmentUtil.removeFragment((AppCompatActivity) activity, bookmarkFolderTreeFragment, R.anim.right_in, R.anim.right_out);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onViewInflated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        super.onViewInflated(view, inflater, savedInstanceState);

        if (getArguments() != null) {
            selectedItems = getArguments().getParcelableArrayList("selected_data");
        }

        toolbar = view.findViewById(R.id.tool_bar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(folderNameEdit, activity);
                activity.onBackPressed();
            }
        });

        titleView = view.findViewById(R.id.tool_bar_title);
        folderNameEdit = view.findViewById(R.id.edit_folder_name);

        saveButton = view.findViewById(R.id.save_image);
        saveButton.setOnClickListener(this);

        parentFolderView = view.findViewById(R.id.select_parent_folder);
        parentFolderView.setOnClickListener(this);
        // Looks up the id on top of the history stack. Exactly one match makes that item the
        // default parent; any other result falls back to the root placeholder.
        List<BookmarkItem> items = BookmarkManager.getInstance().queryById(TabHistoryFragment.history.peek());
        if (items.size() == 1) {
            parentFolder = items.get(0);
            parentFolderView.setText(items.get(0).getTitle());
        } else {
            parentFolder = new BookmarkItem();
            parentFolder.setId(-1);
            parentFolder.setOrder(-1);
            parentFolder.setTitle(activity.getString(R.string.root_directory));
            parentFolderView.setText(R.string.root_directory);
        }
    }

    @Override
    protected Object loadData() {
        return super.loadData();
    }

    @Override
    protected void onDataLoaded(Object data) {
        super.onDataLoaded(data);
    }

    @Override
    public void refreshData() {
        super.refreshData();
        ThemeManager.getInstance().applyToToolbar(toolbar);
        titleView.setTextColor(ThemeManager.getInstance().getToolbarIconColor());
        // In night mode the save icon is tinted white; otherwise it takes the toolbar icon colour.
        if (ThemeManager.getInstance().loadNightMode()) {
            saveButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        } else {
            saveButton.setColorFilter(ThemeManager.getInstance().getToolbarIconColor(), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Called by the folder tree when a folder is tapped. A null item is ignored and the previous
     * parent is kept. Uses parentFolderView, so the view must have been inflated.
     */
    public void setParentFolder(BookmarkItem item) {
        if (item != null) {
            parentFolder = item;
            parentFolderView.setText(item.getTitle());
        }
    }
}
