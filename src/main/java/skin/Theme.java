/*
 * Holds one skin's kind, accent colour, default wallpaper and dark flag, and builds the popup
 * background from the dark flag. setThemeColor can change the accent after construction, while
 * defaultColor keeps the value given to the constructor, so the two can be compared.
 * getPrimaryColor and getThemeColor read the same field.
 */
package skin;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * A skin of the theme screens: its kind, its colours and its default wallpaper. Type 0 is a
 * built-in theme, 2 an online or custom one and 999 a custom picture.
 */
public class Theme {

    /**
     * Protected, so a subclass can set its own kind after calling this constructor.
     */
    protected int type;
    private int themeColor;
    private int defaultColor;
    private String defaultWallpaper;
    private boolean nightMode;

    public Theme(int type, int themeColor, String defaultWallpaper, boolean nightMode) {
        this.type = type;
        this.themeColor = themeColor;
        // Both colours start equal; afterwards only themeColor changes, through setThemeColor.
        this.defaultColor = themeColor;
        this.defaultWallpaper = defaultWallpaper;
        this.nightMode = nightMode;
    }

    public int getType() {
        return type;
    }

    /** The colour in use; it may differ from the theme's own default colour. */
    public int getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    /** The accent a page of this theme paints with. */
    public int getPrimaryColor() {
        return themeColor;
    }

    public String getDefaultWallpaper() {
        return defaultWallpaper;
    }

    /** Background of popups shown over this theme: a rounded panel, dark for a dark theme. */
    public Drawable getBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(nightMode ? 0xFF242A33 : 0xFFFFFFFF);
        // The radius is 12 dp turned into pixels with the system display density, e.g. 36 px at
        // density 3.0. Each call returns a new drawable, so a caller can change it without
        // touching any other popup.
        drawable.setCornerRadius(12 * Resources.getSystem().getDisplayMetrics().density);
        return drawable;
    }

    /** A dark theme. */
    public boolean isNightMode() {
        return nightMode;
    }

    /**
     * A theme shown for a moment and not kept (the theme screens then treat it as not in use). No
     * theme of this app is one: a theme is in use only once it is applied.
     */
    public boolean isTemporary() {
        return false;
    }
}
