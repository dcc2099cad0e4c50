/*
 * Keeps one shared loader that builds the theme list on a background thread and caches it.
 * loadThemes registers the calling activity and makes this the current page. It then builds the
 * colour, custom and online groups off the main thread and hands them to the callback on the main
 * thread. unregister drops the activity and gives up the page when none is left. findThemeInUse
 * and onThemeApplied both go through getStyleName and colorIndex, so a theme and a skin map to
 * each other the same way in both directions.
 */
package loader;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.theme.WebDefaultTheme;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.browser.BrowserDatabase;
import app.preference.PreferenceStore;
import app.utils.MainThreadHandler;
import app.utils.StreamUtils;
import app.utils.StringUtils;
import config.DownloadConfig;
import executor.BackgroundExecutor;
import group.ThemeGroup;
import result.ApiResult;
import skin.Theme;
import skin.ThemeRegistry;
import theme.ThemeManager;

/**
 * The app's theme loader: the theme page of the online theme screens (OnlineThemeActivity and the
 * screens it opens). {@link #attach()} makes it the current page of ThemeRegistry; it stays so
 * until the last activity that loaded themes unregisters.
 * <p>
 * Its groups: the colour group (id 0: the plain light skin, the palette colours of the
 * DownloadConfig and its default wallpapers), the custom group (id 1: the custom skins of
 * browser.db {@code custom_skin}) and the online groups read from the address in
 * {@link PreferenceStore#KEY_THEME_SERVER_URL}: a JSON array of groups
 * {@code {"id": int, "type": name, "themes": [{"name", "color": "#RRGGBB", "url": picture}]}}.
 * Without an address, or when the request fails, there are no online groups.
 * <p>
 * Applying a theme makes it the browser's skin: its style name and colour index go to ThemeManager
 * as the theme screen (ThemeActivity) stores them.
 */
public final class AppThemeLoader implements ThemeLoader {

    public static final int GROUP_COLOR = 0;
    public static final int GROUP_CUSTOM = 1;
    /** Ids of online groups start here (the server's id is added). */
    public static final int GROUP_ONLINE = 100;

    private static final String NAME_DEFAULT = "skin_default";
    /**
     * Palette themes are named this prefix plus their index, such as color_2; colorIndex parses
     * the number back.
     */
    private static final String NAME_COLOR = "color_";
    private static final String NAME_CUSTOM = "custom";

    private static volatile AppThemeLoader instance;

    /**
     * Activities that have loaded themes and not yet unregistered. It is guarded by locking the
     * set itself and decides when the page is given up.
     */
    private final Set<Activity> users = new HashSet<>();
    /**
     * Replaced as a whole by each finished load. It is empty until the first load ends, and
     * readers see the previous list while a load runs.
     */
    private volatile List<ThemeGroup> themeGroups = new ArrayList<>();

    private AppThemeLoader() {
    }

