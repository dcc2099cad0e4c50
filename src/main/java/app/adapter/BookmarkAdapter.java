/*
 * Feeds a RecyclerView with one folder's rows and keeps drag reorders. setData sorts the two lists
 * it receives with the sorter's current comparator and joins them, folders first. The select mode,
 * checked list and keyword are pushed into every holder on each bind. Their setters don't notify
 * the RecyclerView, so a change shows only on the next bind. onResult is called with two row
 * positions; it swaps the rows and their sort values in memory at once and writes both items on a
 * background thread.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.browser2.BookmarkSorter;
import app.browser2.ResultListener;
import app.prefs.BookmarkManager;
import browser.holder.BookmarkHolder;
import executor.BackgroundExecutor;
import listener.RecyclerItemListener;
import org.easyweb.browser.R;

/**
 * The rows of one bookmark folder: its folders first, then its bookmarks, each part in the order
 * the user chose ({@link BookmarkSorter}). Dragging a row (select mode) swaps it with its
 * neighbour and keeps the new custom order.
 */
public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkHolder> implements ResultListener {
    private final Activity activity;
    private final LayoutInflater inflater;
    private final List<BookmarkItem> items = new ArrayList<>();
    /**
     * Shared by reference with its owner, and passed to each holder as is, null included.
     */
    private ArrayList<BookmarkItem> checkedItems;
    private RecyclerItemListener listener;
    private boolean selectMode;
    private String keyword;

    public BookmarkAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    /**
     * Shows the folders, then the bookmarks, each sorted with the current sort mode.
     */
    public void setData(List<BookmarkItem> folders, List<BookmarkItem> bookmarks) {
        items.clear();
        if (folders != null) {
            // The comparator is fetched on every setData call, so a changed sort mode applies at
            // the next load.
            BookmarkSorter.sortSafely(folders, BookmarkSorter.getInstance().getComparator());
            items.addAll(folders);
        }
        if (bookmarks != null) {
            BookmarkSorter.sortSafely(bookmarks, BookmarkSorter.getInstance().getComparator());
            items.addAll(bookmarks);
        }
        notifyDataSetChanged();
    }

    /** The rows shown, folders first. */
    public List<BookmarkItem> getItems() {
        return items;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /** The list of checked rows; the adapter reads it, the fragment owns it. */
    public void setCheckedItems(ArrayList<BookmarkItem> checkedItems) {
        this.checkedItems = checkedItems;
    }

    public void setItemListener(RecyclerItemListener listener) {
        this.listener = listener;
    }

    /** Highlights the keyword in the titles (a search); null shows plain titles. */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /** Drops the search highlight. */
    public void clearSelection() {
        keyword = null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type value serves as the view type, so each type gets its own holder
        // pool, although all types inflate the same layout.
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public BookmarkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_bookmark, parent, false);
        // The listener is handed over when a holder is created, so setItemListener must be called
        // before the first rows are created.
        return new BookmarkHolder(activity, view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull BookmarkHolder holder, int position) {
        holder.setSelectMode(selectMode);
        holder.setCheckedItems(checkedItems);
        holder.bind(items.get(position), keyword);
    }

    @Override
    public void onBindViewHolder(@NonNull BookmarkHolder holder, int position, @NonNull List<Object> payloads) {
        // A "theme" payload only recolours the row.
        if (!payloads.isEmpty() && "theme".equals(payloads.get(0))) {
            holder.refreshTheme();
            return;
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * A dragged row swaps places, and custom order values, with the row it moves onto.
     */
    @Override
    public boolean onResult(int from, int to) {
        // Out-of-range positions refuse the move and return false, for example to equal to the row
        // count.
        if (from < 0 || to < 0 || from >= items.size() || to >= items.size()) {
            return false;
        }
        final BookmarkItem first = items.get(from);
        final BookmarkItem second = items.get(to);
        // The two items trade their sort values. For example, rows with sort values 5 and 8 end up
        // with 8 and 5, so the stored custom order matches the new row order.
        int sort = first.getSort();
        first.setSort(second.getSort());
        second.setSort(sort);
        Collections.swap(items, from, to);
        // Both database writes run off the main thread; true is returned without waiting for them.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BookmarkManager.getInstance().updateItem(first);
                BookmarkManager.getInstance().updateItem(second);
            }
        });
        return true;
    }
}
