/*
 * Shows a dialog anchored to the bottom of the screen that lists resources found on a page. The
 * user can play one, download one, or switch into a selection mode to download several at once.
 * The outer class owns the AlertDialog window, its theme and its orientation-dependent layout,
 * while SnifferContentView inflates the layout and wires the header buttons. SnifferAdapter holds
 * the item list and the selected subset. Each FileViewHolder reads and changes that subset through
 * SelectionHost and reports changes through SelectionListener, so the header labels and total size
 * stay in step. Every close path goes through the Dismissible callback, which dismisses the outer
 * dialog.
 */
package app.dialog;

import android.Manifest;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.module.download.DownloadFile;
import com.prisario.base.activity.BActivity;
import com.prisario.browser.activity.VideoPlayActivity;
import com.lb.library.configuration.ConfigurationFrameLayout;

import config.ConfigurationListener;

import app.utils.CollectionUtils;
import app.utils.ToastUtil;
import app.utils.ViewUtils;

import theme.ThemeManager;

import app.browser2.BrowserUtils2;
import app.browser2.DialogHelper;
import app.browser2.PermissionDialogs;
import app.browser2.ThemeDrawables;

import app.download2.DownloadManager;
import app.download2.WebDownloadHandler;

import app.files.DownloadUtils;

import model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

import org.easyweb.browser.R;

public class ResourceSnifferDialog implements ThemeManager.Refreshable, ConfigurationListener {
    private final AlertDialog dialog;
    private final BActivity activity;
    private final View rootView;
    private final View contentView;
    private final Window window;

    /**
     * Lets the content view and its rows close the dialog without holding a reference to it.
     */
    public interface Dismissible {
        void dismiss();
    }

