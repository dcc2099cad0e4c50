/*
 * Declares the page the theme screens talk to. An activity calls loadThemes and gets the groups
 * back through Callback, then reads or edits custom themes and their dark-icon settings, and calls
 * unregister when it leaves. Because the page closes only once no activity uses it, every
 * loadThemes needs a matching unregister. Night mode changes and applied themes reach the page
 * through their own calls.
 */
package loader;

import android.app.Activity;
import android.content.Context;

import com.android.theme.WebDefaultTheme;

import java.util.List;

import group.ThemeGroup;
import result.ApiResult;
import skin.ThemePage;

/**
 * A theme page that loads the themes it shows and answers night mode changes itself. While the
 * online theme screens are open it is the current page of ThemeRegistry (see AppThemeLoader).
 */
public interface ThemeLoader extends ThemePage {

    /** Told the result of {@link #loadThemes}. */
    interface Callback {
        /**
         * Carries the outcome of one load; read the groups from the result, since getThemeGroups
         * stays empty until a load has finished.
         */
        void onResult(ApiResult result);
    }

    /** Called instead of ThemeManager.refreshAll while this page is open. */
    void onNightModeChanged(Context context, boolean nightMode);

    /**
     * Loads the theme groups for the activity (which becomes a user of this page until
     * {@link #unregister}); the callback gets, on the main thread, code 1 and the list of
     * ThemeGroup. With forceOnline the online list is fetched again.
     */
    void loadThemes(Activity activity, boolean forceOnline, Callback callback);

    /** The activity no longer uses this page; once none does, the page closes. */
    void unregister(Activity activity);

    /** The groups of the last load (empty before one). */
    List<ThemeGroup> getThemeGroups();

    /** The user's custom themes, newest first, read from the database. */
    List<WebDefaultTheme> getCustomThemes();

    /** Stores the custom themes, in this order, as the custom skins of the database. */
    void saveCustomThemes(List<WebDefaultTheme> themes);

    /** A new custom theme with no picture yet. */
    WebDefaultTheme createCustomTheme();

    /** Takes a custom theme out of the loaded groups. */
    void removeTheme(WebDefaultTheme theme);

    /** The theme used when the one in use goes away: the plain light skin. */
    WebDefaultTheme getDefaultTheme();

    /** Whether the theme's picture is light, so that it takes dark icons. */
    boolean isLightTheme(WebDefaultTheme theme);

    /**
     * The stored dark-icon choice for the theme; setDarkIcons changes it.
     */
    boolean isDarkIconsEnabled(WebDefaultTheme theme);

    /**
     * Records the dark-icon choice that isDarkIconsEnabled later reports for the same theme.
     */
    void setDarkIcons(WebDefaultTheme theme, boolean enabled);

    /** The theme was applied (ThemeRegistry.setCurrentTheme): it becomes the browser's skin. */
    void onThemeApplied(WebDefaultTheme theme);
}
