/*
 * Holds the skin lists, palette and image size as public fields a subclass or caller may replace.
 * Every query asks ThemeManager afresh for the current style name, colour index or context, so
 * nothing here caches the skin in use and answers always follow ThemeManager's latest state.
 */
package config;

import android.content.res.Configuration;

import app.utils.StringUtils;
import theme.ThemeManager;

/**
 * The skin set ThemeManager works with: the built-in skin images, the colour palette that goes with
 * the colour skins, and the questions asked about the skin in use. A skin is named by its full
 * path (pathPrefix + file name, or the path of a custom skin); ThemeManager keeps that name as its
 * style name and the palette entry as its colour index (999 = no palette entry).
 */
public class DownloadConfig {

    /** Colour index of a skin that has no palette entry (image and custom skins). */
    public static final int NO_COLOR = 999;

    /**
     * Joined to the built-in file names to form style names; defaultStyleName below reads it when
     * the object is built.
     */
    public String pathPrefix = "file:///android_asset/skin/wallpaper/";

    /** Image skins listed before the colour skins (the first one is the plain light skin). */
    public String[] leadingImageSkins = {"skin_default.png", "skin_1.png", "skin_2.png"};
    /** Colour skins; entry i goes with colors[i]. */
    public String[] colorSkins = {"color_0.png", "color_1.png", "color_2.png", "color_3.png", "color_4.png", "color_5.png"};
    /** Image skins listed after the custom skins. */
    public String[] trailingImageSkins = {"skin_3.png", "skin_4.png"};
    /** Built-in wallpapers shown on the theme screen. */
    public String[] wallpapers = {"skin_1.png", "skin_2.png", "skin_3.png", "skin_4.png"};
    /** The default skins shown on the theme screen. */
    public String[] defaults = {"skin_default.png"};

    /** Accent colours of the colour skins. */
    public int[] colors = {0xFF4A8FF8, 0xFF26A69A, 0xFFEF5350, 0xFFFF9800, 0xFF7E57C2, 0xFF424242};
    /** Used instead of colors when alternatePalette is set. */
    public boolean alternatePalette = false;
    /**
     * Empty by default; isImageSkin still measures colour indices against colors, not this array.
     */
    public int[] alternateColors = {};
    /** The title bar takes the accent colour of a colour skin. */
    public boolean themedTitle = true;

    public int defaultColorIndex = NO_COLOR;
    /**
     * Field initialisers run in order, so this takes pathPrefix and leadingImageSkins[0] as they
     * stand at construction (pathPrefix followed by skin_default.png); assigning either field
     * later leaves it unchanged.
     */
    public String defaultStyleName = pathPrefix + leadingImageSkins[0];

    /** Size of the skin images in pixels. */
    public int imageWidth = 1080;
    public int imageHeight = 1920;

    /**
     * The plain light skin is in use: dark text and icons on a light background.
     */
    public boolean isLightTheme() {
        // Compares whole style names, so a custom skin stored under another path never counts as
        // light, even if its file name matches.
        return StringUtils.equals(ThemeManager.getInstance().getStyleName(), defaultStyleName);
    }

    /** A dark look (any skin but the plain light one): light text and icons. */
    public boolean isDark() {
        return !isLightTheme();
    }

    /** The title bar uses dark text whatever the skin. */
    public boolean isLightTitle() {
        return false;
    }

    /** A picture (the default one, built-in or custom) is the background, not a palette colour. */
    public boolean isImageSkin() {
        // Example with the six default colours: index 2 is below 6, so it is a colour skin;
        // NO_COLOR (999) is far above 6, so it is an image skin.
        return ThemeManager.getInstance().getColorIndex() >= colors.length;
    }

    /** Columns of the skin grids: more in landscape. */
    public int getSpanCount() {
        // Portrait, square or undefined orientation all give 3; only landscape gives 5.
        return ThemeManager.getInstance().getAppContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3;
    }
}
