/*
 * Binds a bookmark or bookmark-folder row and switches its controls between a normal mode and a
 * select mode. The adapter sets select mode and the checked list through the setters before bind
 * reads them. bind then picks the folder or link layout from the item type, fills the description
 * with a child count or the URL, and highlights the search keyword in the title. Row clicks, long
 * clicks, menu taps and drag-handle touches all go to one RecyclerItemListener with the adapter
 * position.
 */
package browser.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.browser2.BrowserUtils;
import app.browser2.ThemeDrawables;
import app.prefs.BookmarkManager;

import com.android.webviewlib.entity.BookmarkItem;

import java.util.ArrayList;

import org.easyweb.browser.R;

import listener.RecyclerItemListener;

import theme.ThemeManager;

import thumbnail.FaviconLoader;

public class BookmarkHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {
    public final AppCompatCheckBox checkBox;
    public final AppCompatImageView iconView;
    public final AppCompatImageView folderIcon;
    public final AppCompatImageView dragView;
    public final TextView titleView;
    public final TextView desView;
    public final AppCompatImageView moreView;
    public BookmarkItem item;
    private boolean selectMode = false;
    private ArrayList<BookmarkItem> checkedItems = null;
    private final Activity activity;
    private final RecyclerItemListener listener;

    @SuppressLint("ClickableViewAccessibility")
    public BookmarkHolder(Activity activity, View itemView, RecyclerItemListener listener) {
        super(itemView);
        this.activity = activity;
        this.listener = listener;

        checkBox = itemView.findViewById(R.id.item_check);
        iconView = itemView.findViewById(R.id.item_icon);
        folderIcon = itemView.findViewById(R.id.item_folder_icon);
        dragView = itemView.findViewById(R.id.item_drag);
        titleView = itemView.findViewById(R.id.item_title);
        desView = itemView.findViewById(R.id.item_des);
        moreView = itemView.findViewById(R.id.item_menu_more);

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        dragView.setOnTouchListener(this);
        moreView.setOnClickListener(this);

        refreshTheme();
    }

    /**
     * Applies the current theme to the whole row, then tints the circular checkbox and the menu
     * button for day or night. Call it again after a theme switch.
     */
    public void refreshTheme() {
        ThemeManager.getInstance().applyTo(itemView);
        ThemeDrawables.setCircleCheckBox(activity, checkBox, false);
        if (ThemeManager.getInstance().loadNightMode()) {
            moreView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        } else {
            moreView.setColorFilter(0x66000000, PorterDuff.Mode.SRC_IN);
        }

        // The drag handle is tinted only when the layout tags it with this exact value. Otherwise
        // it keeps its own tint.
        if ("bookmarkItemIcon01".equals(dragView.getTag())) {
            if (ThemeManager.getInstance().loadNightMode()) {
                dragView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            } else {
                dragView.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public void bind(BookmarkItem item, String keyword) {
        this.item = item;
        // Visibility follows selectMode as last set through setSelectMode, so that call must come
        // before bind for a change to show.
        iconView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        dragView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        moreView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        if (selectMode && checkedItems != null) {
            // Membership uses BookmarkItem equality through ArrayList.contains. With a null list
            // the checkbox keeps its previous state.
            checkBox.setChecked(checkedItems.contains(item));
        }
        // type 1 is a folder
        if (item.getType() == 1) {
            iconView.setVisibility(View.GONE);
            folderIcon.setVisibility(selectMode ? View.GONE : View.VISIBLE);
            ArrayList<BookmarkItem> list = new ArrayList<>();
            // The child count comes from a fresh query on each bind into a list used only for
            // counting. Three children give "3 " followed by the bookmark string.
            int count = BookmarkManager.getInstance().queryChildren(list, item.getId());
            desView.setText(count + " " + activity.getText(R.string.bookmark));
        } else {
            // Links load their favicon, hide the folder icon and show the URL instead of a count.
            FaviconLoader.loadBookmarkIcon(iconView, item);
            folderIcon.setVisibility(View.GONE);
            desView.setText(item.getUrl());
        }
        // An empty or null keyword shows the plain title. Otherwise BrowserUtils highlights the
        // keyword's matches.
        if (TextUtils.isEmpty(keyword)) {
            titleView.setText(item.getTitle());
        } else {
            titleView.setText(BrowserUtils.highlightMatches(item.getTitle(), keyword));
        }
    }

    public void setSelectMode(boolean mode) {
        this.selectMode = mode;
    }

    public void setCheckedItems(ArrayList<BookmarkItem> items) {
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
        return listener != null && listener.onItemLongClick(this, v, getAdapterPosition());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (listener != null) {
            return listener.onItemTouch(this, v, getAdapterPosition(), event);
        }
        return v.performClick();
    }

}
