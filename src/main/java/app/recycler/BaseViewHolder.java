/*
 * Registers itself as the row view's click and long-click handler and forwards both to the
 * listener with the current adapter position.
 */
package app.recycler;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row holder whose taps and long presses go to the adapter's {@link ItemListener}, with the
 * row's adapter position.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private final ItemListener listener;

    public BaseViewHolder(View itemView, ItemListener listener) {
        super(itemView);
        this.listener = listener;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        // The position is NO_POSITION while the row is being removed or laid out, and such taps
        // are dropped.
        if (listener != null && position != RecyclerView.NO_POSITION) {
            listener.onItemClick(this, position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int position = getAdapterPosition();
        // Without a listener or a position it returns false, so the long press counts as
        // unhandled.
        return listener != null && position != RecyclerView.NO_POSITION && listener.onItemLongClick(this, position);
    }
}
