/*
 * Feeds a RecyclerView of theme wallpapers held as strings, with headerCount slots before the data
 * and footerCount slots after it. onCreateViewHolder inflates an add-theme cell for view type 101
 * and a wallpaper cell for any other type. A full bind loads the string through Glide and marks
 * the entry whose string equals ThemeManager's current style name. Clicks on either cell go to one
 * shared ThemeClickListener, tagged 100 or 101. setThemes replaces the list without notifying, and
 * notifyCheckChanged later redraws only the selection markers through a payload bind.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.activity.base.WebBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.easyweb.browser.R;

import app.browser2.AppModes;
import app.browser2.BrowserUtils2;
import app.browser2.ViewHelper;
import app.utils.CollectionUtils;
import theme.ThemeManager;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives taps from both cell kinds: type is 100 for a wallpaper cell and 101 for the add
     * cell. Position is the raw adapter position, headers included, so callers map it with
     * getDataPosition or getItem.
     */
    public interface ThemeClickListener {
        void onItemClick(int type, View view, int position);

        void onItemLongClick(int type, View view, int position);
    }

    private final List<String> items = new ArrayList<>();
    private final WebBaseActivity activity;
    private ThemeClickListener clickListener;

    /**
     * Slots shown before the data; every data lookup subtracts it.
     */
    private int headerCount = 0;

    public int getHeaderCount() {
        return headerCount;
    }

    /**
     * Throws for header positions through getDataPosition, and for positions past the data,
     * footers included, through List.get.
     */
    public String getItem(int position) {
        return items.get(getDataPosition(position));
    }

    private int footerCount = 0;

    public ThemeAdapter(WebBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // Example: four themes, one header and one footer give six rows, with data at positions 1
        // to 4.
        return CollectionUtils.size(items) + headerCount + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        return ViewHelper.getDefaultValue(position, headerCount, footerCount);
    }


    /**
     * Example: with headerCount 2, position 5 maps to index 3, while positions 0 and 1 throw.
     */
    public int getDataPosition(int position) {
        if (position < headerCount)
            throw new IllegalArgumentException("Position < HeaderCount; Position = " + position + "; HeaderCount = " + headerCount);
        return position - headerCount;
    }

    public void setFooterCount(int footerCount) {
        this.footerCount = footerCount;
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    /**
     * Replaces the list but sends no change notification, so the caller must trigger the refresh.
     */
    public void setThemes(List<String> list) {
        items.clear();
        if (CollectionUtils.size(list) > 0)
            items.addAll(list);
    }

    public void setClickListener(ThemeClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ThemeViewHolder) {
            ((ThemeViewHolder) holder).bind(items.get(getDataPosition(position)));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 101 is the add-cell view type, the same value its holder reports on clicks; every other
        // type gets a wallpaper cell.
        if (viewType == 101) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_theme_add, parent, false);
            return new AddThemeViewHolder(clickListener, view);

        }
        View view = LayoutInflater.from(activity).inflate(R.layout.item_theme, parent, false);
        return new ThemeViewHolder(activity, clickListener, view);
    }

    /**
     * Sends the "check" payload over every row, so bound cells update only their selection marker
     * and keep their loaded image.
     */
    public void notifyCheckChanged() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind, which super forwards to the two-argument
        // onBindViewHolder; any payload at all only refreshes the marker.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            if (holder instanceof ThemeViewHolder) {
                ((ThemeViewHolder) holder).refreshSelection();
            }
        }
    }

    /**
     * Non-static so bind can use the adapter's getDataPosition to recognise the first data row.
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final AppCompatImageView wallpaperView;
        private final View selectView;
        private final WebBaseActivity activity;
        private final ThemeClickListener listener;
        private final AppCompatImageView wallpaperBoardView;
        private final TextView textView;
        private String themeName;

        public ThemeViewHolder(WebBaseActivity activity, ThemeClickListener listener, View itemView) {
            super(itemView);
            this.activity = activity;
            this.listener = listener;
            this.wallpaperView = itemView.findViewById(R.id.wallpaper);
            this.wallpaperBoardView = itemView.findViewById(R.id.wallpaper_board);
            this.selectView = itemView.findViewById(R.id.select);
            this.textView = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(String themeName) {
            this.themeName = themeName;
            // Only the first data row is styled per app mode. Modes 1 and 5 give it the framed
            // background and clear the frame on other rows without touching the title text. Modes
            // 3 and 4 also show a title for it and hide the title elsewhere. Any other mode shows
            // no frame and no title.
            switch (AppModes.getAppMode()) {
                case 1:
                case 5:
                    this.wallpaperBoardView.setBackgroundResource(getDataPosition(getAdapterPosition()) != 0 ? 0 : R.drawable.item_theme_bg);
                    break;
                case 3:
                case 4: {
                    if (getDataPosition(getAdapterPosition()) == 0) {
                        this.textView.setVisibility(View.VISIBLE);
                        // Always asked for index 0 here, since this branch runs only for the first
                        // data row.
                        this.textView.setText(BrowserUtils2.getWallpaperTitleRes(getDataPosition(getAdapterPosition())));
                        this.wallpaperBoardView.setBackgroundResource(R.drawable.item_theme_bg);
                    } else {
                        this.textView.setVisibility(View.GONE);
                        this.wallpaperBoardView.setBackground(null);
                    }
                    break;
                }
                default:
                    this.textView.setVisibility(View.GONE);
                    this.wallpaperBoardView.setBackground(null);
                    break;
            }
            // Glide rejects a load started for a destroyed activity, so a late bind skips the
            // image; the placeholder and the error image are both the default wallpaper.
            if (!this.activity.isDestroyed()) {
                com.bumptech.glide.Glide.with(this.activity)
                        .load(themeName)
                        .placeholder(R.drawable.prisario_wallpaper)
                        .error(R.drawable.prisario_wallpaper)
                        .priority(com.bumptech.glide.Priority.HIGH)
                        .centerInside()
                        .dontAnimate()
                        .into(this.wallpaperView);
            }
            refreshSelection();
        }

        public void refreshSelection() {
            // themeName is null until bind has run, so this must not be called on an unbound
            // holder.
            this.selectView.setVisibility(themeName.equals(ThemeManager.getInstance().getStyleName()) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(100, v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(100, v, getAdapterPosition());
            }
            return true;
        }

    }

    /**
     * Static and holds no per-position data; ThemeManager.applyTo styles its view once, at
     * creation, not on each bind.
     */
    public static class AddThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final ThemeClickListener listener;

        public AddThemeViewHolder(ThemeClickListener listener, View itemView) {
            super(itemView);
            this.listener = listener;

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            ThemeManager.getInstance().applyTo(itemView);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(101, v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(101, v, getAdapterPosition());
            }
            return true;
        }
    }
}
