/*
 * Shows one browser tab as a shortcut card in a RecyclerView, with its thumbnail, title, URL or
 * home label, an optional wallpaper, and colours chosen by selection, night mode, the style passed
 * in and a mode flag. The home and new-tab labels are static and shared by every holder.
 * updateStrings reloads them only when the locale's language or country changes, and the
 * constructor fills them if they are still null. Taps on the card and on the remove button both
 * reach the same listener, so the listener tells them apart by the view it receives.
 */
package browser.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.theme.WebDefaultTheme;
import com.prisario.browser.view.RoundImageView;
import com.prisario.browser.view.roundcorners.RoundFrameLayout;

import org.easyweb.browser.R;

import listener.RecyclerItemListener;
import image.ImageLoader;
import skin.Theme;
import skin.ThemeRegistry;
import tab.BrowserTab;
import theme.ThemeManager;
import thumbnail.ThumbnailCache;
import app.browser2.AppModes;

public class HomeShortcutHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final androidx.appcompat.widget.AppCompatImageView touchIcon;
    private final androidx.appcompat.widget.AppCompatImageView icon;
    private final androidx.appcompat.widget.AppCompatImageView wallpaperIcon;
    private final ImageView removeButton;
    private final TextView articleTitle;
    private final TextView urlTitle;
    private final RoundFrameLayout frame;
    private final RecyclerItemListener clickListener;
    private final int style;
    /**
     * Read once when the class initialises, so every holder in the process takes the same branch
     * in applyWallpaper and bind.
     */
    private static final boolean newStyle = AppModes.isModeSeven();
    /**
     * Captured at construction, while bind reads the accent colour fresh each time, so in the old
     * style the selected background and stroke can differ if the accent changes after the holder
     * is created.
     */
    private final int themeColor;

    private static String HOME_TITLE;

    private static String NEW_TAB_TITLE;
    /**
     * Locale of the last label load; null at start so the first updateStrings call always loads.
     */
    private static String sLastLanguage = null;
    private static String sLastCountry = null;

    @SuppressWarnings("deprecation")
    private static java.util.Locale resolveLocale(android.content.res.Configuration config) {
        // getLocales exists from API 24; take the first preferred locale, else fall back to the
        // older single-locale field.
        if (android.os.Build.VERSION.SDK_INT >= 24) return config.getLocales().get(0);
        return config.locale;
    }

    public static void updateStrings(Context context) {
        if (context == null) return;
        java.util.Locale locale = resolveLocale(context.getResources().getConfiguration());
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        // Example: if the constructor filled HOME_TITLE first, sLastLanguage is still null, so
        // lang.equals(null) is false and the labels reload once while recording the locale; after
        // that, the same "en"/"US" returns early.
        boolean unchanged = HOME_TITLE != null && lang.equals(sLastLanguage) && country.equals(sLastCountry);
        if (unchanged) return;
        sLastLanguage = lang;
        sLastCountry = country;
        HOME_TITLE = context.getString(R.string.home_page);
        NEW_TAB_TITLE = context.getString(R.string.new_tab);
    }

    public static String getHomeTitle() {
        return HOME_TITLE;
    }

    public static String getNewTabTitle() {
        return NEW_TAB_TITLE;
    }

    public HomeShortcutHolder(View view, RecyclerItemListener clickListener, int style) {
        super(view);
        this.style = style;
        this.themeColor = ThemeManager.getInstance().getAccentColor();
        frame = (RoundFrameLayout) view;
        touchIcon = view.findViewById(R.id.item_touch_icon);
        icon = view.findViewById(R.id.item_icon);
        wallpaperIcon = view.findViewById(R.id.item_icon_wallpaper);
        removeButton = view.findViewById(R.id.item_remove);
        articleTitle = view.findViewById(R.id.item_title);
        urlTitle = view.findViewById(R.id.item_url);
        this.clickListener = clickListener;

        // Fallback so bind never sets null labels before updateStrings runs; it records no locale,
        // so the next updateStrings still reloads.
        if (HOME_TITLE == null) {
            HOME_TITLE = view.getContext().getString(R.string.home_page);
            NEW_TAB_TITLE = view.getContext().getString(R.string.new_tab);
        }

        view.setOnClickListener(this);
        removeButton.setOnClickListener(this);
    }

    private void applyWallpaper(BrowserTab tab, boolean homePage) {
        if (!newStyle) {
            return;
        }

        // Non-home tabs clear the image so a recycled view does not keep a previous tab's
        // wallpaper.
        if (!homePage) {
            wallpaperIcon.setImageBitmap(null);
            return;
        }

        Theme currentTheme = ThemeRegistry.getInstance().getCurrentTheme();
        // Only web themes provide a wallpaper
        if (currentTheme instanceof WebDefaultTheme) {
            WebDefaultTheme customTheme = (WebDefaultTheme) currentTheme;
            // Type 0 prefers a custom wallpaper and otherwise uses the default; any other type
            // loads getWallpaper directly; non-web themes leave the image as it was.
            if (currentTheme.getType() == 0) {
                if (customTheme.hasCustomWallpaper()) {
                    ImageLoader.load(wallpaperIcon, customTheme.getWallpaper());
                    return;
                }
                ImageLoader.load(wallpaperIcon, ThemeRegistry.getInstance().getCurrentTheme().getDefaultWallpaper());
                return;
            }
            ImageLoader.load(wallpaperIcon, customTheme.getWallpaper());
        }
    }

    public void bind(BrowserTab browserTab, boolean select) {
        boolean isHp = browserTab.isHomePage();
        applyWallpaper(browserTab, isHp);

        // A missing or recycled bitmap clears the icon; setting a recycled bitmap would fail at
        // draw time, and clearing stops the previous tab's thumbnail from showing.
        Bitmap bitmap = ThumbnailCache.getInstance().getCachedThumbnail(null, browserTab);
        if (bitmap != null && !bitmap.isRecycled()) {
            icon.setImageBitmap(bitmap);
        } else {
            icon.setImageBitmap(null);
        }
        String title = browserTab.getTitle();
        // A null or empty title shows the new-tab label, and a home tab shows the home label
        // instead of its URL.
        articleTitle.setText(TextUtils.isEmpty(title) ? NEW_TAB_TITLE : title);
        urlTitle.setText(isHp ? HOME_TITLE : browserTab.getUrl());

        int color;
        if (select) {
            color = ThemeManager.getInstance().getAccentColor();
            int textColor;
            if (newStyle) {
                textColor = ThemeManager.getInstance().loadNightMode() ? Color.WHITE : Color.BLACK;
                // New style gives the same text and background colours as the unselected case;
                // only the accent stroke set below marks the selection.
                frame.setBackgroundColor(ThemeManager.getInstance().loadNightMode() ? 0x33F2F2F2 : 0xFFF2F2F2);
                frame.setStrokeWidth(2.0f);
                icon.setBackgroundColor(0);
            } else {
                // Old style: style 0 gives accent text on the default background; other styles
                // give white text on themeColor, and style 2 also drops the stroke and gives the
                // icon the default background.
                textColor = style == 0 ? color : Color.WHITE;
                frame.setBackgroundColor(style == 0 ? ThemeManager.getInstance().getDefaultBackground() : themeColor);
                icon.setBackgroundColor(style == 2 ? ThemeManager.getInstance().getDefaultBackground() : 0);
                frame.setStrokeWidth(style == 2 ? 0 : 2);
            }
            frame.setStrokeColor(color);
            articleTitle.setTextColor(textColor);
            urlTitle.setTextColor(textColor);
            // A round icon gets the accent border; otherwise the remove button is tinted. Each
            // bind does exactly one of the two.
            if (icon instanceof RoundImageView) {
                ((RoundImageView) icon).setBorderColor(color);
            } else {
                removeButton.setColorFilter(textColor);
            }
            if (touchIcon != null) {
                touchIcon.setColorFilter(textColor);
            }
        } else {
            // This one colour serves as the stroke and, in new style or style 2, as the card
            // background as well.
            color = ThemeManager.getInstance().loadNightMode() ? 0x33F2F2F2 : 0xFFF2F2F2;
            int textColor;
            if (newStyle) {
                textColor = ThemeManager.getInstance().loadNightMode() ? Color.WHITE : Color.BLACK;
                frame.setBackgroundColor(color);
                frame.setStrokeWidth(2.0f);
                articleTitle.setTextColor(textColor);
                icon.setBackgroundColor(0);
            } else {
                // Grey text: style 0 uses one shade and every other style another; it also colours
                // the URL below.
                textColor = style == 0 ? 0xFFA3A3A3 : 0xFF999999;
                articleTitle.setTextColor(textColor);
                if (style == 2) {
                    frame.setBackgroundColor(color);
                    frame.setStrokeWidth(0);
                    icon.setBackgroundColor(ThemeManager.getInstance().getDefaultBackground());
                } else {
                    frame.setBackgroundColor(ThemeManager.getInstance().getDefaultBackground());
                    frame.setStrokeWidth(2);
                    icon.setBackgroundColor(0);
                }
            }
            frame.setStrokeColor(color);
            urlTitle.setTextColor(textColor);
            if (icon instanceof RoundImageView) {
                ((RoundImageView) icon).setBorderColor(color);
            } else {
                removeButton.setColorFilter(textColor);
            }
            if (touchIcon != null) {
                touchIcon.setColorFilter(textColor);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // getAdapterPosition returns NO_POSITION (-1) when the holder has no current position,
            // and that value is passed on unchanged.
            clickListener.onItemClick(this, v, getAdapterPosition());
        }
    }
}
