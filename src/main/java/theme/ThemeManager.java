/*
 * Resolves the app's theme colors from the night-mode preference, a DownloadConfig palette and the
 * current ThemePage, and pushes them onto views, toolbars, tab layouts, checkboxes and progress
 * bars. The singleton keeps a color index, a style name and a list of Refreshable objects; the
 * setters persist their value to PreferenceStore and then call refreshAll so each registered
 * object can repaint. Nearly every color getter calls loadNightMode, which rereads the stored
 * flag, so a preference write has to happen before a refresh for the refresh to see it.
 * applyThemeToView walks a view tree and picks a color rule from each view's String tag.
 * loadConfig should run before the index, style name or palette lookups are relied on, because
 * until then getConfig falls back to a fresh DefaultDownloadConfig.
 */
package theme;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.easyweb.browser.R;

import app.utils.ActivityLifecycleMonitor;
import app.utils.DensityUtils;
import app.utils.MainThreadHandler;
import app.utils.ThemeStates;

import com.prisario.browser.util.DrawableUtil;
import config.DefaultDownloadConfig;
import config.DownloadConfig;
import app.preference.PreferenceStore;
import loader.ThemeLoader;
import executor.BackgroundExecutor;
import parser.ColorTagParser;
import manager.AppManager;
import skin.Theme;
import skin.ThemePage;
import skin.ThemeRegistry;

import java.util.ArrayList;
import java.util.List;

public class ThemeManager {
    /**
     * volatile so a thread that sees a non-null reference in the unlocked check of getInstance
     * also sees the fully built object.
     */
    private static volatile ThemeManager instance;
    /**
     * Position in the configured palette (colors or alternateColors); not range-checked here, so
     * the getters compare it against the palette length and fall back when it is out of range.
     */
    private int colorIndex;
    /**
     * Null until loadConfig runs; read through getConfig, which returns a default config in that
     * case.
     */
    private DownloadConfig themeConfig;
    /**
     * Cached flag; loadNightMode overwrites it from preferences on each call, so the stored
     * preference is the real source of truth.
     */
    private boolean nightMode;
    public boolean pending;
    /**
     * Objects repainted by refreshAll; addRefreshable keeps it free of duplicates.
     */
    private final List<Refreshable> refreshables;
    private String styleName;
    private ThemeChangeListener changeListener;
    private boolean initialized;

    private ThemeManager() {
        pending = false;
        initialized = false;
        refreshables = new ArrayList<>();
        // Seeds the night flag from preferences so it is valid before loadConfig runs.
        nightMode = PreferenceStore.getInstance().getBoolean(PreferenceStore.KEY_NIGHT_MODE, false);
    }

    public static ThemeManager getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists, and the second
        // check inside it stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Themes the whole tree with enabled colors; see applyThemeToView.
     */
    public void applyTo(View view) {
        applyThemeToView(view, true);
    }

    public void applyWithEnabled(View view, boolean enabled) {
        applyThemeToView(view, enabled);
    }

    public void applyWithCallback(View view, AutoFillFields callback) {
        applyThemeToView(view, true);
    }

    /**
     * Rereads the stored preference instead of trusting the cached field, so a value written
     * elsewhere is picked up on the next color lookup.
     */
    public boolean loadNightMode() {
        nightMode = PreferenceStore.getInstance().getBoolean(PreferenceStore.KEY_NIGHT_MODE, false);
        return nightMode;
    }

    /**
     * Uses equals via contains, so registering the same object twice leaves one entry and it is
     * refreshed once per refreshAll.
     */
    public void addRefreshable(Refreshable refreshable) {
        if (!refreshables.contains(refreshable)) {
            refreshables.add(refreshable);
        }
    }

    public void removeRefreshable(Refreshable refreshable) {
        refreshables.remove(refreshable);
    }

    /**
     * Colors the title and icons with getToolbarIconColor, which depends on whether the config has
     * a light title or a themed light theme.
     */
    public void applyToToolbar(Toolbar toolbar) {
        applyWithColor(toolbar, getToolbarIconColor());
    }

