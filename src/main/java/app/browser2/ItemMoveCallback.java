/*
 * Gives ItemTouchHelper the drag and swipe rules for a RecyclerView. getMovementFlags picks drag
 * directions from the layout manager and can veto a position through the optional filter. onMove
 * checks the target against the same filter and the view type, then lets an adapter that
 * implements ResultListener accept or reject the move. onMoved then tells the adapter that the
 * item moved. Swiping is gated by a flag set through setSwipeEnabled, and onSwiped does nothing.
 */
package app.browser2;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * itemTouch的事件传递（拖动）
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    // 决定某个位置的元素是否允许拖动或滑动
    public interface PositionFilter {
        boolean allows(int position);
    }

    private final PositionFilter filter;
    private final boolean longPressDragEnabled;

    public ItemMoveCallback(PositionFilter filter, boolean longPressDragEnabled) {
        this.filter = filter;
        this.longPressDragEnabled = longPressDragEnabled;
    }

    /**
     * 选择了滑动情况的监听
     * @param viewHolder 当前选择的ViewHolder
     * @param actionState 当前动作状态
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) { }


    /**
     * 回调该接口来获取用户输入、投掷等方向标记
     *
     * @param recyclerView        这个recyclerView和它的位置可以用来去读取一些data去计算用于怎么样的移动标记
     * @param viewHolder          为这个回调想要去去读取的ViewHolder
     * @return 为了移动或投掷
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A filtered-out position gets no flags at all, so it can be neither dragged nor swiped.
        if (filter != null && !filter.allows(viewHolder.getAdapterPosition())) {
            return 0;
        }
        int dragFlags = 0;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Grids drag in all four directions; any other layout manager, including null, drags only
        // up and down.
        if (manager instanceof GridLayoutManager || manager instanceof StaggeredGridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.DOWN | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP;
        }
        // A left swipe is offered only when long-press drag is enabled, and it still needs
        // isItemViewSwipeEnabled to return true.
        int swipeFlags = longPressDragEnabled ? ItemTouchHelper.LEFT : 0;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }


    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    private boolean swipeEnabled = true;

    public void setSwipeEnabled(boolean e) {
        this.swipeEnabled = e;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (filter != null && !filter.allows(target.getAdapterPosition())) {
            return false;
        }
        // Only items of the same view type can swap places.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The adapter's return value decides the move; without ResultListener, every move that
        // passes the checks above is accepted.
        if (recyclerView.getAdapter() instanceof ResultListener) {
            return ((ResultListener) recyclerView.getAdapter()).onResult(source.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder source, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, source, fromPos, target, toPos, x, y);
        if (recyclerView.getAdapter() != null) {
            // Only the move notification is sent here; this class does not reorder the adapter's
            // data itself.
            recyclerView.getAdapter().notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        }
    }
}
