/*
 * Shows settings rows whose view type comes from each SettingItem, with holders built by
 * SwitchTintHelper for that type. The adapter keeps its own copy of the items, refreshed only
 * through setItems. Partial binds with payloads either reapply the theme or refresh the shown
 * value without a full rebind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import setting.SettingItem;
import app.browser2.SwitchTintHelper;
import app.utils.CollectionUtils;
import browser.holder.SettingItemHolder;

import java.util.ArrayList;
import java.util.List;

public class ListItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Filled by copying, so later changes to the caller's list are not seen until setItems is
     * called again.
     */
    private final List<SettingItem> items = new ArrayList();
    private final LayoutInflater inflater;

    public ListItemAdapter(Context context, List<SettingItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        setItems(items);
    }

    public void setItems(List<SettingItem> items) {
        this.items.clear();
        // A null or empty list just leaves the adapter empty.
        if (CollectionUtils.size(items) > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(this.items);
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions fall back to the base adapter's default type instead of throwing.
        return (position < 0 || position >= this.items.size()) ? super.getItemViewType(position) : this.items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= 0 && position < this.items.size() && (holder instanceof SettingItemHolder)) {
            ((SettingItemHolder) holder).bind(this.items.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder class and layout are chosen entirely by SwitchTintHelper from the item's
        // type.
        return SwitchTintHelper.createItemViewHolder(this.inflater, parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else if (holder instanceof SettingItemHolder) {
            // "RefreshUI" wins when both markers are present; any other payload leaves the holder
            // untouched.
            if (payloads.contains("RefreshUI")) {
                ((SettingItemHolder) holder).applyTheme();
            } else if (payloads.contains("RefreshValue")) {
                ((SettingItemHolder) holder).refresh();
            }
        }
    }
}
