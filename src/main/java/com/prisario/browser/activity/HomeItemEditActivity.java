/*
 * Lets the user reorder, rename and delete home-page shortcuts in a four-column grid. initData
 * reads the shortcuts from BrowserDatabase on a background thread and puts a placeholder item at
 * index 0. It then hands the list to the adapter on the main thread. The adapter and its view
 * holders share that one list. Drags call onResult, which renumbers and saves the order, while
 * holder clicks open an edit dialog or a delete confirmation. Every successful change sets
 * RESULT_OK, so the launching activity can see that the home page changed.
 */
package com.prisario.browser.activity;

import com.bumptech.glide.request.target.Target;

import app.adapter.HomePageAdapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.entity.HomePageItem;

import manager.AppManager;

import app.browser.BrowserDatabase;

import dialog.ConfirmDialog;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.GlideException;

import popup.InputDialog;

import app.browser2.BrowserUtils2;
import app.browser2.ItemMoveCallback;
import app.browser2.MimeTypeUtils;
import app.browser2.ResultListener;
import app.browser2.ThemeDrawables;

import theme.ThemeManager;

import thumbnail.FaviconLoader;

import executor.BackgroundExecutor;
import common.ClipboardHelper;

import app.utils.KeyboardUtils;
import app.utils.MainThreadHandler;
import app.utils.ToastUtil;
import app.utils.ViewUtils;

import com.bumptech.glide.request.RequestListener;

import java.util.ArrayList;
import java.util.List;

public class HomeItemEditActivity extends WebBaseActivity {

    private Toolbar toolbar;
    /**
     * Holds the list shared by drag, edit and delete; edits and deletes reach it through this
     * field to refresh rows.
     */
    private ItemAdapter adapter;

