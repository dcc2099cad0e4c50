/*
 * Extends the base Theme with a name, an accent colour and three possible picture sources, and
 * picks from them what the window and the previews show. getWallpaper ranks the sources: a custom
 * image path first, then an online picture through ThemeDownloader, then the built-in asset.
 * equals and hashCode use the same four strings, so a list can still find a theme after copy gives
 * it another type.
 */
package com.android.theme;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import java.util.Objects;

import remote.ThemeDownloader;
import skin.Theme;

/**
 * A theme of the theme screens: a colour theme, a built-in wallpaper theme (wallpaperName, an
 * asset under skin/wallpaper/) or a custom picture (imagePath). Type 0 is built in, 2 custom and
 * 999 a custom picture in use.
 */
public class WebDefaultTheme extends Theme {

    private static final String WALLPAPER_DIR = "file:///android_asset/skin/wallpaper/";

    private final String name;
    private final String wallpaperName;
    private int accentColor;
    private String imagePath;
    private String downloadUrl;

    public WebDefaultTheme(int type, String name, int themeColor, String wallpaperName, boolean nightMode) {
        // A null wallpaperName passes a null wallpaper to the base class, so the theme is a colour
        // theme and isWallpaper returns false.
        super(type, themeColor, wallpaperName == null ? null : WALLPAPER_DIR + wallpaperName, nightMode);
        this.name = name;
        this.wallpaperName = wallpaperName;
        // The accent colour starts as the theme colour and can be changed later on its own.
        this.accentColor = themeColor;
    }

    /** Sets the type and returns this theme. */
    public WebDefaultTheme setType(int type) {
        this.type = type;
        return this;
    }

    /** A copy of this theme with the given type. */
    public WebDefaultTheme copy(int type) {
        // Rebuilt from getDefaultColor. The current theme colour and the fields the constructor
        // does not take are then copied over, so the copy matches this theme in everything but
        // type.
        WebDefaultTheme copy = new WebDefaultTheme(type, name, getDefaultColor(), wallpaperName, isNightMode());
        copy.setThemeColor(getThemeColor());
        copy.accentColor = accentColor;
        copy.imagePath = imagePath;
        copy.downloadUrl = downloadUrl;
        return copy;
    }

    public String getName() {
        return name;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    /** The picture of a custom theme. */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean hasCustomWallpaper() {
        return !TextUtils.isEmpty(imagePath);
    }

    /**
     * The custom picture, else an online theme's picture (the downloaded file, or its URL while it
     * is not downloaded), else the built-in wallpaper.
     */
    public String getWallpaper() {
        if (hasCustomWallpaper()) {
            return imagePath;
        }
        if (!TextUtils.isEmpty(downloadUrl)) {
            // While the picture is not downloaded, the URL is returned so the caller loads it from
            // the network; after that, the local file from ThemeDownloader is used.
            return needsDownload() ? downloadUrl : ThemeDownloader.getFile(downloadUrl).getPath();
        }
        return getDefaultWallpaper();
    }

    /** The picture of an online theme, to download before the theme can be used. */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /** An online theme whose picture is not on the device yet. */
    public boolean needsDownload() {
        // True only when a URL is set and ThemeDownloader does not report it as downloaded, so a
        // theme with no URL never needs a download.
        return !TextUtils.isEmpty(downloadUrl) && ThemeDownloader.getState(downloadUrl) != ThemeDownloader.STATE_DOWNLOADED;
    }

    public boolean isWallpaper() {
        return wallpaperName != null;
    }

    public String getWallpaperName() {
        return wallpaperName;
    }

    public boolean isCustom() {
        // Types 2 and 999 count as custom even without an image path.
        return hasCustomWallpaper() || type == 2 || type == 999;
    }

    /**
     * What the window shows behind this theme: the picture's path for picture themes, else a
     * drawable of the theme colour. The index is kept for themes with several backgrounds.
     */
    public Object getWindowBackground(int index) {
        // Any picture source, custom, built-in or online, wins over the colour; the index is not
        // used here.
        if (hasCustomWallpaper() || isWallpaper() || !TextUtils.isEmpty(downloadUrl)) {
            return getWallpaper();
        }
        return new ColorDrawable(getThemeColor());
    }

    /**
     * The preview of this theme (ThemePreviewAdapter): the picture's path or URL, or for a colour
     * theme a GradientDrawable of its colour (the preview rounds its corners).
     */
    public Object getBackground(int index) {
        Object background = getWindowBackground(index);
        // Only the colour case is replaced; a picture path or URL passes through unchanged.
        if (background instanceof ColorDrawable) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(getThemeColor());
            return drawable;
        }
        return background;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WebDefaultTheme)) {
            return false;
        }
        WebDefaultTheme other = (WebDefaultTheme) o;
        // Type, colours and night mode are left out, so a theme equals its copy of another type.
        return Objects.equals(name, other.name) && Objects.equals(wallpaperName, other.wallpaperName)
                && Objects.equals(imagePath, other.imagePath) && Objects.equals(downloadUrl, other.downloadUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, wallpaperName, imagePath, downloadUrl);
    }
}
