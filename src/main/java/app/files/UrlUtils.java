package app.files;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.Locale;

import app.prefs.WebPrefs;

/**
 * Turns what the user typed (or selected) into an address to load: a web address gets a scheme,
 * anything else becomes a search with the engine chosen in the settings (prisario_search_engine).
 */
public final class UrlUtils {
    /**
     * Search address of each engine, by the index WebPrefs stores: Google, Bing, Yahoo, Startpage,
     * DuckDuckGo, Baidu, Yandex, DuckDuckGo Lite, ChatGPT.
     */
    private static final String[] SEARCH_URLS = {
            "https://www.google.com/search?q=%s",
            "https://www.bing.com/search?q=%s",
            "https://search.yahoo.com/search?p=%s",
            "https://www.startpage.com/sp/search?query=%s",
            "https://duckduckgo.com/?q=%s",
            "https://www.baidu.com/s?wd=%s",
            "https://yandex.com/yandsearch?text=%s",
            "https://lite.duckduckgo.com/lite/?q=%s",
            "https://chatgpt.com/?q=%s&hints=search",
    };

    private UrlUtils() {
    }

    /**
     * True for text that names a page rather than a search: an address with a scheme the browser
     * opens (http, https, file, about, data, javascript) or a bare host such as example.com/path.
     */
    public static boolean isUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String value = text.trim();
        // Only a plain space is checked, so trimmed text with an inner space is always a search.
        if (value.contains(" ")) {
            return false;
        }
        String lower = value.toLowerCase(Locale.ROOT);
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file://")
                || lower.startsWith("about:") || lower.startsWith("data:") || lower.startsWith("javascript:")) {
            return true;
        }
        // A bare host with no scheme is judged by the platform's web address pattern.
        return Patterns.WEB_URL.matcher(value).matches();
    }

    /**
     * The address to load for what was typed; a search address when it is not a web address.
     */
    public static String normalizeUrl(String text) {
        return normalizeUrl(text, true);
    }

    /**
     * The address to load for the text. With search false, text that is not a web address is
     * returned as it is.
     */
    public static String normalizeUrl(String text, boolean search) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        String value = text.trim();
        if (isUrl(value)) {
            return value.contains(":") && Uri.parse(value).getScheme() != null
                    && !value.matches("^[^/]+:\\d+.*") ? value : "http://" + value;
        }
        if (!search) {
            return value;
        }
        int engine = WebPrefs.getInstance().getSearchEngine();
        // An index outside the table falls back to the first engine rather than throwing.
        if (engine < 0 || engine >= SEARCH_URLS.length) {
            engine = 0;
        }
        return String.format(SEARCH_URLS[engine], Uri.encode(value));
    }
}