    @Override
    protected int getLayoutId() {
        return org.easyweb.browser.R.layout.activity_home_item_edit;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        AppManager.setActive(true);
        toolbar = findViewById(org.easyweb.browser.R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RecyclerView recyclerView = findViewById(org.easyweb.browser.R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ItemAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);

        // Index 0 is the placeholder added after loading, so it is kept out of dragging. Items are
        // dragged after a long press (as the drag tip says); a swipe would only blank the cell.
        ItemMoveCallback callback = new ItemMoveCallback(new ItemMoveCallback.PositionFilter() {
            @Override
            public boolean allows(int position) {
                return position != 0;
            }
        }, true);
        callback.setSwipeEnabled(false);
        new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
        // The database read runs off the main thread. Only the finished list is posted back, and
        // adapter is checked before use.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<HomePageItem> homePages = BrowserDatabase.getInstance().getHomePages();
                // Inserting at 0 shifts every stored item one place right, which is why position 0
                // is the one the drag filter rejects.
                homePages.add(0, new HomePageItem());
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.setItems(homePages);
                        }
                    }
                });
            }
        });
        ToastUtil.show(this, org.easyweb.browser.R.string.home_item_drag_tip);
    }

    @Override
    public void applySystemBars() {
        super.applySystemBars();
        ThemeManager.getInstance().applyToToolbar(toolbar);

    }

    /**
     * Owns the in-memory list. Drag callbacks arrive through ResultListener.onResult, which keeps
     * the list, the sort values and the database in step.
     */
    private class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> implements ResultListener {
        private List<HomePageItem> items;
        private final LayoutInflater inflater;

        ItemAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.items = new ArrayList<>();
        }

        /**
         * Moves the item, then rewrites every sort value to its list index and saves the whole
         * list. For example, moving from 3 to 1 removes the item at 3 and inserts it at 1, so the
         * old items 1 and 2 become 2 and 3. Then all items get sort 0..n-1, the placeholder
         * included. Out-of-range positions change nothing, but true is still returned.
         */
        @Override
        public boolean onResult(int from, int to) {
            // Only move when both positions are within range
            if (items != null && from < getItemCount() && to < getItemCount() && from > -1 && to > -1) {
                HomePageItem homePageItem = items.get(from);
                // Removes by object rather than by index; the next line then inserts it at the
                // target index of the shortened list.
                items.remove(homePageItem);
                items.add(to, homePageItem);
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSort(i);
                }
                BrowserDatabase.getInstance().updateHomePageOrder(items);
                setResult(Activity.RESULT_OK);
            }
            return true;
        }

        public List<HomePageItem> getItems() {
            return items;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {

            return items == null ? 0 : items.size();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(inflater.inflate(org.easyweb.browser.R.layout.home_item_edit_layout, parent, false));
        }

        /**
         * Replaces the list reference outright, so later drags and deletes work on the list the
         * background load produced.
         */
        public void setItems(List<HomePageItem> list) {
            items = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Shows one shortcut and listens for its own clicks and for the Glide icon load. The letter
     * tile set in bind stays visible only until an icon arrives.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RequestListener<Drawable> {
        private final ImageView icon;
        private final TextView titleSimplify;
        private final TextView title;
        private final View deleteButton;
        /**
         * Set in bind, so callbacks and clicks act on whatever item the recycled holder currently
         * shows.
         */
        private HomePageItem item;

        ItemViewHolder(View item) {
            super(item);
            BrowserUtils2.applyRippleEffect(HomeItemEditActivity.this, item);
            icon = item.findViewById(org.easyweb.browser.R.id.item_icon);
            titleSimplify = item.findViewById(org.easyweb.browser.R.id.item_title_simplify);
            title = item.findViewById(org.easyweb.browser.R.id.item_title);
            deleteButton = item.findViewById(org.easyweb.browser.R.id.item_delete);
            deleteButton.setOnClickListener(this);
            item.setOnClickListener(this);
        }

        private void showKeyboard(final AppCompatEditText editText) {
            KeyboardUtils.showKeyboard(editText, HomeItemEditActivity.this);
        }

        /**
         * When the icon fails to load, the capitalised title letter and a tinted background are
         * shown instead. Returning false leaves Glide's own failure handling in place.
         */
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean
                isFirstResource) {
            if (item.isEmpty()) {
                return false;
            }
            titleSimplify.setText(item != null ? MimeTypeUtils.capitalizeFirst(item.getTitle()) : "");
            // The colour comes from the length of title plus image URL. With title "News" and a
            // 20-character URL the length is 24, so a 6-colour array would give index 0. A null
            // URL joins as "null", four characters.
            int colorIndex = (item.getTitle() + item.getImageUrl()).length() % HomePageAdapter.iconColors.length;
            icon.setBackgroundColor(HomePageAdapter.iconColors[colorIndex]);
            return false;
        }

        /**
         * Holders are reused, so the letter and background are cleared before each bind. Otherwise
         * a previous item's tile could show through.
         */
        public void bind(HomePageItem item) {
            titleSimplify.setText("");
            icon.setBackgroundColor(Color.TRANSPARENT);
            this.item = item;
            // Empty items are drawn dimmed with a fixed icon and title and no delete button;
            // onClick also ignores them.
            if (item.isEmpty()) {
                itemView.setAlpha(0.3f);
                deleteButton.setVisibility(View.INVISIBLE);
                icon.setImageResource(org.easyweb.browser.R.drawable.home_page_gift);
                title.setText("Hot");
            } else {
                itemView.setAlpha(1f);
                deleteButton.setVisibility(View.VISIBLE);
                ThemeManager.getInstance().applyTo(itemView);
                String assertUrl = FaviconLoader.resolveFaviconOrDefault(
                        this.item.getAssertUrl(), this.item.getImageUrl(),
                        this.item.getTouchIconUrl(), this.item.getUrl());
                // Bundled asset icons always exist, so only other or null URLs get the letter tile
                // as a fallback while the icon loads.
                if (assertUrl == null || !assertUrl.startsWith("file:///android_asset")) {
                    titleSimplify.setText(MimeTypeUtils.capitalizeFirst(this.item.getTitle()));
                    int colorIndex = (this.item.getTitle() + this.item.getImageUrl()).length() % HomePageAdapter
                            .iconColors.length;
                    icon.setBackgroundColor(HomePageAdapter.iconColors[colorIndex]);
                }
                // Passes this holder as the listener, so onResourceReady or onLoadFailed adjusts
                // the tile when the load ends.
                FaviconLoader.loadIconWithListener(icon, assertUrl, this);
                title.setText(this.item.getTitle());
            }
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable>
                target, DataSource dataSource, boolean isFirstResource) {
            // A loaded icon replaces the fallback, so the letter and background are cleared; empty
            // items keep their fixed look.
            if (item.isEmpty()) {
                return false;
            }
            titleSimplify.setText("");
            icon.setBackgroundColor(Color.TRANSPARENT);
            return false;
        }

        /**
         * Builds an edit dialog filled with the item's title and URL. Confirming writes both to
         * the item and the database, then refreshes only this holder's row.
         */
        public void showEditDialog(final ItemViewHolder holder, final HomePageItem item) {
            ConfirmDialog.DialogBuilder builder = BrowserUtils2.newThemedDialogBuilder(HomeItemEditActivity.this, false);
            builder.title = getString(org.easyweb.browser.R.string.edit);
            builder.negativeText = getString(org.easyweb.browser.R.string.cancel);
            builder.positiveText = getString(org.easyweb.browser.R.string.confirm);
            builder.contentView = View.inflate(HomeItemEditActivity.this, org.easyweb.browser.R.layout
                    .dialog_update_item_title_url, null);

            final AppCompatEditText editTitle = builder.contentView.findViewById(org.easyweb.browser.R.id.edit_title);
            final AppCompatEditText editAddress = builder.contentView.findViewById(org.easyweb.browser.R.id
                    .edit_address);
            ViewUtils.setBackground(editTitle, ThemeDrawables.createFocusDrawable(getResources()));
            ViewUtils.setBackground(editAddress, ThemeDrawables.createFocusDrawable(getResources()));
            editTitle.setText(item.getTitle());
            // Puts the caret after the existing title so typing extends it.
            editTitle.setSelection(item.getTitle().length());
            // The keyboard is requested after a 250 ms delay, presumably so the dialog's input
            // field is on screen before focus is asked for.
            MainThreadHandler.getInstance().postDelayed(() -> showKeyboard(editTitle), 250);

            editAddress.setText(item.getUrl());
            // The Next action on the title field moves focus to the address field with the caret
            // at its end, instead of leaving the IME to choose.
            editTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        editAddress.requestFocus();
                        editAddress.setSelection(editAddress.getText().length());
                        return true;
                    }
                    return false;
                }
            });
            // Hides the keyboard however the dialog closes: confirm, cancel or outside tap.
            builder.dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    KeyboardUtils.hideKeyboard(editTitle, HomeItemEditActivity.this);
                }
            };
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String title = ClipboardHelper.getText(editTitle);
                    // An empty title or address shows a toast and returns before dismiss, so the
                    // user can correct the input.
                    if (TextUtils.isEmpty(title)) {
                        ToastUtil.show(HomeItemEditActivity.this, org.easyweb.browser.R.string
                                .title_invalid);
                        return;
                    }
                    String address = ClipboardHelper.getText(editAddress);
                    if (TextUtils.isEmpty(address)) {
                        ToastUtil.show(HomeItemEditActivity.this, org.easyweb.browser.R.string
                                .address_invalid);
                        return;
                    }

                    dialog.dismiss();
                    item.setTitle(title);
                    item.setUrl(address);
                    // A positive row count means the update was stored. The row is then refreshed
                    // by the holder's current adapter position, which stays correct after earlier
                    // drags.
                    if (BrowserDatabase.getInstance().updateHomePage(item) > 0) {
                        dialog.dismiss();
                        adapter.notifyItemChanged(holder.getAdapterPosition());
                        setResult(Activity.RESULT_OK);
                    } else {
                        ToastUtil.show(HomeItemEditActivity.this, org.easyweb.browser.R.string
                                .add_home_failed);
                    }
                }
            };
            ThemeManager.getInstance().applyTo(builder.contentView);
            new InputDialog(HomeItemEditActivity.this, builder).show();
        }

        /**
         * Handles both the delete button and the whole cell. The button asks for confirmation
         * before deleting; a tap anywhere else opens the edit dialog.
         */
        @Override
        public void onClick(View v) {
            if (item.isEmpty()) {
                return;
            }
            int id = v.getId();
            if (id == org.easyweb.browser.R.id.item_delete) {
                ConfirmDialog.DialogBuilder builder = BrowserUtils2.newDialogBuilder
                        (HomeItemEditActivity.this);
                builder.title = getString(org.easyweb.browser.R.string.delete);
                builder.message = String.format(getString(org.easyweb.browser.R.string
                        .delete_home_item), item.getTitle());
                builder.negativeText = getString(org.easyweb.browser.R.string.cancel);
                builder.positiveText = getString(org.easyweb.browser.R.string.delete);
                builder.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Copied to a final local so the background task deletes the item
                        // confirmed here, even if the holder is later rebound.
                        final HomePageItem deletedItem = item;
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The database delete runs in the background while the list below
                                // is updated at once on the main thread.
                                BrowserDatabase.getInstance().deleteHomePage(deletedItem);
                            }
                        });
                        adapter.getItems().remove(deletedItem);
                        adapter.notifyDataSetChanged();
                        setResult(Activity.RESULT_OK);
                        // The screen closes only if the list becomes fully empty.
                        if (adapter.getItems().isEmpty()) {
                            finish();
                        }
                    }
                };
                ConfirmDialog.show(HomeItemEditActivity.this, builder);
            } else {
                showEditDialog(this, item);
            }
        }

    }
}