    public ResourceSnifferDialog(final BActivity activity, List<DownloadFile> items) {
        this.activity = activity;

        // The callback reads the dialog field only when it is invoked, so it works even though
        // that field is assigned later in this constructor; clicks can only arrive once the dialog
        // exists and is shown.
        Dismissible dismissCallback = new Dismissible() {
            @Override
            public void dismiss() {
                dialog.dismiss();
            }
        };

        // The anonymous subclass routes getLayoutId to this dialog, so the layout inflated by
        // createView is the one chosen by ResourceSnifferDialog.getLayoutId, which a subclass may
        // override.
        SnifferContentView contentView = new SnifferContentView(activity, items, dismissCallback) {
            @Override
            public int getLayoutId() {
                return ResourceSnifferDialog.this.getLayoutId();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The root view must exist before applyTheme, which themes rootView and the contentView
        // found inside it.
        rootView = contentView.createView();
        // Only a ConfigurationFrameLayout root reports configuration changes; with any other root
        // the window keeps the layout set at show time.
        if (rootView instanceof ConfigurationFrameLayout) {
            ((ConfigurationFrameLayout) rootView).setOnConfigurationChangeListener(this);
        }
        this.contentView = rootView.findViewById(R.id.content_view);
        applyTheme();

        builder.setView(rootView);
        this.dialog = builder.create();
        this.window = dialog.getWindow();

        // A transparent window background leaves the themed content panel to supply the visible
        // background, with a light dim behind the dialog and the bottom window animation style.
        if (window != null) {
            window.setDimAmount(0.18f);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.WindowBottomAnimation);
        }

        // Registration is undone in the dismiss listener below, so ThemeManager stops calling
        // refresh once the dialog is gone.
        ThemeManager.getInstance().addRefreshable(this);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ThemeManager.getInstance().removeRefreshable(ResourceSnifferDialog.this);
            }
        });
    }

    /**
     * Called by the root layout when the configuration changes, so the window switches between the
     * landscape and portrait sizing in updateWindowLayout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateWindowLayout(newConfig);
    }

    /**
     * Overridable hook that the content view reads when it inflates.
     */
    public int getLayoutId() {
        return R.layout.dialog_resource_sniffer;
    }

    /**
     * Applies the current theme to the whole view tree, then picks the night or day background for
     * the content panel from the stored night mode.
     */
    public void applyTheme() {
        ThemeManager.getInstance().applyTo(rootView);
        ViewUtils.setBackground(contentView, ContextCompat.getDrawable(activity, (ThemeManager.getInstance().loadNightMode() ? R.drawable.sniffer_dialog_bg_night : R.drawable.sniffer_dialog_bg_day)));
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Both orientations anchor the window to the bottom centre and wrap its height. Landscape
     * narrows it to a fixed dimension width and lifts it by 3.5% of the screen height through
     * verticalMargin. Portrait spans the full width, flush with the bottom.
     */
    public void updateWindowLayout(Configuration newConfig) {
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams params = window.getAttributes();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.width = activity.getResources().getDimensionPixelOffset(R.dimen.dialog_main_menu_land_width);
            params.verticalMargin = 0.035f;
        } else {
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.verticalMargin = 0.00F;
        }

        // The window only picks up the edited params once they are passed back through
        // setAttributes.
        window.setAttributes(params);
    }

    /**
     * A second call while the dialog is showing is ignored. Layout is applied after show, using
     * the activity's current configuration, so the first display already matches the orientation
     * without waiting for a change callback.
     */
    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            updateWindowLayout(activity.getResources().getConfiguration());
        }
    }

    /**
     * Hands the dialog to DialogHelper.dismissDialogSafely; the explicit unregister runs only if
     * the dialog still reports showing afterwards.
     */
    @Override
    public void refresh() {
        DialogHelper.dismissDialogSafely(dialog);
        if (isShowing()) {
            ThemeManager.getInstance().removeRefreshable(this);
        }
    }

    /**
     * Notified by rows whenever the selected set changes, so the header can recompute its labels.
     */
    public interface SelectionListener {
        void onSelectionChanged();
    }

    /**
     * Builds and drives the dialog's content: the header title, the back and batch buttons, the
     * select-all toggle, and a bottom button whose role changes between cancel and download with
     * the selection mode.
     */
    public static class SnifferContentView implements View.OnClickListener, SelectionListener {
        private final BActivity activity;
        private final List<DownloadFile> items;
        private final Dismissible dismissCallback;

        private TextView dialogTitle;
        private AppCompatImageView backupView;
        private View batchDownloadView;
        private TextView selectAllView;
        private TextView cancelText;
        private SnifferAdapter adapter;

        public SnifferContentView(BActivity activity, List<DownloadFile> items, Dismissible dismissCallback) {
            this.activity = activity;
            this.items = items;
            this.dismissCallback = dismissCallback;
        }

        /**
         * Select-all is visible only in selection mode, and its label flips to deselect when every
         * item is selected. In selection mode with at least one selection, the bottom button reads
         * download followed by the summed size. Sizes of zero or below are left out of the sum, so
         * selecting a 3 MB file and one with size -1 shows about 3 MB. Outside selection mode the
         * button reads cancel.
         */
        @Override
        public void onSelectionChanged() {
            selectAllView.setVisibility(adapter.isSelectionMode() ? View.VISIBLE : View.GONE);
            selectAllView.setText(adapter.isAllSelected() ? R.string.deselect_all : R.string.select_all_item);

            String downloadTitle = activity.getString(R.string.download);
            if (adapter.isSelectionMode() && adapter.getSelectedCount() > 0) {
                long totalSize = 0;
                for (DownloadFile file : adapter.getSelectedItems()) {
                    if (file.getSize() > 0) {
                        totalSize += file.getSize();
                    }
                }
                downloadTitle = downloadTitle + "(" + Formatter.formatFileSize(activity, totalSize) + ")";
            }
            cancelText.setText(adapter.isSelectionMode() ? downloadTitle : activity.getString(R.string.cancel));
        }

        /**
         * Inflates with a null parent because the view is handed to the AlertDialog builder rather
         * than attached here.
         */
        public View createView() {
            View view = LayoutInflater.from(activity).inflate(getLayoutId(), null);
            bindViews(view);
            return view;
        }

        /**
         * Creates the adapter and wires every header control. It must run before setSelectionMode
         * or onSelectionChanged, which use the fields set here.
         */
        public void bindViews(View view) {
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.url_recycle_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));

            adapter = new SnifferAdapter(activity, dismissCallback, this);
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);

            dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
            // The title shows how many items the adapter holds, counted after setItems has copied
            // them.
            dialogTitle.setText(String.format(activity.getString(R.string.resource_sniffer_dialog_title), adapter.getItemCount()));

            backupView = (AppCompatImageView) view.findViewById(R.id.backup);
            backupView.setOnClickListener(this);
            // Selection mode is off at creation, so this hides the back button.
            backupView.setVisibility(adapter.isSelectionMode() ? View.VISIBLE : View.GONE);

            batchDownloadView = view.findViewById(R.id.batch_download);
            batchDownloadView.setOnClickListener(this);
            // Batch download is offered only when there are at least two items; with zero or one
            // it stays hidden.
            batchDownloadView.setVisibility(adapter.getItemCount() > 1 ? View.VISIBLE : View.GONE);

            selectAllView = (TextView) view.findViewById(R.id.select_all);
            selectAllView.setOnClickListener(this);

            cancelText = (TextView) view.findViewById(R.id.cancel_text);
            cancelText.setBackground(adapter.isSelectionMode() ? BrowserUtils2.createAccentBackground() : BrowserUtils2.createButtonBackground());
            cancelText.setOnClickListener(this);
            cancelText.setTextColor(adapter.isSelectionMode() ? Color.WHITE : Color.GRAY);

            // Sets the starting select-all visibility and bottom button text for the initial mode.
            onSelectionChanged();
        }

        /**
         * Switching mode in either direction clears the selection inside the adapter, then swaps
         * the header. Normal mode shows the title and batch button; selection mode shows the back
         * button. In selection mode the bottom button also gets the accent background with white
         * text.
         */
        public void setSelectionMode(boolean selectionMode) {
            adapter.setSelectionMode(selectionMode);

            dialogTitle.setVisibility(adapter.isSelectionMode() ? View.GONE : View.VISIBLE);
            backupView.setVisibility(adapter.isSelectionMode() ? View.VISIBLE : View.GONE);
            batchDownloadView.setVisibility(adapter.isSelectionMode() ? View.GONE : View.VISIBLE);

            cancelText.setTextColor(adapter.isSelectionMode() ? Color.WHITE : Color.GRAY);
            cancelText.setBackground(adapter.isSelectionMode() ? BrowserUtils2.createAccentBackground() : BrowserUtils2.createButtonBackground());

            onSelectionChanged();
            // The SelectChange payload makes each bound row run only updateCheckState, which shows
            // or hides check boxes and download buttons without a full rebind.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "SelectChange");
        }

        /**
         * In selection mode with items selected, the bottom button first needs storage permission.
         * Without it, permission is requested and nothing is downloaded, so the user must tap
         * again; the request goes through the download manager's click handler if one is set, or
         * directly with request code 999. With permission, it asks for notification permission,
         * queues every selected URL that has no existing task and closes the dialog. An empty
         * selection only shows a toast. Outside selection mode the button just closes the dialog.
         */
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.cancel_text) {
                if (adapter.isSelectionMode()) {
                    if (adapter.getSelectedCount() > 0) {
                        if (!PermissionDialogs.hasStoragePermission(activity, "")) {
                            if (DownloadManager.getInstance().getClickHandler() == null) {
                                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 999);
                            } else {
                                DownloadManager.getInstance().getClickHandler().requestPermission();
                            }
                            return;
                        }
                        DownloadUtils.requestNotificationPermission(activity);

                        // getItem indexes the selected list, so this loop walks exactly the
                        // selected files. URLs that already have a task are skipped without a
                        // prompt, unlike the single-row download, which offers to replace.
                        for (int i = 0; i < adapter.getSelectedCount(); i++) {
                            if (DownloadManager.getInstance().findTask(adapter.getItem(i).getUrl()) == null) {
                                DownloadManager.getInstance().download(adapter.getItem(i).getUrl(), adapter.getItem(i).getFileName(), adapter.getItem(i).getMimeType(), null);
                            }
                        }
                        dismissCallback.dismiss();
                    } else {
                        ToastUtil.show(activity, R.string.no_data_download);
                    }
                } else {
                    dismissCallback.dismiss();
                }
            } else if (id == R.id.batch_download) {
                setSelectionMode(true);
            } else if (id == R.id.backup) {
                setSelectionMode(false);
            } else if (id == R.id.select_all) {
                // The adapter repaints the check boxes itself; onSelectionChanged then refreshes
                // the header labels and total size.
                adapter.toggleSelectAll();
                onSelectionChanged();
            }
        }

        // Supplied by the owning dialog
        public int getLayoutId() {
            throw null;
        }

        /**
         * Holds its own copy of the items plus the selected subset. getSelectedItems returns the
         * selected list itself, so rows add and remove entries in it directly.
         */
        public static class SnifferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SelectionHost {
            private final BActivity activity;
            private final LayoutInflater inflater;
            private final Dismissible dismissCallback;
            private final SelectionListener selectionListener;
            private final List<DownloadFile> allItems = new ArrayList<>();
            private final List<DownloadFile> selectedItems = new ArrayList<>();
            /**
             * Starts false; while it is true, rows show check boxes instead of download buttons.
             */
            private boolean selectionMode = false;

            private SnifferAdapter(BActivity activity, Dismissible dismissCallback, SelectionListener onSelectionChanged) {
                this.activity = activity;
                this.inflater = LayoutInflater.from(activity);
                this.dismissCallback = dismissCallback;
                this.selectionListener = onSelectionChanged;
            }

            @Override
            public boolean isSelectionMode() {
                return selectionMode;
            }

            @Override
            public List<DownloadFile> getSelectedItems() {
                return selectedItems;
            }

            @Override
            public void dismiss() {
                dismissCallback.dismiss();
            }

            /**
             * The position here is an index into the selected list and is used by the batch
             * download loop; row binding reads allItems instead.
             */
            public DownloadFile getItem(int position) {
                return selectedItems.get(position);
            }

            public int getSelectedCount() {
                return selectedItems.size();
            }

            @Override
            public int getItemCount() {
                return allItems.size();
            }

            /**
             * Compares counts only, so with an empty item list zero equals zero and this reports
             * everything selected.
             */
            public boolean isAllSelected() {
                return getSelectedCount() == getItemCount();
            }

            /**
             * If every item is selected, this clears the selection; otherwise it replaces the
             * selection with all items, so a partial selection becomes full.
             */
            public void toggleSelectAll() {
                if (isAllSelected()) {
                    selectedItems.clear();
                } else {
                    selectedItems.clear();
                    selectedItems.addAll(allItems);
                }
                notifyItemRangeChanged(0, getItemCount(), "SelectChange");
            }

            /**
             * Entering or leaving selection mode always starts with nothing selected; repainting
             * the rows is left to the caller.
             */
            public void setSelectionMode(boolean selectionMode) {
                this.selectionMode = selectionMode;
                selectedItems.clear();
            }

            /**
             * Copies the given elements into this adapter's own list; an input whose size is not
             * positive leaves it empty. No change notification is sent, and bindViews calls this
             * before attaching the adapter.
             */
            public void setItems(List<DownloadFile> items) {
                allItems.clear();
                if (CollectionUtils.size(items) > 0) {
                    allItems.addAll(items);
                }
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                DownloadFile item = allItems.get(position);
                ((FileViewHolder) holder).bind(item);
            }

            /**
             * With no payload, the base class falls back to the two-argument full bind. With the
             * SelectChange payload, only the check state and download button are refreshed.
             */
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
                if (payloads.isEmpty()) {
                    super.onBindViewHolder(holder, position, payloads);
                    return;
                }
                if (payloads.contains("SelectChange")) {
                    ((FileViewHolder) holder).updateCheckState();
                }
            }

            /**
             * Each row view gets the current theme applied when it is created.
             */
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = inflater.inflate(R.layout.dialog_resource_sniffer_item, parent, false);
                ThemeManager.getInstance().applyTo(view);
                return new FileViewHolder(activity, view, this, selectionListener);
            }
        }

        /**
         * Shows one file with play, download and check controls. A tap on the row itself toggles
         * selection, but only in selection mode.
         */
        public static class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final BActivity activity;
            private final SelectionHost selectionHost;
            private final SelectionListener selectionListener;

            private final TextView fileNameView;
            private final TextView fileSizeView;
            private final ImageView playButton;
            private final View downloadButton;
            private final AppCompatCheckBox checkBox;
            /**
             * Set in bind and read by the click handler and updateCheckState; it changes when the
             * holder is reused for another position.
             */
            private DownloadFile file;

            public FileViewHolder(BActivity activity, View itemView, SelectionHost selectionHost, SelectionListener selectionListener) {
                super(itemView);
                this.activity = activity;
                this.selectionHost = selectionHost;
                this.selectionListener = selectionListener;

                itemView.setOnClickListener(this);

                fileNameView = (TextView) itemView.findViewById(R.id.file_name);
                fileSizeView = (TextView) itemView.findViewById(R.id.file_size);

                playButton = (ImageView) itemView.findViewById(R.id.play_video);
                playButton.setOnClickListener(this);

                downloadButton = itemView.findViewById(R.id.download);
                downloadButton.setOnClickListener(this);

                checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.item_check);
                ThemeDrawables.setCircleCheckBox(activity, checkBox, false);
            }

            /**
             * A row counts as playable when its MIME type starts with one of the listed prefixes,
             * and only then is the play button shown. getMimeType must not return null here, since
             * startsWith would throw. A negative size shows the unknown label, while zero is
             * formatted as a size.
             */
            public void bind(DownloadFile item) {
                String type = item.getMimeType();
                boolean video = type.startsWith("video/mp4") || type.startsWith("video/avi") ||
                        type.startsWith("application/vnd.rn-realmedia-vbr") || type.startsWith("application/vnd.rn-realmedia") ||
                        type.startsWith("video/x-ms-wmv") || type.startsWith("video/x-matroska") ||
                        type.startsWith("video/quicktime") || type.startsWith("video/3gpp") ||
                        type.startsWith("video/mpg") || type.startsWith("video/x-mpeg") ||
                        type.startsWith("video/mpeg") || type.startsWith("application/x\u2011pds") ||
                        type.startsWith("video/mp2t") || type.startsWith("video/x-m4v") ||
                        type.startsWith("video/mpeg4") || type.startsWith("video/x-sgi-movie") ||
                        type.startsWith("audio/x-pn-realaudio") || type.startsWith("audio/x-pn-realaudio-plugin") ||
                        type.startsWith("video/x-ms-asf") || type.startsWith("video/x-ivf") ||
                        type.startsWith("video/x-mpg") || type.startsWith("video/vnd.rn-realvideo") ||
                        type.startsWith("video/x-ms-wm") || type.startsWith("video/x-ms-wmx") ||
                        type.startsWith("video/x-ms-wvx") || type.startsWith("video/webm");
                playButton.setVisibility(video ? View.VISIBLE : View.GONE);

                this.file = item;
                fileNameView.setText(item.getFileName());

                long length = item.getSize();
                fileSizeView.setText(length < 0 ? activity.getString(R.string.unknown) : Formatter.formatFileSize(activity, length));
                // Rebinding also restores the check box from the shared selection, so a reused row
                // shows the state of its new file.
                updateCheckState();
            }

            /**
             * The check box is visible and the download button hidden in selection mode, and the
             * reverse otherwise. The checked state is whether this file is in the host's selected
             * list.
             */
            public void updateCheckState() {
                checkBox.setVisibility(selectionHost.isSelectionMode() ? View.VISIBLE : View.GONE);
                checkBox.setChecked(selectionHost.getSelectedItems().contains(file));
                downloadButton.setVisibility(selectionHost.isSelectionMode() ? View.GONE : View.VISIBLE);
            }

            /**
             * Play opens the video player for the URL and closes the dialog. Download closes the
             * dialog first. If a task for the URL already exists, the user is asked whether to
             * replace it. Otherwise storage permission is checked; if it is missing, it is
             * requested and the download is abandoned. With permission, the download is queued
             * after a notification permission request.
             */
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.play_video) {
                    VideoPlayActivity.start(activity, file.getUrl());
                    selectionHost.dismiss();
                } else if (id == R.id.download) {
                    selectionHost.dismiss();
                    DownloadInfo existInfo = DownloadManager.getInstance().findTask(file.getUrl());
                    if (existInfo != null) {
                        WebDownloadHandler.confirmReplaceDownload(activity, file.getUrl(), file.getFileName(), file.getMimeType(), null, null, existInfo);
                    } else {
                        if (!PermissionDialogs.hasStoragePermission(activity, "")) {
                            if (DownloadManager.getInstance().getClickHandler() == null) {
                                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 999);
                            } else {
                                DownloadManager.getInstance().getClickHandler().requestPermission();
                            }
                            return;
                        }
                        DownloadUtils.requestNotificationPermission(activity);
                        DownloadManager.getInstance().download(file.getUrl(), file.getFileName(), file.getMimeType(), null);
                    }
                } else {
                    // Outside selection mode a tap on the row body does nothing. Inside it, the
                    // check box is flipped first, and its new state decides whether the file is
                    // added to or removed from the shared list; then the header is told to
                    // recompute.
                    if (selectionHost.isSelectionMode()) {
                        checkBox.setChecked(!checkBox.isChecked());
                        if (checkBox.isChecked()) {
                            selectionHost.getSelectedItems().add(file);
                        } else {
                            selectionHost.getSelectedItems().remove(file);
                        }

                        selectionListener.onSelectionChanged();
                    }
                }
            }
        }

        public interface SelectionHost {
            boolean isSelectionMode();

            List<DownloadFile> getSelectedItems();

            void dismiss();
        }
    }
}
