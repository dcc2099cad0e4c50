/*
 * Runs a bookmark list screen whose toolbar offers search and a "more" popup, and which switches
 * between normal browsing and a selection mode. onPrepareView wires the views and menu; the
 * base-class hooks (onSelectModeChanged, onStackPopped, updateMenuItems, refreshData) keep the
 * title, icons and menu in step with the folder id on top of TabHistoryFragment.history, where -1
 * marks the top-level list. The "more" popup is built by buildMenuItems, and picks come back
 * through onSelect, which opens dialogs, document pickers or a sort popup. Sort picks store the
 * new mode in BookmarkSorter and then reload the list.
 */
package app.bookmark.ui;

import android.graphics.LightingColorFilter;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import org.greenrobot.eventbus.Subscribe;
import com.android.webviewlib.entity.BookmarkItem;
import app.dialog.BookmarkAddDialog;
import app.dialog.HomeMenuPopup;
import app.dialog.ItemPopupMenu;
import app.event.BackupRequestEvent;
import app.event.BookmarkSelectionEvent;
import event.MessageEvent;
import org.easyweb.browser.R;
import app.prefs.BookmarkManager;
import base.TabHistoryFragment;
import theme.ThemeManager;
import app.browser2.BookmarkSorter;
import app.browser2.DialogHelper;
import app.browser2.DocumentPicker;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BookmarkStyleAFragment extends BookmarkBaseFragment implements Toolbar.OnMenuItemClickListener, HomeMenuPopup.SelectListener {
    // The base fragment's tag is set by the concrete subclass
    static {
        // Runs once, when the class is first initialized, before any instance exists.
        BookmarkBaseFragment.TAG = BookmarkStyleAFragment.class.getSimpleName();
    }

    /**
     * Used only to stamp export file names, e.g. "Bookmark_" followed by year_month_day in the
     * default locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());

    private LinearLayout selectLayout;
    /**
     * Holds the text that shows how many items are selected; it is filled by
     * onSelectedCountChanged.
     */
    public TextView selectCountView;
    public Toolbar toolbar;
    public TextView titleView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookmark_style_a;
    }

    @Override
    protected void onPrepareView(View view) {
        selectLayout = view.findViewById(R.id.select_layout);
        // The close button is routed to this fragment's onClick, which exits selection mode.
        view.findViewById(R.id.select_close).setOnClickListener(this);

        selectCountView = view.findViewById(R.id.select_count);

        toolbar = view.findViewById(R.id.bookmark_history_toolbar);
        titleView = view.findViewById(R.id.tool_bar_title);
        // Back navigation goes to the host activity's back handling rather than popping a folder
        // here.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        // The menu must be inflated before setting the listener, because updateMenuItems and
        // refreshData look up menu_search and menu_more by id.
        toolbar.inflateMenu(R.menu.bookmark_style_a_menu);
        toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public View getSelectionHostView() {
        return rootView;
    }

    @Override
    protected void onOpenFolder(String folder) {
        if (titleView != null) {
            titleView.setText(folder);
        }
    }

    @Override
    public void releaseSelectionHelper() {
        super.releaseSelectionHelper();
        // After the base releases its selection helper, the toolbar items are shown again to suit
        // the current mode.
        updateMenuItems();
    }

    @Override
    protected void updateMenuItems() {
        // In selection mode search is hidden and "more" appears only at the top level (an empty
        // history or -1). Outside it, search appears only when the list has items.
        if (isSelectMode()) {
            toolbar.getMenu().findItem(R.id.menu_search).setVisible(false);
            toolbar.getMenu().findItem(R.id.menu_more).setVisible(TabHistoryFragment.history.peek() == null || TabHistoryFragment.history.peek() == -1);
        } else {
            toolbar.getMenu().findItem(R.id.menu_search).setVisible(adapter.getItemCount() != 0);
            toolbar.getMenu().findItem(R.id.menu_more).setVisible(true);
        }
    }

    @Override
    public void onSelectedCountChanged(int count) {
        if (count != 0) {
            // Both branches print the count into the selected_items format, so zero shows as 0.
            selectCountView.setText(String.format(getString(R.string.selected_items), count));
        } else {
            selectCountView.setText(String.format(getString(R.string.selected_items), 0));
        }
    }

    @Override
    protected void onSelectModeChanged(boolean isSelectMode) {
        if (isSelectMode) {
            selectLayout.setVisibility(View.VISIBLE);
            // Entering selection mode clears the back icon and both titles, so the selection bar
            // stands alone.
            toolbar.setNavigationIcon(null);
            toolbar.setTitle(null);
            titleView.setText(null);
        } else {
            selectLayout.setVisibility(View.GONE);
            toolbar.setNavigationIcon(R.drawable.ic_back_24dp);
            // On leaving selection mode the title is rebuilt from the current folder and the theme
            // is applied to the toolbar again, since the navigation icon was just reset.
            onStackPopped();
            ThemeManager.getInstance().applyToToolbar(toolbar);
        }
    }

    @Override
    protected void onStackPopped() {
        // A top id of -1 shows the generic bookmark title. Any other id is looked up, and the
        // title changes only if exactly one item matches.
        if (TabHistoryFragment.history.peek() == -1) {
            titleView.setText(R.string.bookmark);
        } else {
            List<BookmarkItem> list = BookmarkManager.getInstance().queryById(TabHistoryFragment.history.peek());
            if (list.size() == 1) {
                titleView.setText(list.get(0).getTitle());
            }
        }
    }

    @Override
    @Subscribe
    public void onEvent(BookmarkSelectionEvent event) {
        super.onEvent(event);
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Re-applies theme colors after the base refresh so the toolbar, the title and both menu
        // icons follow the current theme.
        ThemeManager.getInstance().applyToToolbar(toolbar);
        titleView.setTextColor(ThemeManager.getInstance().getToolbarIconColor());

        Menu menu = toolbar.getMenu();
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        MenuItem moreMenuItem = menu.findItem(R.id.menu_more);

        int iconColor = ThemeManager.getInstance().getTitleColor();
        VectorDrawableCompat drawable = VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_search_24dp_2, activity.getTheme());
        VectorDrawableCompat drawableMore = VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_more_vert_24dp, activity.getTheme());
        // VectorDrawableCompat.create can return null, so each icon is replaced only when its
        // drawable was built; the LightingColorFilter multiplies its colors by iconColor.
        if (drawable != null) {
            drawable.setColorFilter(new LightingColorFilter(iconColor, 1));
            searchMenuItem.setIcon(drawable);
        }
        if (drawableMore != null) {
            drawableMore.setColorFilter(new LightingColorFilter(iconColor, 1));
            moreMenuItem.setIcon(drawableMore);
        }
    }

    /**
     * Positions match the sort modes 0 to 3 that BookmarkSorter stores, so the current mode
     * doubles as the highlight index.
     */
    private static final int[] SORT_LABELS = {R.string.name, R.string.added_time, R.string.last_open_time, R.string.custom};

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            setupSelectionHelper();
        } else if (item.getItemId() == R.id.menu_more) {
            View anchor = toolbar.findViewById(R.id.menu_more);
            if (anchor != null) {
                int[] items = buildMenuItems();
                HomeMenuPopup popup = new HomeMenuPopup(activity, items, true);
                popup.setSelectListener(this);
                // When the last entry is sort_by, only that entry is marked checked. For example,
                // a non-empty top-level list gives six items, and checked[5] is true.
                if (items[items.length - 1] == R.string.sort_by) {
                    boolean[] checked = new boolean[items.length];
                    Arrays.fill(checked, false);
                    checked[items.length - 1] = true;
                    popup.setCheckedItems(checked);
                }
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                int x = 0;
                // With END gravity and x of 0, the popup hugs the screen's end edge and its top
                // sits at the anchor's bottom on screen.
                int y = location[1] + anchor.getHeight();
                popup.showAtLocation(anchor, Gravity.TOP | Gravity.END, x, y);
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the label ids for the "more" popup in display order. In selection mode only import
     * and export are offered, and only at the top level; otherwise the array is empty.
     */
    private int[] buildMenuItems() {
        if (isSelectMode()) {
            if (TabHistoryFragment.history.peek() == null || TabHistoryFragment.history.peek() == -1) {
                return new int[] {R.string.import_from_html, R.string.export_to_html};
            }
            return new int[] {};
        }
        int folderCount = adapter.getItemCount();
        java.util.ArrayList<Integer> items = new java.util.ArrayList<>();
        // Select and sort_by need at least one item. Import and export are offered only at the top
        // level, so inside a folder of three items the array is select, add, new folder, sort_by.
        if (folderCount != 0) {
            items.add(R.string.select);
        }
        items.add(R.string.ac_add_bookmark);
        items.add(R.string.bookmark_new_folder);
        if (TabHistoryFragment.history.peek() == null || TabHistoryFragment.history.peek() == -1) {
            items.add(R.string.import_from_html);
            items.add(R.string.export_to_html);
        }
        if (folderCount != 0) {
            items.add(R.string.sort_by);
        }
        int[] array = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            array[i] = items.get(i);
        }
        return array;
    }

    @Override
    public void onSelect(int type, int index) {
        if (type == R.string.select) {
            int itemCount = adapter.getItemCount();
            if (itemCount != 0) {
                // With exactly one item there is nothing to choose, so it is selected before the
                // mode is entered.
                if (itemCount == 1) {
                    selectedItems.addAll(adapter.getItems());
                }
                enterSelectMode();
            }
            return;
        }
        if (type == R.string.ac_add_bookmark) {
            BookmarkAddDialog.newInstance(true, false).show(getChildFragmentManager(), BookmarkAddDialog.class.getSimpleName());
            return;
        }
        if (type == R.string.bookmark_new_folder) {
            // Suggests a folder name that does not clash with any title shown in the current list.
            DialogHelper.showCreateFolderDialog(activity, this, newFolderName(1));
            return;
        }
        if (type == R.string.import_from_html) {
            // Opens a system picker for text files; the picker's result is handled outside this
            // class.
            DocumentPicker.openDocument(activity, "text/*", 720);
            return;
        }
        if (type == R.string.export_to_html) {
            // The date in the name comes from dateFormat, so exports made on the same day get the
            // same suggested name.
            String name = "Bookmark_" + dateFormat.format(System.currentTimeMillis());
            DocumentPicker.createDocument(activity, name, "text/html", 710);
            return;
        }
        if (type == R.string.sort_by) {
            int currentSort = BookmarkSorter.getInstance().getSortMode();
            java.util.List<Integer> labels = new java.util.ArrayList<>();
            labels.add(R.string.name);
            labels.add(R.string.added_time);
            labels.add(R.string.last_open_time);
            labels.add(R.string.custom);
            ItemPopupMenu popupMenu = new ItemPopupMenu(activity, SORT_LABELS, true);
            popupMenu.setHighlightIndex(currentSort);
            popupMenu.setTextSize(14);
            popupMenu.setIconSize(20);
            // Each index stores the matching sort mode and reloads the list; any other index is
            // ignored.
            popupMenu.setListener(new ItemPopupMenu.ItemClickListener() {
                @Override
                public void onItemClick(int index) {
                    if (index == 0) {
                        BookmarkSorter.getInstance().setSortMode(0);
                        reload();
                    } else if (index == 1) {
                        BookmarkSorter.getInstance().setSortMode(1);
                        reload();
                    } else if (index == 2) {
                        BookmarkSorter.getInstance().setSortMode(2);
                        reload();
                    } else if (index == 3) {
                        BookmarkSorter.getInstance().setSortMode(3);
                        reload();
                    }
                }
            });
            // The sort popup is placed where the "more" popup was; if the anchor view is not
            // found, it is shown against the toolbar instead.
            View anchor = toolbar.findViewById(R.id.menu_more);
            if (anchor != null) {
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                int x = 0;
                int y = location[1] + anchor.getHeight();
                popupMenu.showAt(anchor, Gravity.TOP | Gravity.END, x, y);
            } else {
                popupMenu.show(toolbar);
            }
            return;
        }
        // Renaming acts only on the first selected item and does nothing when nothing is selected.
        if (type == R.string.edit_bookmark && !selectedItems.isEmpty()) {
            showRenameDialog(selectedItems.get(0));
        }
    }

    @Override
    @Subscribe
    public void onEvent(MessageEvent event) {
        super.onEvent(event);
    }

    @Override
    @Subscribe
    public void onEvent(BackupRequestEvent event) {
        super.onEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Only the selection bar's close button is handled here; all other clicks go to the base
        // class.
        if (v.getId() == R.id.select_close) {
            exitSelectMode();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Tries the new-folder label followed by i, and recurses with i + 1 on a title match. For
     * example, if label+"1" and label+"2" exist, newFolderName(1) returns label+"3".
     */
    public String newFolderName(int i) {
        String name = activity.getString(R.string.bookmark_new_folder) + i;
        for (BookmarkItem item : adapter.getItems()) {
            if (name.equals(item.getTitle())) {
                return newFolderName(i + 1);
            }
        }
        return name;
    }
}
