/*
 * Binds each browser tab to a shortcut holder and tells the holder whether that tab is the one the
 * tab controller reports as current. The listener and the selected position are read when holders
 * are created, so setListener and setSelectedPosition need to be called before the list is laid
 * out to reach every holder.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import listener.RecyclerItemListener;
import tab.BrowserTab;
import app.utils.CollectionUtils;
import browser.holder.HomeShortcutHolder;
import com.android.webviewlib.WebTabController;

import java.util.ArrayList;

// Lists browser tabs and marks the current one.
public class TabListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private RecyclerItemListener listener;
    private int selectedPosition = 0;
    private final WebTabController tabManager;
    /**
     * Held by reference; the adapter shows changes to the caller's list only after a notify call.
     */
    private final ArrayList<BrowserTab> tabs;

    public TabListAdapter(ArrayList<BrowserTab> list, Activity activity, WebTabController tabManager) {
        this.tabs = list;
        this.activity = activity;
        this.tabManager = tabManager;
    }

    public void setListener(RecyclerItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(this.tabs);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Out-of-range positions and other holder types are skipped silently; the current tab is
        // then matched by identity, not by equality.
        if (position < 0 || position >= getItemCount() || !(holder instanceof HomeShortcutHolder)) {
            return;
        }
        ((HomeShortcutHolder) holder).bind(this.tabs.get(position), this.tabs.get(position) == this.tabManager.getCurrentTab());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both the layout choice and the holder get the selected position at creation, so changing
        // it later affects only holders created afterwards.
        return new HomeShortcutHolder(LayoutInflater.from(this.activity).inflate(getItemLayout(this.selectedPosition), parent, false), this.listener, this.selectedPosition);
    }

    public int getItemLayout(int selectedPosition) {
        throw null;
    }
}
