/*
 * Shows the images passed in the launch intent as a four-column grid, lets the user pick any of
 * them and starts a download for each picked file. The selection lives in the shared selectedFiles
 * list. The inner adapter and view holders read it when binding and change it on taps, and the
 * select-all button fills or empties it. After each change, the toolbar count and the select-all
 * icon and text are refreshed by comparing the list's size with the adapter's item count. The
 * download button hands the selected entries to DownloadManager on a new thread and finishes the
 * activity at once.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.ijoysoftlib.base.BaseActivity;
import com.prisario.browser.module.download.DownloadFile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.prisario.browser.activity.base.WebBaseActivity;

import org.easyweb.browser.R;

import app.utils.CollectionUtils;
import app.utils.DensityUtils;

import app.files.DownloadUtils;

import decoration.GridSpacingDecoration;

import theme.ThemeManager;

import app.download2.DownloadManager;

import java.util.ArrayList;
import java.util.List;

import app.browser2.ThemeDrawables;

public class SelectDownloadActivity extends WebBaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_download;
    }

    private Toolbar toolbar;
    private LinearLayout selectAllLayout;
    private AppCompatImageView selectAllIcon;
    private TextView selectAllText;
    private LinearLayout downloadLayout;
    private DownloadAdapter adapter;
    /**
     * Lookups use contains and remove, so entries are matched by DownloadFile.equals. The list is
     * created in initData and must exist before any click.
     */
    public List<DownloadFile> selectedFiles;

    /**
     * "All selected" means the selected count equals the item count. With 3 items and 3 selected
     * it shows the deselect icon in the accent color; with 2 selected it shows the select icon in
     * the primary text color. With 0 items and 0 selected the counts are equal, so it shows the
     * deselect state.
     */
    private void updateSelectAllState() {
        boolean boo = selectedFiles.size() == adapter.getItemCount();
        selectAllIcon.setImageResource(boo ? R.drawable.ic_deselect_all: R.drawable.ic_select_all);
        ThemeManager themeManager = ThemeManager.getInstance();
        selectAllIcon.setColorFilter(boo ? themeManager.getAccentColor() : themeManager.getPrimaryTextColor());
        selectAllText.setText(boo ? R.string.deselect_all : R.string.select_all);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The title starts at 0, and the count fills the format placeholder in the string.
        toolbar.setTitle(String.format(getString(R.string.selected_items), 0));

        selectAllLayout = findViewById(R.id.select_all);
        selectAllLayout.setOnClickListener(this);
        selectAllIcon = findViewById(R.id.select_all_icon);
        selectAllText = findViewById(R.id.select_all_text);
        downloadLayout = findViewById(R.id.download);
        downloadLayout.setOnClickListener(this);

        selectedFiles = new ArrayList<>();

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        // Spacing of 4 dp is converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtils.dp2px(this, 4.0F)));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DownloadAdapter(this);
        recyclerView.setAdapter(adapter);
        Intent intent = getIntent();
        if (null != intent) {
            // setItems copies the list only when CollectionUtils.size reports a positive count;
            // otherwise the grid stays empty.
            adapter.setItems(intent.getParcelableArrayListExtra("key_download_image_list"));
        }
    }

    @Override
    public void applySystemBars() {
        super.applySystemBars();
        ThemeManager.getInstance().applyToToolbar(toolbar);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.select_all) {
            // This works as a toggle: when every item is selected it empties the list, and
            // otherwise it clears and refills it with all adapter items. Clearing first means a
            // partial selection isn't duplicated.
            if (selectedFiles.size() == adapter.getItemCount()) {
                selectedFiles.clear();
            } else {
                selectedFiles.clear();
                selectedFiles.addAll(adapter.getItems());
            }
            toolbar.setTitle(String.format(getString(R.string.selected_items), selectedFiles.size()));
            updateSelectAllState();
            // A full rebind makes every visible holder re-read selectedFiles in bind.
            adapter.notifyDataSetChanged();

        } else if (id == R.id.download) {
            // The permission request and the download calls run off the main thread. Each selected
            // file is queued with its URL, name and MIME type, and the activity finishes without
            // waiting for the thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DownloadUtils.requestNotificationPermission(SelectDownloadActivity.this);
                    for (DownloadFile downloadFile : selectedFiles) {
                        DownloadManager.getInstance().download(downloadFile.getUrl(), downloadFile.getName(), downloadFile.getMimeType(), null);
                    }
                }
            }).start();
            finish();
        }
    }

    /**
     * Keeps its own item list. getItems returns that live list, which select-all copies from.
     */
    private class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Activity activity;
        private final java.util.List<DownloadFile> items;

        public DownloadAdapter(Activity activity) {
            this.activity = activity;
            this.items = new ArrayList<>();
        }

        public java.util.List<DownloadFile> getItems() {
            return items;
        }

        /**
         * Clearing first makes a repeat call replace the contents instead of appending to them.
         */
        public void setItems(java.util.List<DownloadFile> items) {
            this.items.clear();
            if (CollectionUtils.size(items) > 0) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof DownloadViewHolder) {
                // Positions outside the item list bind nothing.
                if (position >= 0 && position < CollectionUtils.size(items)) {
                    DownloadViewHolder viewHolder = ((DownloadViewHolder) holder);
                    viewHolder.bind(items.get(position));
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DownloadViewHolder(activity, activity.getLayoutInflater().inflate(R.layout.item_select_download, parent, false));
        }
    }

    /**
     * A non-static inner class, so it reads and edits the activity's selectedFiles and toolbar
     * directly.
     */
    private class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final Activity activity;
        private DownloadFile file;
        private final AppCompatImageView image;
        private final AppCompatCheckBox checkBox;
        private final FrameLayout checkLayout;

        public DownloadViewHolder(Activity activity, View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.activity = activity;
            image = itemView.findViewById(R.id.image);
            checkBox = itemView.findViewById(R.id.check_box);
            checkLayout = itemView.findViewById(R.id.check_layout);
        }

        /**
         * The stored file lets onClick toggle the right entry when this holder is reused for
         * another position.
         */
        public void bind(DownloadFile file) {
            this.file = file;
            ThemeDrawables.setCircleCheckBox(activity, checkBox, false);
            // Holders are recycled, so both branches set the check box and overlay explicitly;
            // without this, a reused cell would show the previous item's check.
            if (selectedFiles.contains(this.file)) {
                checkBox.setChecked(true);
                checkLayout.setVisibility(View.VISIBLE);
            } else {
                checkBox.setChecked(false);
                checkLayout.setVisibility(View.GONE);
            }
            // The image loads only when the activity is a BaseActivity that hasn't been destroyed.
            // The placeholder drawable is also shown if the load fails.
            if (activity instanceof BaseActivity) {
                if (!((BaseActivity) activity).isDestroyed()) {
                    Glide.with(activity)
                            .load(file.getUrl())
                            .placeholder(R.drawable.prisario_wallpaper)
                            .error(R.drawable.prisario_wallpaper)
                            .priority(Priority.HIGH)
                            .centerCrop()
                            .dontAnimate()
                            .into(image);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // A tap toggles this file's membership and updates the cell directly instead of
            // notifying the adapter, then refreshes the select-all state and the title count.
            if (selectedFiles.contains(this.file)) {
                checkBox.setChecked(false);
                checkLayout.setVisibility(View.GONE);
                selectedFiles.remove(this.file);
            } else {
                checkBox.setChecked(true);
                checkLayout.setVisibility(View.VISIBLE);
                selectedFiles.add(this.file);
            }
            updateSelectAllState();
            toolbar.setTitle(String.format(getString(R.string.selected_items), selectedFiles.size()));
        }
    }
}
