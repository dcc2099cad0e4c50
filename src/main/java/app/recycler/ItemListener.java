/*
 * Callback pair for row taps and long presses, given the holder and its adapter position.
 */
package app.recycler;

/**
 * Hears taps and long presses on the rows of a {@link BaseRecyclerAdapter}.
 */
public interface ItemListener {

    void onItemClick(BaseViewHolder holder, int position);

    /** Returns true when the long press was handled. */
    boolean onItemLongClick(BaseViewHolder holder, int position);
}
