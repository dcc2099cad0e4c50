/*
 * Keeps two task lists, unfinished and finished, and flattens them into rows. Each list that still
 * has tasks after the kind and keyword filter gets a header marker followed by those tasks. Every
 * change to the lists, the filter or the keyword goes through rebuild, which recomputes rows and
 * filteredTasks and redraws everything. setData registers progressListener with the DownloadTask
 * of each unfinished task. Its events redraw one row on progress, move a task to the top of the
 * finished list when it finishes, and drop a task when it is removed.
 */
package app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.browser2.MimeTypeUtils;
import app.queue.DownloadQueue;
import app.task.DownloadListener2;
import app.task.DownloadTask;
import browser.holder.DownloadHolder;
import browser.holder.DownloadSectionHolder;
import listener.RecyclerItemListener;
import model.DownloadInfo;

import org.easyweb.browser.R;

/**
 * The download list: the unfinished downloads under a "downloading" header, then the finished ones
 * under a "downloaded" header, each narrowed to one file kind by {@link #setFilter(String)}
 * ("all" or a kind from {@link MimeTypeUtils#getFileCategory}) and by a name keyword
 * ({@link #setKeyword(String)}). Rows of running downloads follow their task's progress.
 */
public class BookmarkStore extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER_DOWNLOADING = 0;
    private static final int TYPE_HEADER_DOWNLOADED = 1;
    private static final int TYPE_ITEM = 2;

    private final Activity activity;
    private final LayoutInflater inflater;
    private final List<DownloadInfo> tasks = new ArrayList<>();
    /**
     * Finished downloads; onFinish inserts at index 0, so newly finished tasks come first.
     */
    private final List<DownloadInfo> otherTasks = new ArrayList<>();
    /** Headers (Integer view types) and visible tasks, in display order. */
    private final List<Object> rows = new ArrayList<>();
    /**
     * The task rows without the headers, in display order; getTaskCount and getFilteredTasks read
     * it.
     */
    private final List<DownloadInfo> filteredTasks = new ArrayList<>();
    /**
     * The file kind to show; "all" turns the kind part of the filter off.
     */
    private String filter = "all";
    private String keyword;
    private boolean selectMode;
    private ArrayList<DownloadInfo> selectedTasks;
    private RecyclerItemListener itemListener;

    /**
     * Events are matched to list entries by tag, not by object identity, and copy moves the
     * reported values into the object the list holds.
     */
    private final DownloadListener2 progressListener = new DownloadListener2("DownloadListAdapter") {
        @Override
        public void onStart(DownloadInfo progress) {
            update(progress);
        }

        @Override
        public void onProgress(DownloadInfo progress) {
            update(progress);
        }

        @Override
        public void onError(DownloadInfo progress) {
            update(progress);
        }

        @Override
        public void onFinish(File file, DownloadInfo progress) {
            // Only tasks in the unfinished list are moved; a finish event for a tag not found
            // there is ignored.
            DownloadInfo item = find(tasks, progress.tag);
            if (item != null) {
                copy(progress, item);
                tasks.remove(item);
                // Inserting at index 0 puts the most recently finished download at the top of the
                // downloaded section.
                otherTasks.add(0, item);
                rebuild();
            }
        }

        @Override
        public void onRemove(DownloadInfo progress) {
            // Both lists are searched, since a task can be removed before or after it finishes.
            DownloadInfo item = find(tasks, progress.tag);
            if (item == null) {
                item = find(otherTasks, progress.tag);
            }
            if (item != null) {
                tasks.remove(item);
                otherTasks.remove(item);
                rebuild();
            }
        }
    };

    public BookmarkStore(Activity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    /**
     * Replaces both lists: tasks are the unfinished downloads, otherTasks the finished ones.
     */
    public void setData(List<DownloadInfo> tasks, List<DownloadInfo> otherTasks) {
        this.tasks.clear();
        this.otherTasks.clear();
        if (tasks != null) {
            this.tasks.addAll(tasks);
        }
        if (otherTasks != null) {
            this.otherTasks.addAll(otherTasks);
        }
        // Only unfinished tasks get the listener, and a tag with no task in the queue receives no
        // updates.
        for (DownloadInfo item : this.tasks) {
            DownloadTask task = DownloadQueue.getInstance().getTask(item.tag);
            if (task != null) {
                task.register(progressListener);
            }
        }
        rebuild();
    }

    public void setFilter(String filter) {
        // null resets the filter to all kinds.
        this.filter = filter == null ? "all" : filter;
        rebuild();
    }

    /** Narrows the list to names holding keyword (any case) and marks it in them; empty shows all. */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        rebuild();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public void setSelectedTasks(ArrayList<DownloadInfo> selectedTasks) {
        this.selectedTasks = selectedTasks;
        notifyDataSetChanged();
    }

    public void setItemListener(RecyclerItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /** Number of tasks shown under the current filter. */
    public int getTaskCount() {
        return filteredTasks.size();
    }

    /** The tasks shown under the current filter, unfinished first. */
    public List<DownloadInfo> getFilteredTasks() {
        // Returns a copy, so callers can change it without touching the rows.
        return new ArrayList<>(filteredTasks);
    }

    /** Every task, unfinished first, whatever the filter. */
    public List<DownloadInfo> getAllTasks() {
        List<DownloadInfo> list = new ArrayList<>(tasks);
        list.addAll(otherTasks);
        return list;
    }

    /**
     * Removing from both lists covers a task in either section; a task in neither changes nothing
     * except a redraw.
     */
    public void removeTask(DownloadInfo task) {
        tasks.remove(task);
        otherTasks.remove(task);
        rebuild();
    }

    public void removeTasks(List<DownloadInfo> list) {
        tasks.removeAll(list);
        otherTasks.removeAll(list);
        rebuild();
    }

    public void clear() {
        tasks.clear();
        otherTasks.clear();
        rebuild();
    }

    /**
     * Example: two unfinished and three finished tasks, with the filter at "all" and no keyword,
     * give seven rows: header 0, two tasks, header 1, three tasks. A section whose tasks are all
     * filtered out loses its header as well.
     */
    private void rebuild() {
        rows.clear();
        filteredTasks.clear();
        List<DownloadInfo> shown = filter(tasks);
        if (!shown.isEmpty()) {
            // The header is stored as its Integer view type, which getItemViewType returns
            // unchanged.
            rows.add(TYPE_HEADER_DOWNLOADING);
            rows.addAll(shown);
            filteredTasks.addAll(shown);
        }
        shown = filter(otherTasks);
        if (!shown.isEmpty()) {
            rows.add(TYPE_HEADER_DOWNLOADED);
            rows.addAll(shown);
            filteredTasks.addAll(shown);
        }
        notifyDataSetChanged();
    }

    private List<DownloadInfo> filter(List<DownloadInfo> list) {
        boolean allKinds = "all".equals(filter);
        // Both sides are lower-cased with Locale.ROOT, so matching does not depend on the device
        // language.
        String query = TextUtils.isEmpty(keyword) ? null : keyword.toLowerCase(Locale.ROOT);
        if (allKinds && query == null) {
            // With no filtering, the source list itself is returned rather than a copy; rebuild
            // only reads from it.
            return list;
        }
        List<DownloadInfo> result = new ArrayList<>();
        for (DownloadInfo item : list) {
            // The kind must equal the item's category string exactly.
            if (!allKinds && !filter.equals(MimeTypeUtils.getFileCategory(item))) {
                continue;
            }
            // While a keyword is set, items with no file name are hidden.
            if (query != null && (item.fileName == null || !item.fileName.toLowerCase(Locale.ROOT).contains(query))) {
                continue;
            }
            result.add(item);
        }
        return result;
    }

    /**
     * Only unfinished tasks take progress updates. The row is looked up in rows, so a task hidden
     * by the filter is updated in memory but not redrawn.
     */
    private void update(DownloadInfo progress) {
        DownloadInfo item = find(tasks, progress.tag);
        if (item != null) {
            copy(progress, item);
            int row = rows.indexOf(item);
            if (row >= 0) {
                notifyItemChanged(row);
            }
        }
    }

    private static DownloadInfo find(List<DownloadInfo> list, String tag) {
        for (DownloadInfo item : list) {
            // A null tag never matches.
            if (item.tag != null && item.tag.equals(tag)) {
                return item;
            }
        }
        return null;
    }

    private static void copy(DownloadInfo from, DownloadInfo to) {
        // There is nothing to copy when the event carries the very object the list holds.
        if (from == to) {
            return;
        }
        to.status = from.status;
        to.fraction = from.fraction;
        to.currentSize = from.currentSize;
        to.totalSize = from.totalSize;
        to.speed = from.speed;
        to.fileName = from.fileName;
        to.filePath = from.filePath;
        to.folder = from.folder;
        to.date = from.date;
        to.extra = from.extra;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        // An Integer row is a header, and its value is already the view type, 0 or 1; every other
        // row is an item of type 2.
        return row instanceof Integer ? (Integer) row : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.item_download, parent, false);
            return new DownloadHolder(activity, view, itemListener);
        }
        View view = inflater.inflate(R.layout.item_download_section, parent, false);
        // Any view type other than 2 is a header, and the section holder receives that view type.
        return new DownloadSectionHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DownloadHolder) {
            DownloadHolder downloadHolder = (DownloadHolder) holder;
            downloadHolder.setSelectMode(selectMode);
            downloadHolder.setCheckedItems(selectedTasks);
            downloadHolder.bind((DownloadInfo) rows.get(position));
            // The highlight is applied after bind, on every bind while a keyword is set.
            if (!TextUtils.isEmpty(keyword)) {
                downloadHolder.highlightTitle(keyword);
            }
        } else if (holder instanceof DownloadSectionHolder) {
            ((DownloadSectionHolder) holder).bind();
        }
    }
}