    public static AppThemeLoader getInstance() {
        // Double-checked locking: the volatile field makes the second check see a fully built
        // loader, and the lock keeps two threads from building two.
        if (instance == null) {
            synchronized (AppThemeLoader.class) {
                if (instance == null) {
                    instance = new AppThemeLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Makes this loader the current theme page; when no theme is current yet, the theme matching
     * the skin in use (or the default theme) becomes current.
     */
    public void attach() {
        // The theme is made current before this is the page, so it is not applied again.
        if (ThemeRegistry.getInstance().getCurrentPage() != this
                && !(ThemeRegistry.getInstance().getCurrentTheme() instanceof WebDefaultTheme)) {
            ThemeRegistry.getInstance().setCurrentTheme(findThemeInUse());
        }
        ThemeRegistry.getInstance().setCurrentPage(this);
    }

    private WebDefaultTheme findThemeInUse() {
        String styleName = ThemeManager.getInstance().getStyleName();
        // Only built-in and custom themes are candidates, so a skin from an online theme falls
        // back to the default theme.
        List<WebDefaultTheme> themes = createBuiltInThemes();
        themes.addAll(getCustomThemes());
        for (WebDefaultTheme theme : themes) {
            if (StringUtils.equals(styleName, getStyleName(theme))) {
                return theme;
            }
        }
        return getDefaultTheme();
    }

    /**
     * Read on every call, so each theme takes the night mode in effect when it is built.
     */
    private static boolean night() {
        return ThemeManager.getInstance().loadNightMode();
    }

    private static DownloadConfig config() {
        return ThemeManager.getInstance().getConfig();
    }

    /** The plain light skin, the palette colours and the default wallpapers. */
    private List<WebDefaultTheme> createBuiltInThemes() {
        DownloadConfig config = config();
        List<WebDefaultTheme> themes = new ArrayList<>();
        themes.add(getDefaultTheme());
        // One theme per palette colour, named by its index: three colours add color_0, color_1 and
        // color_2.
        for (int i = 0; i < config.colors.length; i++) {
            themes.add(new WebDefaultTheme(0, NAME_COLOR + i, config.colors[i], null, night()));
        }
        for (String wallpaper : config.wallpapers) {
            // Wallpaper themes use the primary colour and the wallpaper string as both name and
            // picture.
            themes.add(new WebDefaultTheme(0, wallpaper, ThemeManager.primaryColor, wallpaper, night()));
        }
        return themes;
    }

    @Override
    public Theme getPalette() {
        Theme theme = ThemeRegistry.getInstance().getCurrentTheme();
        return theme != null ? theme : getDefaultTheme();
    }

    @Override
    public void onNightModeChanged(Context context, boolean nightMode) {
        ThemeManager.getInstance().refreshAll();
    }

    @Override
    public void loadThemes(Activity activity, boolean forceOnline, Callback callback) {
        synchronized (users) {
            // Recorded before the load starts, so unregister gives up the page only after every
            // loading activity has gone.
            users.add(activity);
        }
        ThemeRegistry.getInstance().setCurrentPage(this);
        BackgroundExecutor.execute(() -> {
            List<ThemeGroup> groups = new ArrayList<>();
            // Rebuilt on every load, so palette, wallpaper and custom-skin changes since the last
            // load show up.
            groups.add(new ThemeGroup(GROUP_COLOR, ThemeGroup.TYPE_COLOR, createBuiltInThemes()));
            groups.add(new ThemeGroup(GROUP_CUSTOM, ThemeGroup.TYPE_CUSTOM, getCustomThemes()));
            // The network request runs on this background thread, so the callback may wait up to
            // the connect plus read timeouts.
            groups.addAll(loadOnlineGroups());
            // Published before the callback is posted, so getThemeGroups already returns the new
            // list when the callback runs.
            themeGroups = groups;
            // The callback always gets a success result; a failed online request shows only as
            // missing online groups.
            MainThreadHandler.getInstance().post(() -> callback.onResult(new ApiResult(ApiResult.CODE_SUCCESS, groups)));
        });
    }

    /** The online groups, or none when no address is set or the request fails. */
    private List<ThemeGroup> loadOnlineGroups() {
        List<ThemeGroup> groups = new ArrayList<>();
        // Read on each load, so a changed address takes effect at the next load.
        String address = PreferenceStore.getInstance().getString(PreferenceStore.KEY_THEME_SERVER_URL, "");
        if (TextUtils.isEmpty(address)) {
            return groups;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            // Any status other than 200 gives no online groups.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return groups;
            }
            // The whole body is read as one JSON array; a body that is not one throws and ends in
            // the catch.
            JSONArray array = new JSONArray(StreamUtils.read(connection.getInputStream()));
            for (int i = 0; i < array.length(); i++) {
                JSONObject group = array.getJSONObject(i);
                JSONArray items = group.getJSONArray("themes");
                List<WebDefaultTheme> themes = new ArrayList<>();
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    // A theme without name or url throws, and the catch then drops every group,
                    // not just this one. A missing colour takes the default string.
                    WebDefaultTheme theme = new WebDefaultTheme(2, item.getString("name"),
                            ThemeManager.getInstance().parseColor(item.optString("color", "#FF4A8FF8")), null, night());
                    theme.setDownloadUrl(item.getString("url"));
                    themes.add(theme);
                }
                // Online ids are offset, so server id 3 becomes group 103; a missing type becomes
                // online.
                groups.add(new ThemeGroup(GROUP_ONLINE + group.getInt("id"), group.optString("type", "online"), themes));
            }
        } catch (Exception e) {
            // A failed request or a bad answer: no online themes.
            groups.clear();
        } finally {
            if (connection != null) {
                // Runs on every path, including the early return for a bad status.
                connection.disconnect();
            }
        }
        return groups;
    }

    @Override
    public void unregister(Activity activity) {
        boolean none;
        synchronized (users) {
            users.remove(activity);
            none = users.isEmpty();
        }
        // Only a loader that is still the current page clears it, so a page set by another loader
        // in the meantime is left alone.
        if (none && ThemeRegistry.getInstance().getCurrentPage() == this) {
            ThemeRegistry.getInstance().setCurrentPage(null);
        }
    }

    @Override
    public List<ThemeGroup> getThemeGroups() {
        // The live cached list, not a copy; removeTheme changes the custom group inside it.
        return themeGroups;
    }

    @Override
    public List<WebDefaultTheme> getCustomThemes() {
        List<WebDefaultTheme> themes = new ArrayList<>();
        // Read from the database on the calling thread. Every row becomes a custom theme that
        // differs from the others only by its picture path.
        for (String path : BrowserDatabase.getInstance().getCustomSkins()) {
            WebDefaultTheme theme = createCustomTheme();
            theme.setImagePath(path);
            themes.add(theme);
        }
        // The database keeps them in the order they were added.
        Collections.reverse(themes);
        return themes;
    }

    @Override
    public void saveCustomThemes(List<WebDefaultTheme> themes) {
        // Each theme's getWallpaper value is taken as its stored path; a null list deletes every
        // stored skin.
        List<String> paths = new ArrayList<>();
        if (themes != null) {
            for (WebDefaultTheme theme : themes) {
                paths.add(theme.getWallpaper());
            }
        }
        // Puts the screen's newest-first list back into the database's order, so [C, B, A] becomes
        // [A, B, C] and new paths are inserted oldest first.
        Collections.reverse(paths);
        // The path list is built on the calling thread and only the database sync runs in the
        // background, so the caller may change its own list afterwards.
        BackgroundExecutor.execute(() -> {
            List<String> stored = BrowserDatabase.getInstance().getCustomSkins();
            // Stored paths absent from the new list are deleted first; then only paths not yet
            // stored are inserted, so skins that stay keep their rows and their order.
            for (String path : stored) {
                if (!paths.contains(path)) {
                    BrowserDatabase.getInstance().deleteCustomSkin(path);
                }
            }
            for (String path : paths) {
                if (!stored.contains(path)) {
                    BrowserDatabase.getInstance().insertCustomSkin(path);
                }
            }
        });
    }

    @Override
    public WebDefaultTheme createCustomTheme() {
        // All custom themes share the name, so they are told apart by their picture.
        return new WebDefaultTheme(2, NAME_CUSTOM, ThemeManager.primaryColor, null, night());
    }

    @Override
    public void removeTheme(WebDefaultTheme theme) {
        for (ThemeGroup group : themeGroups) {
            if (group.isCustomGroup()) {
                // Only the cached list changes, with the match made by the theme's equals; the
                // database follows only through saveCustomThemes.
                group.getThemes().remove(theme);
            }
        }
    }

    @Override
    public WebDefaultTheme getDefaultTheme() {
        // defaultStyleName must be at least as long as pathPrefix, or substring throws; the
        // prefix's length is cut off to give the wallpaper.
        String wallpaper = config().defaultStyleName.substring(config().pathPrefix.length());
        return new WebDefaultTheme(0, NAME_DEFAULT, ThemeManager.primaryColor, wallpaper, night());
    }

    @Override
    public boolean isLightTheme(WebDefaultTheme theme) {
        // The same stored flag answers both questions, so a light theme is one with dark icons.
        return isDarkIconsEnabled(theme);
    }

    private static String darkIconsKey(WebDefaultTheme theme) {
        // One stored flag per hash value: the key is the prefix followed by theme.hashCode().
        return PreferenceStore.KEY_DARK_ICONS_PREFIX + theme.hashCode();
    }

    @Override
    public boolean isDarkIconsEnabled(WebDefaultTheme theme) {
        if (theme == null) {
            return false;
        }
        // The plain light skin takes dark icons unless the user turned them off.
        return PreferenceStore.getInstance().getBoolean(darkIconsKey(theme), NAME_DEFAULT.equals(theme.getName()));
    }

    @Override
    public void setDarkIcons(WebDefaultTheme theme, boolean enabled) {
        if (theme != null) {
            PreferenceStore.getInstance().putBoolean(darkIconsKey(theme), enabled);
        }
    }

    /**
     * The style name ThemeManager keeps for a theme: a colour skin's path for a palette colour, the
     * asset path of a wallpaper, the file of a custom or downloaded picture.
     */
    private static String getStyleName(WebDefaultTheme theme) {
        DownloadConfig config = config();
        int color = colorIndex(theme);
        // Checked first: a palette theme maps to the colour skin at the same index under the path
        // prefix, so index 2 gives pathPrefix + colorSkins[2].
        if (color >= 0) {
            return config.pathPrefix + config.colorSkins[color];
        }
        // Custom and downloaded pictures are stored by their own wallpaper value, without the
        // prefix.
        if (theme.hasCustomWallpaper() || !TextUtils.isEmpty(theme.getDownloadUrl())) {
            return theme.getWallpaper();
        }
        // A theme that is none of these gives null, and onThemeApplied then applies nothing.
        return theme.isWallpaper() ? config.pathPrefix + theme.getWallpaperName() : null;
    }

    /** The palette index of a colour theme, else -1. */
    private static int colorIndex(WebDefaultTheme theme) {
        String name = theme.getName();
        // Wallpaper and custom-picture themes get no index even when named color_ something, so
        // only plain palette themes do.
        if (name != null && name.startsWith(NAME_COLOR) && !theme.isWallpaper() && !theme.hasCustomWallpaper()) {
            try {
                // color_2 gives 2 when colorSkins has at least three entries; color_x, or color_9
                // with fewer skins, gives -1.
                int index = Integer.parseInt(name.substring(NAME_COLOR.length()));
                if (index >= 0 && index < config().colorSkins.length) {
                    return index;
                }
            } catch (NumberFormatException ignored) {
                // Not a palette colour.
            }
        }
        return -1;
    }

    @Override
    public void onThemeApplied(WebDefaultTheme theme) {
        String styleName = getStyleName(theme);
        // Nothing changes for a theme without a style name, or for an online theme whose picture
        // still needs downloading, so the skin in use stays.
        if (styleName == null || (!TextUtils.isEmpty(theme.getDownloadUrl()) && theme.needsDownload())) {
            return;
        }
        int color = colorIndex(theme);
        ThemeManager.getInstance().setStyleName(styleName);
        // A non-palette theme stores NO_COLOR, so it replaces the index left by an earlier palette
        // theme.
        ThemeManager.getInstance().setColorIndex(color >= 0 ? color : DownloadConfig.NO_COLOR);
    }
}
