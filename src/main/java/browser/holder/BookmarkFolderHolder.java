/*
 * Binds one bookmark folder row in a RecyclerView. bind stores the item, indents the row by its
 * nesting level, sets the themed title and puts a check icon on the folder whose id equals the top
 * of TabHistoryFragment.history. Clicks and long clicks on the parent layout go to the
 * RecyclerItemListener with the holder's adapter position.
 */
package browser.holder;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.utils.DensityUtils;

import base.TabHistoryFragment;

import com.android.webviewlib.entity.BookmarkItem;

import org.easyweb.browser.R;

import listener.RecyclerItemListener;

import theme.ThemeManager;

public class BookmarkFolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {
    private final RecyclerItemListener listener;
    public final LinearLayout layout;
    public final TextView titleView;
    public final AppCompatImageView iconView;
    public BookmarkItem item;
    private final Activity activity;
    /**
     * Pixel width of one indent step: 40dp converted with the activity's display density.
     */
    private int indentStep;
    /**
     * Taken from the layout before any bind, so a recycled row that showed the check icon can get
     * its own icon back.
     */
    private final Drawable defaultIcon;

    public BookmarkFolderHolder(Activity activity, View itemView, RecyclerItemListener listener) {
        super(itemView);

        this.activity = activity;
        this.listener = listener;
        layout = itemView.findViewById(R.id.parent_layout);
        layout.setOnClickListener(this);
        layout.setOnLongClickListener(this);

        titleView = itemView.findViewById(R.id.item_folder_title);
        iconView = itemView.findViewById(R.id.item_folder_icon);
        defaultIcon = iconView.getDrawable();
        indentStep = DensityUtils.dp2px(activity, 40.0f);
    }


    public void bind(BookmarkItem item) {
        this.item = item;
        // nesting depth, capped at 4
        int indentLevel = item.getLevel();
        if (indentLevel > 4) indentLevel = 4;

        // Start padding is one step more than the level, so even a root folder is indented. Level
        // 2 gives 3 × indentStep, and level 7, capped to 4, gives 5 × indentStep.
        layout.setPaddingRelative(indentStep * (indentLevel + 1), layout.getPaddingTop(), layout.getPaddingEnd(), layout.getPaddingBottom());

        titleView.setTextColor(ThemeManager.getInstance().getTitleColor());
        titleView.setText(item.getTitle());

        if (item.getId() == TabHistoryFragment.history.peek()) {
            iconView.setImageResource(R.drawable.ic_check_circle_24);
            iconView.setColorFilter(0xff4888ff);
        } else {
            // A recycled holder may still show the check and tint from an earlier item, so both
            // are reset here.
            iconView.setImageDrawable(defaultIcon);
            iconView.clearColorFilter();
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(this, v, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Without a listener this returns false, so the long press is not consumed.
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
