/*
 * Keeps its own copy of the items and turns an adapter position into an item index by subtracting
 * the header count. The RecyclerView overrides forward unchanged to the abstract ...At and ...Item
 * methods, so subclasses choose the view type and create and bind holders for every cell, headers
 * and footers included. The mutators change the list and then send the matching notification at
 * the header-shifted position.
 */
package app.recycler;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over items of type T with a number of leading cells (headers) before the items
 * and trailing cells (footers) after them. Positions are adapter positions: the item at position
 * p is the data item p minus the header count.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected final Context context;
    private final List<T> items = new ArrayList<>();
    private int headerCount;
    private int footerCount;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    /** Sets how many header cells come before the items and how many footer cells after them. */
    public void setSpans(int headerCount, int footerCount) {
        this.headerCount = headerCount;
        this.footerCount = footerCount;
        // Every cell's position may shift, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public int getFooterCount() {
        return footerCount;
    }

    public int getLeadingCount() {
        return headerCount;
    }

    public int getTrailingCount() {
        return footerCount;
    }

    /** The shown items (the adapter's own list). */
    public List<T> getItems() {
        return items;
    }

    public List<T> getData() {
        return items;
    }

    /** The item at an adapter position, or null for a header or footer cell. */
    public T getItem(int position) {
        int index = position - headerCount;
        // With 2 headers and 3 items, position 4 gives index 2, the last item. Position 5, the
        // first footer, and position 1, a header at index -1, both give null.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /** Shows these items instead of the current ones (null shows none). */
    public void setItems(List<T> newItems) {
        // Passing getItems() back skips the clear, which would otherwise empty the list before
        // copying from it. The notification is sent in either case.
        if (newItems != items) {
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
            }
        }
        notifyDataSetChanged();
    }

    /** Redraws the cell of this item (matched by equals). */
    public void updateItem(T item) {
        // Only the first equal item is replaced; later duplicates keep their old value.
        int index = items.indexOf(item);
        if (index >= 0) {
            items.set(index, item);
            notifyItemChanged(index + headerCount);
        }
    }

    /** Adds the item after the current ones. */
    public void addItem(T item) {
        items.add(item);
        // With 1 header and the list now at 3 items, the insertion is reported at position 3.
        notifyItemInserted(items.size() - 1 + headerCount);
    }

    /** Removes the item (matched by equals). */
    public void removeItem(T item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            // Removes by int index, not by equality, so the reported position matches the removed
            // entry.
            items.remove(index);
            notifyItemRemoved(index + headerCount);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 1 header, 3 items and 2 footers give 6 cells.
        return headerCount + items.size() + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewTypeAt(position);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindItemViewHolder(holder, position);
    }

    /** The view type of the cell at an adapter position. */
    public abstract int getItemViewTypeAt(int position);

    @NonNull
    public abstract VH onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(@NonNull VH holder, int position);
}
