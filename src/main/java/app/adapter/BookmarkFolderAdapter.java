/*
 * Shows the folder items given to setData, one holder per item, and applies the current theme when
 * each row view is inflated. The list is kept by reference and setData does not notify the
 * RecyclerView, so a new list appears only on the next refresh. Until data is set, the count is 0.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;

import java.util.List;

import browser.holder.BookmarkFolderHolder;
import listener.RecyclerItemListener;
import org.easyweb.browser.R;
import theme.ThemeManager;

/**
 * The folder tree of the move screen: one indented row per folder.
 */
public class BookmarkFolderAdapter extends RecyclerView.Adapter<BookmarkFolderHolder> {
    private final Activity activity;
    private List<BookmarkItem> data;
    private RecyclerItemListener listener;

    public BookmarkFolderAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<BookmarkItem> data) {
        this.data = data;
    }

    /**
     * The listener is read only when holders are created, so it must be set before rows are first
     * laid out.
     */
    public void setOnItemListener(RecyclerItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @NonNull
    @Override
    public BookmarkFolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.item_bookmark_folder, parent, false);
        // The theme is applied once per inflated view, not on each bind.
        ThemeManager.getInstance().applyTo(view);
        return new BookmarkFolderHolder(activity, view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull BookmarkFolderHolder holder, int position) {
        holder.bind(data.get(position));
    }
}