    public void applyWithColor(Toolbar toolbar, int color) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(color);
            Drawable navIcon = toolbar.getNavigationIcon();
            if (navIcon != null) {
                // SRC_IN keeps the icon's alpha shape and replaces its pixels with the given
                // color; the icon is set back on the toolbar so the tinted drawable is the one
                // shown.
                navIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                toolbar.setNavigationIcon(navIcon);
            }
            Drawable overflowIcon = toolbar.getOverflowIcon();
            if (overflowIcon != null) {
                overflowIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                toolbar.setOverflowIcon(overflowIcon);
            }
        }
    }

    /**
     * Selected tabs use the accent color and unselected tabs the secondary text color.
     */
    public void applyToTabLayout(TabLayout tabLayout) {
        applyTabColors(tabLayout, getAccentColor(), getSecondaryTextColor());
    }

    public void applyTabColors(TabLayout tabLayout, int selectedTextColor, int unselectedTextColor) {
        // ColorStateList returns the color of the first state set that matches, so the selected
        // entry must come before the default one or selected tabs would get the default color.
        int[][] states = new int[][]{ThemeStates.STATE_SELECTED, ThemeStates.STATE_DEFAULT};
        int[] colors = new int[]{selectedTextColor, unselectedTextColor};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        // The indicator always takes the current accent color, whatever text colors were passed
        // in.
        applyTabLayoutColors(tabLayout, getAccentColor(), colorStateList);
    }

    /**
     * The same state list drives both the icon tint and the text colors, so icons and labels of a
     * tab always match.
     */
    public void applyTabLayoutColors(TabLayout tabLayout, int indicatorColor, ColorStateList tabIconTint) {
        if (tabLayout != null) {
            tabLayout.setSelectedTabIndicatorColor(indicatorColor);
            tabLayout.setTabIconTint(tabIconTint);
            tabLayout.setTabTextColors(tabIconTint);
        }
    }

    public void refreshAll() {
        // Iterates over a snapshot so the removals below, and any add or remove done inside
        // refresh(), cannot disturb the loop with a ConcurrentModificationException.
        List<Refreshable> refreshablesCopy = new ArrayList<>(refreshables);
        for (Refreshable refreshable : refreshablesCopy) {
            // Null entries are dropped from the live list rather than called.
            if (refreshable == null) {
                refreshables.remove(null);
            } else {
                // A dialog that is showing but whose decor view has left the window is dropped
                // instead of refreshed.
                if (refreshable instanceof Dialog && isDetached((Dialog) refreshable)) {
                    refreshables.remove(refreshable);
                } else {
                    try {
                        // An IllegalArgumentException from refresh() unregisters that object and
                        // the loop goes on to the rest; other exception types are not caught here
                        // and stop the loop.
                        refreshable.refresh();
                    } catch (IllegalArgumentException e) {
                        refreshables.remove(refreshable);
                    }
                }
            }
        }
        refreshablesCopy.clear();
    }

    /**
     * Returns true only for a showing dialog whose decor view is missing or not attached; a null
     * or hidden dialog counts as not detached and stays registered.
     */
    private static boolean isDetached(Dialog dialog) {
        if (dialog == null) {
            return false;
        }
        if (!dialog.isShowing()) {
            return false;
        }
        Window window = dialog.getWindow();
        View dialogView = (window == null) ? null : window.getDecorView();
        return dialogView == null || !dialogView.isAttachedToWindow();
    }

    /**
     * Sets the registry's current theme on the main thread: directly when already on it, otherwise
     * by posting, in which case the change lands later and is not visible to the caller on return.
     */
    public void dispatchCallback(Theme theme) {
        if (BackgroundExecutor.isMainThread()) {
            ThemeRegistry.getInstance().setCurrentTheme(theme);
        } else {
            MainThreadHandler.getInstance().post(() -> ThemeRegistry.getInstance().setCurrentTheme(theme));
        }
    }

    public void notifyChangeListener(Context ctx, int colorIndex, boolean nightMode) {
        // Reads the field once into a local so a concurrent setChangeListener(null) between the
        // check and the call cannot cause a NullPointerException.
        ThemeChangeListener listener = changeListener;
        if (listener != null) {
            listener.onThemeChanged(ctx, colorIndex, nightMode);
        }
    }

    /**
     * Window background: 0xFF171B21 at night, opaque white by day.
     */
    public int getDefaultBackground() {
        return loadNightMode() ? 0xFF171B21 : 0xFFFFFFFF;
    }

    /**
     * Persists the index and repaints at once; an index beyond the palette is stored as given, and
     * the getters then fall back to primaryColor or 0.
     */
    public void setColorIndex(int index) {
        this.colorIndex = index;
        PreferenceStore.getInstance().putInt(PreferenceStore.KEY_COLOR_INDEX, colorIndex);
        refreshAll();
    }

    /**
     * With refresh false the caller can make several changes and call refreshAll once; the
     * preference is still written first so later lookups see the new flag.
     */
    public void setNightModeAndRefresh(boolean nightMode, boolean refresh) {
        this.nightMode = nightMode;
        AppManager.getInstance().getSettings().nightMode = nightMode;
        PreferenceStore.getInstance().putBoolean(PreferenceStore.KEY_NIGHT_MODE, nightMode);
        if (refresh) refreshAll();
    }

    /**
     * Updates the cache, the app settings and the preference, in that order, before anything
     * repaints, because the color getters reread the preference.
     */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        AppManager.getInstance().getSettings().nightMode = nightMode;
        PreferenceStore.getInstance().putBoolean(PreferenceStore.KEY_NIGHT_MODE, nightMode);

        // When the current page is a ThemeLoader, it is told about the change and refreshAll is
        // not called by this method; otherwise every registered Refreshable repaints.
        if (getCurrentPage() instanceof ThemeLoader) {
            ((ThemeLoader) getCurrentPage()).onNightModeChanged(getAppContext(), nightMode);
        } else {
            refreshAll();
        }
    }

    /**
     * Only stored and persisted; no refresh is triggered.
     */
    public void setStyleName(String styleName) {
        this.styleName = styleName;
        PreferenceStore.getInstance().putString(PreferenceStore.KEY_STYLE_NAME, styleName);
    }

    public void setChangeListener(ThemeChangeListener _changeListener) {
        this.changeListener = _changeListener;
    }

    public int parseColor(String colorString) {
        // Adds the leading "#" Color.parseColor needs, so "ff112233" becomes "#ff112233";
        // Color.parseColor throws IllegalArgumentException for text it cannot parse.
        if (!colorString.startsWith("#")) colorString = "#" + colorString;
        return Color.parseColor(colorString);
    }

    /**
     * Builds a rounded track plus a rounded accent bar; ProgressBar finds the bar by the
     * android.R.id.progress id and sets its level to reveal the filled part.
     */
    public Drawable createProgressDrawable(Context context) {
        int radius = DensityUtils.dp2px(context, 8F);
        // Track color: translucent white at night, translucent black by day.
        int progressColor = loadNightMode() ? 0x1AFFFFFF : 0x29000000;
        int[] progressColors = new int[]{progressColor, progressColor};
        GradientDrawable progressShape = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, progressColors);
        progressShape.setCornerRadius(radius);
        int accentColor = getAccentColor();
        int[] progressiveColors = new int[]{accentColor, accentColor};
        GradientDrawable accentShape = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, progressiveColors);
        accentShape.setCornerRadius(radius);
        // Clips the accent bar horizontally from the start edge; at level 0 nothing shows and at
        // 10000 the full width shows.
        ClipDrawable clipDrawable = new ClipDrawable(accentShape, Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{progressShape, clipDrawable});
        // These ids are the ones ProgressBar looks up; without them the drawable would not be
        // driven by progress changes.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        return layerDrawable;
    }

    //color

    public int getTitleColor() {
        // -1 is 0xFFFFFFFF, opaque white, which is the night value of each text color getter.
        return loadNightMode() ? -1 : 0xFF333333;
    }

    public int getSecondaryTextColor() {
        return loadNightMode() ? -1 : 0xFF666666;
    }

    public int getMinorTextColor() {
        return loadNightMode() ? -1 : 0xFF999999;
    }

    /**
     * Dividers are black or white at alpha 0x0D, so they stay faint on either background.
     */
    public int getDividerColor() {
        return loadNightMode() ? 0x0DFFFFFF : 0x0D000000;
    }

    /**
     * Same two values as getDefaultBackground.
     */
    public int getNavigationTint() {
        return loadNightMode() ? 0xFF171B21 : 0xFFFFFFFF;
    }

    public int getTertiaryTextColor() {
        return loadNightMode() ? -1 : 0xFF999999;
    }

    public int getPrimaryTextColor() {
        return loadNightMode() ? -1 : 0xFF454545;
    }

    public int getDefaultTint() {
        return loadNightMode() ? 0xFFFFFFFF : 0xFFFFFFFF;
    }

    /**
     * Both lookups delegate to ThemeRegistry; getCurrentPage is what lets a page palette override
     * the config colors in getAccentColor.
     */
    public Theme getCurrentTheme() {
        return ThemeRegistry.getInstance().getCurrentTheme();
    }

    public ThemePage getCurrentPage() {
        return ThemeRegistry.getInstance().getCurrentPage();
    }

    /**
     * With no config loaded, a new DefaultDownloadConfig is created on each call, so changes to
     * the returned object do not persist.
     */
    public DownloadConfig getConfig() {
        return themeConfig == null ? new DefaultDownloadConfig() : themeConfig;
    }

    public Context getAppContext() {
        return ActivityLifecycleMonitor.getInstance().getApplication();
    }

    /**
     * Stored preferences win over the config defaults; the config's defaults apply only when no
     * value was saved yet.
     */
    public void loadConfig(DownloadConfig config) {
        this.themeConfig = config;
        // getConfig already returns the new config here because the field was set on the line
        // before.
        this.colorIndex = PreferenceStore.getInstance().getInt(PreferenceStore.KEY_COLOR_INDEX, getConfig().defaultColorIndex);
        this.styleName = PreferenceStore.getInstance().getString(PreferenceStore.KEY_STYLE_NAME, getConfig().defaultStyleName);
    }

    /**
     * Returns 0 (transparent) unless titles are themed and colorIndex is inside the active
     * palette; e.g. five colors and colorIndex 5 give 0, while colorIndex 2 gives the accent
     * color.
     */
    public int getSelectedBackground() {
        if (!getConfig().themedTitle) {
            return 0;
        }
        if (getConfig().alternatePalette) {
            if (colorIndex >= getConfig().alternateColors.length) {
                return 0;
            }
        } else {
            if (colorIndex >= getConfig().colors.length) {
                return 0;
            }
        }
        return getAccentColor();
    }

    /**
     * Night mode always gives 0x0DFFFFFF; by day a themed title with an in-range index gives 0,
     * and any other case gives 0x1A000000, the opposite of the range test in
     * getSelectedBackground.
     */
    public int getPressedColor() {
        if (loadNightMode()) {
            return 0x0DFFFFFF;
        }
        if (getConfig().themedTitle) {
            if (getConfig().alternatePalette) {
                if (colorIndex < getConfig().alternateColors.length) {
                    return 0;
                }
            } else {
                if (colorIndex < getConfig().colors.length) {
                    return 0;
                }
            }
        }
        return 0x1A000000;
    }

    /**
     * Precedence: current page palette, then config colors, then the alternate palette, then
     * primaryColor.
     */
    public int getAccentColor() {
        if (getCurrentPage() != null) {
            return getCurrentPage().getPalette().getPrimaryColor();
        }
        if (getConfig().colors.length != 0) {
            // At night the first configured color is used whatever colorIndex is. Example with
            // colors {A, B, C}: index 1 by day gives B, at night A, and index 3 by day gives
            // primaryColor.
            if (loadNightMode())
                return getConfig().colors[0];
            if (colorIndex >= getConfig().colors.length)
                return primaryColor;
            return getConfig().colors[colorIndex];
        }
        // Reached only when colors is empty; the alternate palette is then used if enabled.
        if (getConfig().alternatePalette) {
            return getAlternateAccent();
        }
        return primaryColor;
    }

    public ThemeChangeListener getChangeListener() {
        return changeListener;
    }

    public String getStyleName() {
        return styleName;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    /**
     * && binds tighter than ||, so this reads (themedTitle && isLightTheme) || isLightTitle;
     * either case uses the title color, anything else uses the default tint.
     */
    public int getToolbarIconColor() {
        if (getConfig().themedTitle && getConfig().isLightTheme() || getConfig().isLightTitle()) {
            return getTitleColor();
        }
        return getDefaultTint();
    }

    /**
     * Same rules as the colors branch of getAccentColor applied to alternateColors: an empty
     * palette or an index past its end gives primaryColor, and night mode takes the first entry.
     */
    public int getAlternateAccent() {
        if (getConfig().alternateColors.length == 0) {
            return primaryColor;
        }
        if (loadNightMode()) {
            return getConfig().alternateColors[0];
        }
        if (colorIndex >= getConfig().alternateColors.length) {
            return primaryColor;
        }
        return getConfig().alternateColors[colorIndex];
    }

    /**
     * Shared, mutable fallback accent used whenever no palette entry applies.
     */
    public static int primaryColor = 0xFF4A8FF8;

    // Applies theme colors according to the view's string tag, then recurses into child views.
    public void applyThemeToView(View view, boolean isEnabled) {
        // Only String tags select a rule; views with other tags or no tag are skipped, but their
        // children are still visited below.
        if (view == null) return;
        Object tag = view.getTag();
        if (tag instanceof String) {
            String tagString = (String) tag;

            // Background and divider tags are checked first, so a tag containing
            // "color_background" never reaches the text or image rules even if it also contains
            // "text".
            if (tagString.contains("color_background") || tagString.contains("color_divider")) {
                int backgroundColor = Color.TRANSPARENT;
                boolean shouldSetBackground = true;
                switch (tagString) {
                    case "color_background_ff242A33":
                        backgroundColor = loadNightMode() ? 0xFF242A33 : -1;
                        break;
                    case "color_background_title":
                        backgroundColor = loadNightMode() ? Color.TRANSPARENT : getSelectedBackground();
                        break;
                    case "color_divider_title":
                        backgroundColor = getPressedColor();
                        break;
                    case "color_divider_normal":
                        backgroundColor = getDividerColor();
                        break;
                    case "color_background_banner":
                        backgroundColor = loadNightMode() ? 0xFF171B21 : 0xFFF9F9FA;
                        break;
                    case "color_background_activity":
                        backgroundColor = getDefaultBackground();
                        break;
                    case "color_background_content":
                        backgroundColor = loadNightMode() ? 0xEE111111 : 0xFFF3F3F3;
                        break;
                    case "color_background_fff1f1f1":
                        backgroundColor = loadNightMode() ? 0xFF171B21 : 0xFFF1F1F1;
                        break;
                    case "color_background_fffafafa":
                        backgroundColor = loadNightMode() ? 0xFF171B21 : 0xFFFAFAFA;
                        break;
                    case "color_background_content_qq":
                        backgroundColor = loadNightMode() ? 0xFF121212 : 0xFFF3F3F3;
                        break;
                    case "color_background_fff6f6f6":
                        backgroundColor = loadNightMode() ? Color.TRANSPARENT : 0xFFF6F6F6;
                        break;
                    default:
                        // Unlisted tags in this branch are read as prefix_kind_day_night. Example:
                        // "color_background_ff112233_ff445566" splits into four parts; by day
                        // parts[2] gives 0xFF112233 and at night parts[3] gives 0xFF445566.
                        String[] parts = tagString.split("_");
                        if (parts.length >= 4) {
                            String colorStr;
                            if (loadNightMode()) {
                                colorStr = parts[3];
                            } else {
                                colorStr = parts[2];
                            }
                            // parseColor throws IllegalArgumentException when the chosen part is
                            // not a valid color.
                            backgroundColor = parseColor(colorStr);
                            shouldSetBackground = true;
                        } else {
                            // Tags with fewer than four parts, such as "color_background_foo",
                            // leave the background unchanged.
                            shouldSetBackground = false;
                        }
                        break;
                }
                if (shouldSetBackground) {
                    view.setBackgroundColor(backgroundColor);
                }
            } else {
                if (tagString.startsWith("background" + "_")) {
                    // A result of 0 leaves the background untouched; any other color is applied
                    // below.
                    int color = ColorTagParser.parseColor(tagString, "background", loadNightMode(), getDefaultBackground());
                    if (color != 0) {
                        Drawable bg = view.getBackground();
                        // A plain ColorDrawable is recolored in place; another drawable keeps its
                        // shape and is tinted with SRC_IN; a view with no background gets a solid
                        // color.
                        if (bg instanceof ColorDrawable) {
                            ((ColorDrawable) bg).setColor(color);
                        } else {
                            if (bg != null) {
                                bg.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                            } else {
                                view.setBackgroundColor(color);
                            }
                        }
                    }

                } else {
                    // Matches any tag containing "text" or "image", including "color_image_*" and
                    // "color_home_text_image_*".
                    if (tagString.contains("text") || tagString.contains("image")) {
                        int color = Color.TRANSPARENT;
                        boolean shouldSetColor = true;
                        switch (tagString) {
                            case "color_text_major":
                                color = getTitleColor();
                                break;
                            case "color_text_image_title":
                                color = getToolbarIconColor();
                                break;
                            case "color_text_minor":
                                color = getTertiaryTextColor();
                                break;
                            case "color_text_image_4d000000":
                                color = loadNightMode() ? Color.WHITE : 0x4D000000;
                                break;
                            case "color_text_image_theme":
                                color = getAccentColor();
                                break;
                            case "color_text_image_ffffffff":
                                loadNightMode();
                                color = Color.WHITE;
                                break;
                            case "color_text_image_ffffffff_ff171b21":
                                color = loadNightMode() ? 0xFF171B21 : Color.WHITE;
                                break;
                            case "color_text_image_ff1f1f1f":
                                color = loadNightMode() ? Color.WHITE : 0xFF1F1F1F;
                                break;
                            case "color_text_image_ff272727":
                                color = loadNightMode() ? Color.WHITE : 0xFF272727;
                                break;
                            case "color_text_image_ff333333":
                                color = loadNightMode() ? Color.WHITE : 0xFF333333;
                                break;
                            case "color_text_image_ff4c4c4c":
                                color = loadNightMode() ? Color.WHITE : 0xFF4C4C4C;
                                break;
                            case "color_text_image_ff666666":
                                color = loadNightMode() ? Color.WHITE : 0xFF666666;
                                break;
                            case "color_text_image_ff707070":
                                color = loadNightMode() ? Color.WHITE : 0xFF707070;
                                break;
                            case "color_text_image_ff717171":
                                color = loadNightMode() ? Color.WHITE : 0xFF717171;
                                break;
                            case "color_text_image_ff777777":
                                color = loadNightMode() ? Color.WHITE : 0xFF777777;
                                break;
                            case "color_text_image_a6000000":
                                color = loadNightMode() ? Color.WHITE : 0xA6000000;
                                break;
                            case "color_text_image_ff888888":
                                color = loadNightMode() ? Color.WHITE : Color.GRAY;
                                break;
                            case "color_home_text_image_ff333333":
                                // The home tags keep their day color only for a light config theme
                                // outside night mode; every other combination gives white.
                                if (getConfig().isLightTheme() && !loadNightMode()) {
                                    color = 0xFF333333;
                                } else {
                                    color = Color.WHITE;
                                }
                                break;
                            case "color_home_text_image_ff000000":
                                if (getConfig().isLightTheme() && !loadNightMode()) {
                                    color = Color.BLACK;
                                } else {
                                    color = Color.WHITE;
                                }
                                break;
                            case "color_home_text_image_ffb2b2b2":
                                if (getConfig().isLightTheme() && !loadNightMode()) {
                                    color = 0xFFB2B2B2;
                                } else {
                                    color = Color.WHITE;
                                }
                                break;
                            case "color_home_text_image_ff555555":
                                if (getConfig().isLightTheme() && !loadNightMode()) {
                                    color = 0xFF555555;
                                } else {
                                    color = Color.WHITE;
                                }
                                break;
                            case "color_home_text_image_ff999999":
                                if (getConfig().isLightTheme() && !loadNightMode()) {
                                    color = 0xFF999999;
                                } else {
                                    color = Color.WHITE;
                                }
                                break;
                            case "color_home_text_image_ff333333_2":
                                // The only home tag whose value depends on night mode in both the
                                // light and the non-light case.
                                if (getConfig().isLightTheme()) {
                                    color = loadNightMode() ? Color.WHITE : 0xFF333333;
                                } else {
                                    color = loadNightMode() ? 0x66FFFFFF : Color.WHITE;
                                }
                                break;
                            case "color_text_image_ffb2b2b2":
                                color = loadNightMode() ? Color.WHITE : 0xFFB2B2B2;
                                break;
                            case "color_text_image_ffbababa":
                                color = loadNightMode() ? Color.WHITE : 0xFFBABABA;
                                break;
                            case "color_text_image_ffc0c2c5":
                                color = loadNightMode() ? Color.WHITE : 0xFFC0C2C5;
                                break;
                            case "color_text_image_ffc1c1c1":
                                color = loadNightMode() ? Color.WHITE : 0xFFC1C1C1;
                                break;
                            case "color_text_image_ffcccccc":
                                color = loadNightMode() ? Color.WHITE : Color.LTGRAY;
                                break;
                            case "color_image_ad":
                                color = loadNightMode() ? 0x99FFFFFF : 0x99000000;
                                break;
                            case "color_image_major":
                                color = loadNightMode() ? Color.WHITE : 0xFF454545;
                                break;
                            case "color_image_minor":
                                color = loadNightMode() ? Color.WHITE : 0xFF999999;
                                break;
                            default:
                                // Unlisted color_text_image tags are read by ColorTagParser with
                                // white passed as the last argument; a result of 0 means the view
                                // is left as is.
                                if (tagString.startsWith("color_text_image")) {
                                    color = ColorTagParser.parseColor(tagString, "color_text_image", loadNightMode(), Color.WHITE);
                                    shouldSetColor = color != 0;
                                } else {
                                    shouldSetColor = false;
                                }
                                break;
                        }
                        if (shouldSetColor) {
                            // Disabled views keep the RGB and only the top bit of the alpha byte:
                            // 0xFF333333 becomes 0x80333333, and an alpha below 0x80, such as
                            // 0x4D, masks to 0.
                            int withAlpha = isEnabled ? color : (color & 0x80FFFFFF);
                            if (view instanceof TextView) {
                                // EditText gets a fixed hint color and the unmasked text color,
                                // and its enabled state is not changed; other TextViews and
                                // ImageViews get the masked color and the enabled flag.
                                if (view instanceof EditText) {
                                    ((EditText) view).setHintTextColor(loadNightMode() ? 0x80FFFFFF : 0xFFB2B2B2);
                                    ((EditText) view).setTextColor(color);
                                } else {
                                    ((TextView) view).setTextColor(withAlpha);
                                    view.setEnabled(isEnabled);
                                }
                            } else if (view instanceof ImageView) {
                                ((ImageView) view).setColorFilter(withAlpha, PorterDuff.Mode.SRC_IN);
                                view.setEnabled(isEnabled);
                            } else {
                                // Views that are neither text nor image get the color as their
                                // background, with no disabled masking.
                                view.setBackgroundColor(color);
                            }
                        }
                    } else {
                        // The parsed alpha byte becomes a 0 to 1 opacity: 0xFF gives 1.0 and 0x80
                        // about 0.5.
                        if (tagString.startsWith("alpha" + "_")) {
                            int alphaColor = ColorTagParser.parseAlpha(tagString, "alpha", loadNightMode(), 0xFF);
                            view.setAlpha((float) alphaColor / 255F);
                        } else if ("color_progress_normal".equals(tagString)) {
                            // Only a ProgressBar gets the themed progress drawable; any other view
                            // with this tag is left alone.
                            if (view instanceof ProgressBar) {
                                ((ProgressBar) view).setProgressDrawable(createProgressDrawable(view.getContext()));
                            }
                        } else if ("color_view_alpha".equals(tagString)) {
                            // Night mode dims these views to 0.72 opacity, or 0.36 for the deep
                            // variant; by day they are fully opaque.
                            view.setAlpha(loadNightMode() ? 0.72F : 1F);
                        } else if ("color_view_alpha_deep".equals(view.getTag())) {
                            view.setAlpha(loadNightMode() ? 0.36F : 1F);
                        } else if ("color_check_box".equals(view.getTag())) {
                            // The button tint is built from two colors, white or 0xFFCCCCCC
                            // depending on night mode, and the accent color.
                            if (view instanceof AppCompatCheckBox) {
                                ((AppCompatCheckBox) view).setButtonTintList(ThemeStates.createCheckedColorStateList(loadNightMode() ? 0xFFFFFFFF : 0xFFcccccc, getAccentColor()));
                            }
                        } else if ("shape_check_box".equals(view.getTag())) {
                            if (view instanceof CheckBox) {
                                Drawable checkedDrawable = DrawableUtil.getDrawable(view.getContext(), R.drawable.reserve_ic_check_box_checked);
                                Drawable uncheckedDrawable = DrawableUtil.getDrawable(view.getContext(), R.drawable.reserve_ic_check_box_un_check);
                                // If either drawable cannot be loaded the checkbox keeps its
                                // current button.
                                if (checkedDrawable != null && uncheckedDrawable != null) {
                                    checkedDrawable.setTint(getAccentColor());
                                    uncheckedDrawable.setTint(loadNightMode() ? 0xFFFFFFFF : 0xFFcccccc);

                                    // StateListDrawable uses the first matching entry, so the
                                    // checked state must be added before the catch-all.
                                    StateListDrawable checkBoxDrawable = new StateListDrawable();
                                    checkBoxDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
                                    // A state set of {0} matches any state, so it works as the
                                    // fallback for unchecked boxes.
                                    checkBoxDrawable.addState(new int[]{0}, uncheckedDrawable);

                                    ((CheckBox) view).setButtonDrawable(checkBoxDrawable);
                                    // Clears any background the checkbox had so only the new
                                    // button drawable is drawn.
                                    view.setBackground(null);
                                }
                            }
                        }
                    }
                }
            }

        }
        // Recursion carries the same enabled flag to every descendant.
        if (view instanceof ViewGroup) {
            // RecyclerView and AdapterView children are not visited; their rows come from adapters
            // and have to be themed where they are bound.
            if (!(view instanceof RecyclerView) && !(view instanceof AdapterView)) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View childView = viewGroup.getChildAt(i);
                    applyThemeToView(childView, isEnabled);
                }
            }
        }
    }

    /**
     * Implemented by objects that must repaint when the color index or night mode changes; an
     * IllegalArgumentException from refresh() unregisters the object.
     */
    public interface Refreshable {
        void refresh();
    }

    /**
     * Receives the context, color index and night flag passed to notifyChangeListener; at most one
     * listener is held at a time.
     */
    public interface ThemeChangeListener {
        void onThemeChanged(Context context, int colorIndex, boolean nightMode);
    }
}
