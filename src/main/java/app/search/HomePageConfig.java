/*
 * Holds a fixed catalogue of home-page sites in typed groups, plus a shared map from site URL and
 * host to a bundled asset icon. load() lists the icon asset folder once and registers an icon for
 * every catalogue site whose host has a matching "<host>.png". getDefaultItems() flattens the same
 * catalogue into header and site items, and typeLabel() turns a header's type key into its string
 * resource. The singleton carries only the loaded flag; the icon map is static, so every caller
 * sees what load() put there.
 */
package app.search;

import android.content.Context;
import android.net.Uri;

import com.prisario.browser.entity.HomePageItem;

import org.easyweb.browser.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.utils.ActivityLifecycleMonitor;

/**
 * The catalogue of sites offered for the home page, grouped by type, and the icons bundled for
 * them (assets home/icon/&lt;host&gt;.png).
 */
public class HomePageConfig {

    /** Bundled icons by page URL and by host; filled by {@link #load()}. */
    public static final Map<String, String> thumbnailByUrl = new ConcurrentHashMap<>();

    /**
     * Used both for listing the assets and for building the asset URL, so a change here moves both
     * together.
     */
    private static final String ICON_DIR = "home/icon";

    /** Type keys, each followed by its sites as {title, url}. */
    private static final Object[][] CATALOGUE = {
            {"popular", new String[][]{
                    {"Google", "https://www.google.com"},
                    {"YouTube", "https://www.youtube.com"},
                    {"Wikipedia", "https://www.wikipedia.org"},
                    {"Amazon", "https://www.amazon.com"}}},
            {"social", new String[][]{
                    {"Facebook", "https://www.facebook.com"},
                    {"Instagram", "https://www.instagram.com"},
                    {"X", "https://x.com"},
                    {"Reddit", "https://www.reddit.com"}}},
            {"news", new String[][]{
                    {"CNN", "https://edition.cnn.com"},
                    {"BBC", "https://www.bbc.com"},
                    {"Fox News", "https://www.foxnews.com"},
                    {"Google News", "https://news.google.com"}}},
            {"tools", new String[][]{
                    {"Gmail", "https://www.google.com/gmail"},
                    {"Google Maps", "https://maps.google.com"},
                    {"Google Translate", "https://translate.google.com"},
                    {"Weather", "https://weather.com"}}},
    };

    private static volatile HomePageConfig instance;
    private volatile boolean loaded;

    /**
     * Double-checked locking: the volatile field lets other threads see a fully built instance
     * without taking the lock.
     */
    public static HomePageConfig getInstance() {
        if (instance == null) {
            synchronized (HomePageConfig.class) {
                if (instance == null) {
                    instance = new HomePageConfig();
                }
            }
        }
        return instance;
    }

    /** The string resource naming a type key (the title of a header item). */
    public static int typeLabel(String type) {
        if ("social".equals(type)) {
            return R.string.home_type_social;
        }
        if ("news".equals(type)) {
            return R.string.home_type_news;
        }
        if ("tools".equals(type)) {
            return R.string.home_type_tools;
        }
        // "popular", null and any unknown key all end here; calling equals on the literal keeps a
        // null key from throwing.
        return R.string.home_type_popular;
    }

    /**
     * Registers the bundled icons of the catalogue's sites; later calls do nothing. Reads assets,
     * so call it off the main thread.
     */
    public void load() {
        // The flag is set only at the end, so two threads entering together can both do the full
        // pass. They put the same values into a concurrent map, so the result is the same either
        // way.
        if (loaded) {
            return;
        }
        Context context = ActivityLifecycleMonitor.getInstance().getApplication();
        Set<String> icons = new HashSet<>();
        try {
            // list() may return null, and an IOException leaves the set empty. Either way no icon
            // is registered, yet loaded still becomes true, so a later call does not retry.
            String[] names = context.getAssets().list(ICON_DIR);
            if (names != null) {
                icons.addAll(Arrays.asList(names));
            }
        } catch (IOException ignored) {
            // no bundled icons
        }
        for (Object[] group : CATALOGUE) {
            for (String[] site : (String[][]) group[1]) {
                String host = Uri.parse(site[1]).getHost();
                if (host != null && icons.contains(host + ".png")) {
                    String icon = "file:///android_asset/" + ICON_DIR + "/" + host + ".png";
                    // Both keys are stored, so a lookup by full page URL and a lookup by bare host
                    // both find the icon.
                    thumbnailByUrl.put(site[1], icon);
                    thumbnailByUrl.put(host, icon);
                }
            }
        }
        loaded = true;
    }

    /**
     * A fresh list: for each type a header item (title = type key, no URL) followed by its sites.
     */
    public List<HomePageItem> getDefaultItems() {
        // Independent of load(): the items carry titles and URLs only, never icons, and each call
        // builds new objects.
        List<HomePageItem> items = new ArrayList<>();
        for (Object[] group : CATALOGUE) {
            // A header has no URL and its title is the raw type key; typeLabel() turns that key
            // into display text.
            HomePageItem header = new HomePageItem();
            header.setTitle((String) group[0]);
            items.add(header);
            for (String[] site : (String[][]) group[1]) {
                HomePageItem item = new HomePageItem();
                item.setTitle(site[0]);
                item.setUrl(site[1]);
                items.add(item);
            }
        }
        return items;
    }
}
