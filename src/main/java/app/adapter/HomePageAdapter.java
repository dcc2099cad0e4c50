/*
 * Builds the browser home page grid from HomePageItem entries plus fixed tiles: pages, an add
 * tile, a weather tile, a more tile, and app wall, weather ad and games ad tiles. The base adapter
 * asks getItemViewTypeAt for a numeric type at each position, and that method delegates to
 * BrowserUtils2. onCreateItemViewHolder and onBindItemViewHolder map the same numbers to holders:
 * 0 app wall, 1 weather ad, 2 games ad, 3 page, 4 add, 5 weather and 6 more. Every holder's bind
 * refreshes the theme and reapplies it to its view before setting content. moveItem reorders page
 * items in place by swapping their id, title and url between neighbouring entries.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import app.browser2.AppModes;
import app.browser2.BrowserUtils;
import app.browser2.BrowserUtils2;
import app.browser2.MimeTypeUtils;
import app.search.WebViewManager;
import thumbnail.FaviconLoader;
import theme.ThemeManager;
import app.theme.ThemeRefresher;

import com.prisario.appwall.GiftEntity;
import com.prisario.browser.entity.HomePageItem;

import app.recycler.BaseRecyclerAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemListener;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;

import java.util.List;

import org.easyweb.browser.R;

public class HomePageAdapter extends BaseRecyclerAdapter<HomePageItem, BaseViewHolder> {
    /**
     * Palette for letter placeholders; a page picks its entry from the length of its title plus
     * image URL, modulo the palette size.
     */
    public static final int[] iconColors = {
            -14553, -14697746, -48290, -26834, -14425142
    };
    private ItemListener listener;
    private final LayoutInflater inflater;
    /**
     * Weather text passed to WeatherViewHolder on each bind; when either string is empty, the tile
     * shows its default label.
     */
    private String title, subtitle;
    /**
     * Gift entries handed to WeatherAdViewHolder, which uses only the first entry's icon.
     */
    private List<GiftEntity> gifts;

    public static class AppWallViewHolder extends BaseViewHolder {
        private final TextView nameView;
        private final TextView adView;

        public AppWallViewHolder(View view, ItemListener listener) {
            super(view, listener);
            BrowserUtils2.applyRippleEffect(getContext(), itemView);
            nameView = itemView.findViewById(R.id.appwall_item_name);
            adView = itemView.findViewById(R.id.appwall_item_ad);
        }

        void bind() {
            ThemeManager themeManager = ThemeManager.getInstance();
            ThemeRefresher.refresh();
            themeManager.applyWithCallback(itemView, null);
            adView.setBackgroundResource(ThemeManager.getInstance().loadNightMode() ? R.drawable.home_page_ad_bg_night : R.drawable.home_page_ad_bg_day);
        }
    }

    public static class WeatherAdViewHolder extends BaseViewHolder {
        private final TextView adView, nameView;
        private final AppCompatImageView imageView;

        public WeatherAdViewHolder(View view, ItemListener listener) {
            super(view, listener);
            BrowserUtils2.applyRippleEffect(getContext(), itemView);
            imageView = itemView.findViewById(R.id.weather_ad_item_image);
            nameView = itemView.findViewById(R.id.weather_ad_item_name);
            adView = itemView.findViewById(R.id.weather_ad_item_ad);
        }

        @SuppressLint("SetTextI18n")
        void bind(List<GiftEntity> ware) {
            ThemeManager themeManager = ThemeManager.getInstance();
            ThemeRefresher.refresh();
            themeManager.applyWithCallback(itemView, null);
            adView.setBackgroundResource(BrowserUtils.getHomePageAdBackground());
            // With no gifts the tile gets only its themed background; the icon and name are set
            // only when at least one entry exists.
            if (ware == null || ware.size() == 0) return;
            FaviconLoader.loadIcon(imageView, ware.get(0).getIconUrl(), ThemeManager.getInstance().loadNightMode() ? R.drawable.ic_web_night : R.drawable.ic_web_day);
            nameView.setText("Weather");
        }
    }

    public static class GamesAdViewHolder extends BaseViewHolder {
        private final TextView adView, nameView;

        public GamesAdViewHolder(View view, ItemListener listener) {
            super(view, listener);
            BrowserUtils2.applyRippleEffect(getContext(), itemView);
            nameView = itemView.findViewById(R.id.games_ad_item_name);
            adView = itemView.findViewById(R.id.games_ad_item_ad);
        }

        void bind() {
            ThemeManager themeManager = ThemeManager.getInstance();
            ThemeRefresher.refresh();
            themeManager.applyWithCallback(itemView, null);
            adView.setBackgroundResource(BrowserUtils.getHomePageAdBackground());
        }
    }

    public static class MoreViewHolder extends BaseViewHolder {
        private final TextView title;

        public MoreViewHolder(View view, ItemListener listener) {
            super(view, listener);
            BrowserUtils2.applyRippleEffect(getContext(), itemView);
            title = itemView.findViewById(R.id.item_title);
            // The text scale comes from a percentage setting, so a stored 120 becomes 1.2.
            setTextScale((float) WebViewManager.getInstance().getCachedSetting() / 100);
        }

        void bind() {
            ThemeManager themeManager = ThemeManager.getInstance();
            ThemeRefresher.refresh();
            themeManager.applyWithCallback(itemView, null);
        }

        public void setTextScale(float cached_setting) {
            // The size is 14sp times the scale, truncated to an int: a scale of 1.2 gives 16.8,
            // which is set as 16sp.
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)((float) 14 * cached_setting));
        }
    }

    public static class PageViewHolder extends BaseViewHolder implements RequestListener<Drawable> {
        private final ImageView icon;
        private final TextView title, simplifiedTitle;
        private HomePageItem item;

        public PageViewHolder(View view, ItemListener listener) {
            super(view, listener);
            BrowserUtils2.applyRippleEffect(getContext(), itemView);
            icon = itemView.findViewById(R.id.item_icon);
            simplifiedTitle = itemView.findViewById(R.id.item_title_simplify);
            title = itemView.findViewById(R.id.item_title);
        }

        void bind(HomePageItem item) {
            // The placeholder letter and tint are cleared first because a recycled holder may
            // still show the previous page's fallback.
            simplifiedTitle.setText("");
            icon.setBackgroundColor(0);
            this.item = item;
            ThemeManager themeManager = ThemeManager.getInstance();
            ThemeRefresher.refresh();
            themeManager.applyWithCallback(itemView, null);
            if(this.item != null) {
                String iconUrl = FaviconLoader.resolveFaviconOrDefault(this.item.getAssertUrl(), this.item.getImageUrl(), this.item.getTouchIconUrl(), this.item.getUrl());
                // Bundled asset icons get no letter placeholder
                if (iconUrl == null || !iconUrl.startsWith("file:///android_asset")) {
                    simplifiedTitle.setText(MimeTypeUtils.capitalizeFirst(this.item.getTitle()));
                    // Example: a title of "News" with a null image URL concatenates to "Newsnull",
                    // which has length 8, and 8 % 5 = 3 picks iconColors[3].
                    icon.setBackgroundColor(iconColors[(this.item.getTitle() + this.item.getImageUrl()).length()%iconColors.length]);
                }
                // The holder is the Glide listener, so the fallback set above is kept or cleared
                // once the load finishes.
                FaviconLoader.loadIconWithListener(icon, iconUrl, this);
                title.setText(this.item.getTitle());
            }
        }

        @Override
        public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
            simplifiedTitle.setText(item != null ? MimeTypeUtils.capitalizeFirst(item.getTitle()) : "");
            icon.setBackgroundColor(iconColors[(item.getTitle() + item.getImageUrl()).length()%iconColors.length]);
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            simplifiedTitle.setText("");
            icon.setBackgroundColor(0);
            return false;
        }
    }

    public static class AddViewHolder extends BaseViewHolder {
        private final AppCompatImageView icon;
        private final TextView title;
        private final Runnable hideRunnable;

        public AddViewHolder(View view, ItemListener listener) {
            super(view, listener);
            // Hides the add tile; toggleVisibility posts this to end a temporary reveal.
            hideRunnable = new Runnable() {
              @Override
              public void run() {
                  itemView.setVisibility(View.INVISIBLE);
              }
            };
            BrowserUtils2.applyRippleEffect(getContext(), itemView);
            icon = itemView.findViewById(R.id.item_icon);
            title = itemView.findViewById(R.id.item_title);
        }

        void bind() {
            ThemeManager themeManager = ThemeManager.getInstance();
            ThemeRefresher.refresh();
            themeManager.applyWithCallback(itemView, null);
            // Only app modes 0 and 2 to 6 get the themed add background, and mode 3 also hides the
            // tile. Any other mode leaves the tile's visibility and background as they were.
            switch (AppModes.getAppMode()) {
                case 3: {
                    itemView.setVisibility(View.INVISIBLE);
                    // falls through: the background is applied as well
                }
                case 0:
                case 2:
                case 4:
                case 5:
                case 6: {
                    icon.setBackgroundResource(ThemeManager.getInstance().loadNightMode() ? R.drawable.home_page_add_night_bg : R.drawable.home_page_add_day_bg);
                    break;
                }
            }
        }
        public void toggleVisibility() {
            // A pending hide is cancelled first, so an earlier timer cannot hide a tile that was
            // just shown again. Showing the tile schedules a hide after 3000 ms, while hiding it
            // is immediate.
            itemView.removeCallbacks(hideRunnable);
            if(itemView.getVisibility() == View.VISIBLE) {
                itemView.setVisibility(View.INVISIBLE);
            } else {
                itemView.setVisibility(View.VISIBLE);
                itemView.postDelayed(hideRunnable, 3000);
            }
        }
    }

    public static class WeatherViewHolder extends BaseViewHolder {
        private final TextView desc, title;
        private final AppCompatImageView icon;

        public WeatherViewHolder(View view, ItemListener listener) {
            super(view, listener);
            BrowserUtils2.applyRippleEffect(getContext(), itemView);
            icon = itemView.findViewById(R.id.item_icon);
            title = itemView.findViewById(R.id.item_title);
            desc = itemView.findViewById(R.id.item_des);
        }

        @SuppressLint("SetTextI18n")
        void bind(String title, String subtitle) {
            ThemeManager themeManager = ThemeManager.getInstance();
            ThemeRefresher.refresh();
            themeManager.applyWithCallback(itemView, null);
            // Both strings are needed for the live view. If either is empty, the icon and generic
            // label are shown and the detail line is blanked.
            if(TextUtils.isEmpty(title) || TextUtils.isEmpty(subtitle)) {
                icon.setVisibility(View.VISIBLE);
                this.title.setText(R.string.home_page_weather);
                this.desc.setText("");
            } else {
                icon.setVisibility(View.GONE);

                this.title.setText(title);
                desc.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                // The subtitle is shown with a degree sign appended, so "21" becomes "21°".
                desc.setText(subtitle + "°");
            }
        }
    }

    protected int getAddLayoutRes() {
        return R.layout.item_home_add;
    }

    protected int getPageLayoutRes() {
        return R.layout.item_home_page;
    }

    /**
     * Exchanges only id, title and url between two item objects. The objects stay in their list
     * slots, and every other field, such as the icon URLs, stays where it was.
     */
    private void swapItems(HomePageItem item, HomePageItem t1) {
        long id = item.getId();
        String title = item.getTitle();
        String url = item.getUrl();

        item.setId(t1.getId());
        item.setTitle(t1.getTitle());
        item.setUrl(t1.getUrl());

        t1.setId(id);
        t1.setTitle(title);
        t1.setUrl(url);
    }

    public HomePageAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindItemViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Dispatches on the holder's own view type. The numbers must match those used in
        // onCreateItemViewHolder, and types outside 0 to 6 are left unbound.
        switch (holder.getItemViewType()) {
            case 4: {
                ((AddViewHolder)holder).bind();
                break;
            }
            case 5: {
                ((WeatherViewHolder)holder).bind(title, subtitle);
                break;
            }
            case 3: {
                ((PageViewHolder)holder).bind(getItem(position));
                break;
            }
            case 0: {
                ((AppWallViewHolder)holder).bind();
                break;
            }
            case 2: {
                ((GamesAdViewHolder)holder).bind();
                break;
            }
            case 1: {
                ((WeatherAdViewHolder)holder).bind(gifts);
                break;
            }
            case 6: {
                ((MoreViewHolder)holder).bind();
                break;
            }
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == 0) {
            return new AppWallViewHolder(inflater.inflate(R.layout.item_home_appwall, parent, false), listener);
        } else if(viewType == 1) {
            return new WeatherAdViewHolder(inflater.inflate(R.layout.item_home_weather_ad, parent, false), listener);
        } else if(viewType == 2) {
            return new GamesAdViewHolder(inflater.inflate(R.layout.item_home_games_ad, parent, false), listener);
        } else if(viewType == 5) {
            return new WeatherViewHolder(inflater.inflate(R.layout.item_home_weather, parent, false), listener);
        } else if (viewType == 4) {
            return new AddViewHolder(inflater.inflate(getAddLayoutRes(), parent, false), listener);
        } else if (viewType == 6) {
            return new MoreViewHolder(inflater.inflate(R.layout.item_home_more, parent, false), listener);
        } else {
            return new PageViewHolder(inflater.inflate(getPageLayoutRes(), parent, false), listener);
        }
    }

    @Override
    public int getItemViewTypeAt(int position) {
        return BrowserUtils2.getHomeItemViewType(this, position, getItem(position));
    }

    public void moveItem(int fromPosition, int toPosition) {
        // The arguments are adapter positions. Subtracting the leading count turns them into
        // indexes into the item list, and total excludes leading and trailing tiles. Moves that
        // stay in place or touch a non-item row are ignored.
        int total = getItemCount() - getLeadingCount() - getTrailingCount();
        int eFrom = fromPosition - getLeadingCount();
        int eTo = toPosition - getLeadingCount();
        if(eFrom == eTo || eFrom < 0 || eFrom >= total || eTo < 0 || eTo >= total) return;
        // Shifts content by adjacent swaps. With one leading row, moving 2 to 4 gives eFrom 1 and
        // eTo 3, which swaps (1,2) and then (2,3). The moved content lands at index 3, and entries
        // 2 and 3 each move up one.
        if(eFrom < eTo) {
            for(int i = eFrom; i < eTo; ++i) {
                swapItems(getItems().get(i), getItems().get(i + 1));
            }
        } else {
            for(int i = eFrom; i > eTo; --i) {
                swapItems(getItems().get(i),getItems().get(i - 1));
            }
        }
        // Notifies with the raw adapter positions, which include the leading offset.
        notifyItemMoved(fromPosition, toPosition);
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }
}
