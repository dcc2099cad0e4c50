/*
 * Generic base for list adapters. Subclasses supply holders that extend ItemListViewHolder and
 * implement bind and recycle. The adapter holds the item list and the click listener, and each
 * holder keeps a reference to its adapter. On a click, the holder reads the listener and the item
 * at its current position from the adapter's fields. RecyclerView reaches recycle through
 * onViewRecycled.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items, each bound by its holder. Clicks on a holder's
 * views go to the adapter's {@link OnItemClickListener} with the item's position.
 *
 * @param <T>  the item
 * @param <VH> the holder
 */
public abstract class ItemListAdapter<T, VH extends ItemListAdapter.ItemListViewHolder<T>> extends RecyclerView.Adapter<VH> {

    /**
     * Hears clicks on the views of a row.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T item);
    }

    protected final LayoutInflater inflater;
    private List<T> items = new ArrayList<>();
    private OnItemClickListener<T> onItemClickListener;

    public ItemListAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /** Shows the given items; the list is kept, not copied. */
    public void setItems(List<T> items) {
        // null is replaced by an empty list, so getItemCount and binding never see null.
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        holder.recycle();
    }

    /**
     * One row: binds an item, and passes clicks on the row (and on any view it gives this holder
     * as click listener) to the adapter's listener.
     */
    public abstract static class ItemListViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ItemListAdapter<T, ?> adapter;

        public ItemListViewHolder(ItemListAdapter<T, ? extends ItemListViewHolder<T>> adapter, View view) {
            super(view);
            this.adapter = adapter;
            // The whole row is clickable. A subclass can also register this holder on child views,
            // and the click then reports that child view.
            view.setOnClickListener(this);
        }

        public abstract void bind(T item);

        /** Frees what the row holds when it leaves the screen. */
        public abstract void recycle();

        @Override
        public void onClick(View view) {
            // The position is read when the click happens, so it stays correct after moves;
            // NO_POSITION, for a row being removed or not yet laid out, drops the click.
            int position = getBindingAdapterPosition();
            if (adapter.onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                adapter.onItemClickListener.onItemClick(view, position, adapter.items.get(position));
            }
        }
    }
}
