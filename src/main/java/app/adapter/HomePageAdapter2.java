/*
 * Shows a two-column grid of home page entries. Rows with an empty url act as type headers
 * spanning the full width, and every other row is a selectable entry with an icon, a title and a
 * check mark. The adapter owns its grid layout manager, whose span lookup asks getItemViewType for
 * each position, so the same empty-url test decides both the holder and the width. Tapping an
 * entry flips its check view and writes 1 or 0 into that item's added flag, so the list returned
 * by getItems carries the user's choices. A bind with a non-empty payload only reapplies the theme
 * to entry holders.
 */
package app.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.entity.HomePageItem;
import com.prisario.browser.manager.CatchExceptionLayoutManager;

import app.search.HomePageConfig;
import app.utils.CollectionUtils;
import app.utils.ColorUtils;
import app.utils.DensityUtils;
import app.utils.ViewUtils;
import theme.ThemeManager;
import thumbnail.FaviconLoader;

import java.util.List;

import org.easyweb.browser.R;

public class HomePageAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final WebBaseActivity activity;
    /**
     * Held by reference as passed to setItems; entries are changed in place when the user taps
     * them.
     */
    private List<HomePageItem> items;
    private final CatchExceptionLayoutManager layoutManager;

    /**
     * Also acts as the Glide listener for its own icon request, so load results can recolour the
     * icon background of the item currently bound.
     */
    private class HomePageItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RequestListener<Drawable> {
        private ImageView checkView;
        private ImageView iconView;
        private HomePageItem item;
        private TextView titleView;

        public HomePageItemHolder(View view) {
            super(view);
            this.iconView = (ImageView) view.findViewById(R.id.item_icon);
            this.checkView = (ImageView) view.findViewById(R.id.item_check);
            this.titleView = (TextView) view.findViewById(R.id.item_title);
            view.setOnClickListener(this);
            applyTheme();
        }

        // A failed icon gets a background colour chosen from the title and image url.
        @Override
        public boolean onLoadFailed(GlideException loadException, Object model, Target<Drawable> target, boolean isFirstResource) {
            // Empty items keep whatever background they have; returning false in either branch
            // lets Glide go on and set the error drawable on the target itself.
            if (this.item.isEmpty()) {
                return false;
            }
            // The index is the length of title plus image url modulo the colour count; for a
            // 4-character title and a 10-character url with 6 colours, 14 % 6 = 2. A null part
            // joins as the text "null" and still counts toward the length.
            this.iconView.setBackgroundColor(HomePageAdapter.iconColors[(this.item.getTitle() + this.item.getImageUrl()).length() % HomePageAdapter.iconColors.length]);
            return false;
        }

        /**
         * Called once from the constructor and again from the payload bind, so a night-mode switch
         * can restyle live holders without rebinding their data.
         */
        public void applyTheme() {
            this.checkView.setImageResource(ThemeManager.getInstance().loadNightMode() ? R.drawable.selector_home_item_add_night : R.drawable.selector_home_item_add);
            int color = ThemeManager.getInstance().loadNightMode() ? 452984831 : 637534208;
            // Both sizes are converted from dp to pixels for the current display before the
            // rounded background is built.
            ViewUtils.setBackground(this.itemView, ColorUtils.createRoundedDrawable(DensityUtils.dp2px(this.itemView.getContext(), 10.0f), DensityUtils.dp2px(this.itemView.getContext(), 1.0f), color, 1624034508));
            ThemeManager.getInstance().applyTo(this.itemView);
        }

        public void bind(HomePageItem item, int position) {
            this.item = item;
            // The icon source is picked from the asset, image, touch-icon and page urls, and this
            // holder is passed as the listener so that onLoadFailed or onResourceReady runs for
            // the result.
            FaviconLoader.loadIconWithListener(this.iconView, FaviconLoader.resolveFaviconOrDefault(item.getAssertUrl(), this.item.getImageUrl(), this.item.getTouchIconUrl(), this.item.getUrl()), this);
            this.titleView.setText(this.item.getTitle());
            updateSelection(position);
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            if (this.item.isEmpty()) {
                return false;
            }
            // Clears any fallback colour left by an earlier failed load, since a recycled holder
            // may still carry one.
            this.iconView.setBackgroundColor(0);
            return false;
        }

        public void updateSelection(int position) {
            // The position argument is unused; the check state comes only from the item's added
            // flag, with 1 meaning selected.
            this.checkView.setSelected(this.item.getAdded() == 1);
        }

        @Override
        public void onClick(View view) {
            // Flips the view first and then reads it back, so the stored flag always matches what
            // is shown.
            this.checkView.setSelected(!this.checkView.isSelected());
            this.item.setAdded(this.checkView.isSelected() ? 1 : 0);
        }
    }

    private class TypeHeaderHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView titleView;
        private int topPadding;

        public TypeHeaderHolder(View view) {
            super(view);
            this.titleView = (AppCompatTextView) view.findViewById(R.id.more_home_items_type);
            // Read once per holder; bind reapplies it as top padding every time while keeping the
            // current start, end and bottom padding.
            this.topPadding = view.getContext().getResources().getDimensionPixelSize(R.dimen.home_page_item_icon_margin_top);
        }

        public void bind(HomePageItem item, int position) {
            // For headers the item title holds a type key that HomePageConfig turns into the
            // displayed label.
            this.titleView.setText(HomePageConfig.typeLabel(item.getTitle()));
            AppCompatTextView appCompatTextView = this.titleView;
            appCompatTextView.setPadding(appCompatTextView.getPaddingStart(), this.topPadding, this.titleView.getPaddingEnd(), this.titleView.getPaddingBottom());
            ThemeManager.getInstance().applyTo(this.itemView);
        }
    }

    public HomePageAdapter2(WebBaseActivity activity) {
        this.activity = activity;
        // Two spans per row; the span lookup installed next reads this field, so it has to be set
        // first.
        this.layoutManager = new CatchExceptionLayoutManager(activity, 2);
        setupSpanSizeLookup();
    }

    // Type headers take the whole row, items one span each.
    private void setupSpanSizeLookup() {
        this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the span count at call time, so with 2 spans two entries share a row while
                // a header fills it.
                return getItemViewType(position) != 0 ? 1 : layoutManager.getSpanCount();
            }
        });
    }

    public List<HomePageItem> getItems() {
        return this.items;
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(this.items);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 means header and 1 means entry; onCreateViewHolder and the span lookup both rely
        // on this split. Items must be non-null whenever RecyclerView asks for a position.
        return TextUtils.isEmpty(this.items.get(position).getUrl()) ? 0 : 1;
    }

    public CatchExceptionLayoutManager getLayoutManager() {
        return this.layoutManager;
    }

    public void setItems(List<HomePageItem> items) {
        this.items = items;
        // Full refresh with no diffing, so every visible holder is rebound.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HomePageItemHolder) {
            ((HomePageItemHolder) holder).bind(this.items.get(position), position);
        } else if (holder instanceof TypeHeaderHolder) {
            ((TypeHeaderHolder) holder).bind(this.items.get(position), position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gets the header layout; any other type gets the entry layout.
        if (viewType == 0) {
            return new TypeHeaderHolder(LayoutInflater.from(this.activity).inflate(R.layout.item_more_home_items_type, parent, false));
        }
        return new HomePageItemHolder(LayoutInflater.from(this.activity).inflate(R.layout.item_more_home_items, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Without payloads this falls through to the two-argument bind for a full rebind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        // Headers ignore payload binds and keep their current look.
        if (holder instanceof HomePageItemHolder) {
            ((HomePageItemHolder) holder).applyTheme();
        }
    }
}
