/*
 * Binds one browsing-history row: favicon, keyword-highlighted title, URL, a bookmark marker and
 * select-mode controls. Select mode and the checked list come from setters and are read by bind,
 * so they must be set first. Taps on the row, the bookmark area and the menu button all reach the
 * same onClick. The listener tells them apart by the view it receives along with the adapter
 * position.
 */
package browser.holder;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.browser2.BrowserUtils;
import app.browser2.ThemeDrawables;

import com.prisario.browser.entity.UserHistoryItem;

import java.util.ArrayList;

import org.easyweb.browser.R;

import listener.RecyclerItemListener;

import theme.ThemeManager;

import thumbnail.FaviconLoader;

public class HistoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public AppCompatCheckBox checkBox;
    public TextView titleView;
    public TextView desView;
    public AppCompatImageView iconView;
    public AppCompatImageView bookmarkIcon;
    public final AppCompatImageView moreView;
    public UserHistoryItem item;
    private boolean selectMode = false;
    private ArrayList<UserHistoryItem> checkedItems = null;
    private final Activity activity;
    private final RecyclerItemListener listener;

    public HistoryHolder(Activity activity, View itemView, RecyclerItemListener listener) {
        super(itemView);
        this.activity = activity;
        this.listener = listener;


        checkBox = itemView.findViewById(R.id.item_check);
        titleView = itemView.findViewById(R.id.item_title);
        desView = itemView.findViewById(R.id.item_des);
        iconView = itemView.findViewById(R.id.item_icon);
        // Only a click listener is attached to the bookmark area; the view itself is not stored.
        itemView.findViewById(R.id.bookmark_layout).setOnClickListener(this);
        bookmarkIcon = itemView.findViewById(R.id.bookmark_icon);
        moreView = itemView.findViewById(R.id.item_menu_more);

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        moreView.setOnClickListener(this);

        refreshTheme();
    }

    /**
     * Unlike the download and file holders, this always re-tints. The checkbox is themed after
     * applyTo runs on the row.
     */
    public void refreshTheme() {
        if (ThemeManager.getInstance().loadNightMode()) {
            moreView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        } else {
            moreView.setColorFilter(0x66000000, PorterDuff.Mode.SRC_IN);
        }
        ThemeManager.getInstance().applyTo(itemView);
        ThemeDrawables.setCircleCheckBox(activity, checkBox, false);
    }

    public void bind(UserHistoryItem item, String keyword) {
        this.item = item;
        this.iconView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        // The favicon is loaded even in select mode, where the icon is hidden.
        FaviconLoader.loadHistoryIcon(this.iconView, item);
        this.checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        if (selectMode && checkedItems != null) {
            // Membership uses UserHistoryItem equality. With a null list the box keeps its
            // previous state.
            checkBox.setChecked(checkedItems.contains(item));
        }
        if (TextUtils.isEmpty(keyword)) {
            this.titleView.setText(item.getTitle());
        } else {
            this.titleView.setText(BrowserUtils.highlightMatches(item.getTitle(), keyword));
        }
        this.desView.setText(item.getUrl());
        // A bookmark id of 0 counts as not bookmarked; any other id marks the icon selected.
        this.bookmarkIcon.setSelected(item.getBookmarkId() != 0);
        this.moreView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
    }

    public void setSelectMode(boolean mode) {
        this.selectMode = mode;
    }

    public void setCheckedItems(ArrayList<UserHistoryItem> items) {
        this.checkedItems = items;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(this, v, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false without a listener, so the long press is not consumed.
        return listener != null && listener.onItemLongClick(this, v, getAdapterPosition());
    }

}
