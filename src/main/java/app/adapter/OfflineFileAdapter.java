/*
 * Inflates a file row for each entry of a list of files and pushes the current selection mode,
 * selected-file list and search keyword into every holder on bind. None of the setters notify the
 * RecyclerView, so a caller has to change state first and then trigger a refresh for rows to pick
 * it up. The item listener is handed to holders only when they are created.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import listener.RecyclerItemListener;
import browser.holder.FileHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.easyweb.browser.R;

// Binds offline files to file holders, together with the selection state and the search keyword.
public class OfflineFileAdapter extends RecyclerView.Adapter<FileHolder> {
    private final Activity activity;
    private List<File> files;
    private RecyclerItemListener itemListener;
    private final LayoutInflater inflater;
    private String keyword;
    private boolean selectionMode = false;
    /**
     * Passed on every bind to each holder as this same list object.
     */
    private ArrayList<File> selectedFiles = null;

    public OfflineFileAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    public List<File> getFiles() {
        return files;
    }

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        // Mode and selection are set before bind so the holder can draw the check state for this
        // file.
        holder.setSelectMode(selectionMode);
        holder.setCheckedFiles(selectedFiles);
        holder.bind(files.get(position), keyword);
    }

    @Override
    public int getItemCount() {
        // A missing list counts as empty instead of failing.
        if (files == null) return 0;
        return files.size();
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_offline, parent, false);
        // The listener is captured at creation; calling setItemListener later does not reach
        // holders already built.
        return new FileHolder(activity, view, itemListener);
    }

    public void setFiles(List<File> files) {
        // Does not notify; pair it with notifyDataSetChanged or a similar call.
        this.files = files;
    }

    public void setSelectionMode(boolean mode) {
        selectionMode = mode;
    }

    public void setItemListener(RecyclerItemListener listener) {
        this.itemListener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSelectedFiles(ArrayList<File> list) {
        this.selectedFiles = list;
    }
}
