/*
 * Holds only default methods, so an implementation overrides just what it needs. With nothing
 * overridden, a click does nothing and both a long click and a touch report false. Holder, view
 * and position are passed on unchanged between the two forms.
 */
package listener;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Receives the clicks, long clicks and touches on the items of a RecyclerView from their view
 * holders. Each method has a default: a click goes on to {@link #onItemChildClick}, a long click
 * to {@link #onItemChildLongClick}, so a listener overrides whichever form it uses.
 */
public interface RecyclerItemListener {

    default void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        onItemChildClick(holder, view, position);
    }

    default void onItemChildClick(RecyclerView.ViewHolder holder, View view, int position) {
    }

    /** @return whether the long click was handled */
    default boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int position) {
        // Returns the child form's answer, so overriding onItemChildLongClick alone decides both.
        return onItemChildLongClick(holder, view, position);
    }

    /** @return whether the long click was handled */
    default boolean onItemChildLongClick(RecyclerView.ViewHolder holder, View view, int position) {
        return false;
    }

    /** @return whether the touch was handled */
    default boolean onItemTouch(RecyclerView.ViewHolder holder, View view, int position, MotionEvent event) {
        return false;
    }
}
