package touch;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.entity.HomePageItem;

import java.util.ArrayList;
import java.util.List;

import app.adapter.HomePageAdapter;
import app.browser.BrowserDatabase;
import executor.BackgroundExecutor;

/**
 * Drag to reorder the home page's site tiles (view type 3) among themselves. When a drag ends the
 * new order is written back to the home page table.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private static final int TYPE_PAGE = 3;

    private final HomePageAdapter adapter;
    private boolean moved;

    public ItemTouchCallback(HomePageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (viewHolder.getItemViewType() != TYPE_PAGE) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        if (target.getItemViewType() != TYPE_PAGE) {
            return false;
        }
        adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        moved = true;
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (!moved) {
            return;
        }
        moved = false;
        // The shown order is stored as each item's sort value, as the home item editor does.
        final List<HomePageItem> items = new ArrayList<>(adapter.getItems());
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSort(i);
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BrowserDatabase.getInstance().updateHomePageOrder(items);
            }
        });
    }
}
