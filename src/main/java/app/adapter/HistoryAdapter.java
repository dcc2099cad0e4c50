/*
 * Displays browsing history as one flat list in which date header entries and page entries are
 * interleaved. It picks a header or history holder for each entry from its isDate flag. Callers
 * supply the list, keyword, selection list, checkable flag and click listener through setters
 * before binding. Each page bind pushes the current select mode, selection list and highlight
 * keyword into the holder, and a "theme" payload lets rows repaint their colours without rebinding
 * data.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import browser.holder.HistoryDateHolder;
import browser.holder.HistoryHolder;
import listener.RecyclerItemListener;

import com.prisario.browser.entity.UserHistoryItem;

import java.util.ArrayList;
import java.util.List;

import org.easyweb.browser.R;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private List<UserHistoryItem> items;
    private final Activity activity;
    private List<UserHistoryItem> searchResults;
    private String keyword;
    /**
     * Passed to each HistoryHolder on every bind; it is null until setSelectedItems is called.
     */
    private ArrayList<UserHistoryItem> selectedItems;
    private RecyclerItemListener listener;
    private boolean checkable = false;

    public HistoryAdapter(Activity activity) {
        selectedItems = null;
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    public List<UserHistoryItem> getItems() {
        return items;
    }

    /**
     * Counts only page entries and skips date headers: a list of two headers and five pages yields
     * 5, and a null list yields 0.
     */
    public int countVisible() {
        if(items == null) {
            return 0;
        } else {
            int count = 0;
            for(UserHistoryItem item : items) {
                if(item.isDate()) continue;
                ++count;
            }
            return count;
        }
    }

    @Override
    public int getItemCount(){
     return items == null ? 0 : items.size();
    }

    /**
     * 0 marks a date header and 1 a history page; onCreateViewHolder relies on the same two
     * values.
     */
    @Override
    public int getItemViewType(int position) {
        if (this.items.get(position).isDate()) {
            return 0;
        }
        return 1;
    }

    public List<UserHistoryItem> getVisibleItems() {
        List<UserHistoryItem> list = new ArrayList<>();
        for (UserHistoryItem item : items) {
            if (item.isDate()) {
                continue;
            }
            list.add(item);
        }
        return list;
    }

    public List<UserHistoryItem> getSearchResults() {
        return searchResults;
    }

    public void setItems(List<UserHistoryItem> items) {
        this.items = items;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setListener(RecyclerItemListener listener) {
        this.listener = listener;
    }

    public void setSearchResults(List<UserHistoryItem> searchResults) {
        this.searchResults = searchResults;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSelectedItems(ArrayList<UserHistoryItem> arrayList) {
        this.selectedItems = arrayList;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HistoryHolder) {
            HistoryHolder historyHolder = (HistoryHolder) holder;
            // Select mode and the selection list are pushed before bind, so bind works from the
            // current state.
            historyHolder.setSelectMode(checkable);
            historyHolder.setCheckedItems(selectedItems);
            historyHolder.bind(items.get(position), keyword);
        } else
            ((HistoryDateHolder) holder).bind(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.history_date_layout, parent, false);
            return new HistoryDateHolder(view);
        }
        View view = inflater.inflate(R.layout.item_history, parent, false);
        return new HistoryHolder(activity, view, listener);
    }

    @Override
    public void onBindViewHolder(
            @NonNull RecyclerView.ViewHolder holder,
            int position,
            @NonNull List<Object> payloads
    ) {
        // Only the first payload is checked. When it is "theme", the holder just refreshes its
        // colours and keeps its bound data. Any other payload goes to the base class, which
        // performs a full bind through onBindViewHolder(holder, position).
        if (!payloads.isEmpty() && "theme".equals(payloads.get(0))) {
            if (holder instanceof HistoryDateHolder) {
                ((HistoryDateHolder) holder).refreshTheme();
            } else if (holder instanceof HistoryHolder) {
                ((HistoryHolder) holder).refreshTheme();
            }
            return;
        }
        super.onBindViewHolder(holder, position, payloads);
    }
}
