/*
 * Computes each item's insets from its adapter position alone: the column is the position modulo
 * the span count, and the row decides whether a top gap is added. The span count comes from the
 * constructor, or, when that is 0, from the list's layout manager on every call, so a later span
 * change is picked up. The column arithmetic treats every item as one span wide.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Even gaps between the items of a grid: {@code spacing} pixels between neighbouring columns and
 * between rows, none at the outer edges (the list's own padding gives those), every column keeping
 * the same width.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;

    /** The column count is read from the list's GridLayoutManager. */
    public GridSpacingDecoration(int spacing) {
        this(0, spacing);
    }

    public GridSpacingDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed or not yet bound has no adapter position; its offsets stay as the
        // list passed them in.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spans = spanCount > 0 ? spanCount : spanCountOf(parent);
        int column = position % spans;
        // Example with spacing 12 and 3 spans: column 0 gets left 0 and right 8, column 1 gets 4
        // and 4, column 2 gets 8 and 0. Every column loses 8 px, and neighbours sum to 12 px.
        // Integer division rounds down.
        outRect.left = column * spacing / spans;
        outRect.right = spacing - (column + 1) * spacing / spans;
        // Only items past the first row get a top gap, so the top edge gets none.
        outRect.top = position >= spans ? spacing : 0;
    }

    private static int spanCountOf(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            return ((GridLayoutManager) manager).getSpanCount();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) manager).getSpanCount();
        }
        // Any other layout manager counts as one column: no side insets, only the gaps between
        // rows.
        return 1;
    }
}
