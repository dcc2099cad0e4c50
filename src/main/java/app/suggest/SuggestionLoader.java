/*
 * Fetches search suggestions for typed text and posts them on the main thread. load() numbers
 * every call, answers empty text, a missing template or a cache hit at once, and otherwise fetches
 * on the IO executor. Every answer goes through post(), which drops it unless it belongs to the
 * newest call. SearchCache's generation is sampled before the fetch; if it changed by the time the
 * answer arrives, that answer is neither cached nor posted.
 */
package app.suggest;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.browser2.SearchUrls;
import app.prefs.WebPrefs;
import app.utils.Logger;
import app.utils.MainThreadHandler;
import app.utils.StreamUtils;
import org.greenrobot.eventbus.EventBus;
import cache.SearchCache;
import event.SearchWordsEvent;
import executor.BackgroundExecutor;

/**
 * Asks the selected search engine for suggestions on the typed text and posts them on the main
 * thread as a {@link SearchWordsEvent}; an empty list when the text is empty, the engine has no
 * suggestions, or the request fails.
 *
 * <p>The address is the WebPrefs value {@code prisario_search_suggestion_url} when set (a template
 * with %s for the encoded text, so a run can point it at this machine), else the engine's own
 * (see {@link SearchUrls#suggestionUrlTemplate}). The answer is the OpenSearch suggestion form
 * {@code ["text", ["suggestion", ...]]}.
 */
public final class SuggestionLoader {
    /** The setting holding the suggestion address template. */
    public static final String KEY_SUGGESTION_URL = "prisario_search_suggestion_url";
    private static final String TAG = "SuggestionLoader";
    private static final int TIMEOUT_MS = 5000;
    /**
     * Caps each answer at 8 non-empty suggestions.
     */
    private static final int MAX_WORDS = 8;

    /** Counts the requests, so that only the answer for the latest text is posted. */
    private static int lastRequest;

    private SuggestionLoader() {
    }

    public static void load(final String text) {
        // The counter moves even for empty text, so the empty answer posted below overrides a
        // fetch still running for earlier text.
        final int request = ++lastRequest;
        // Whitespace-only text such as "  " counts as empty.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            post(request, Collections.<String>emptyList());
            return;
        }
        final String template = getTemplate();
        // An engine with no suggestion template gives an empty list without a request.
        if (TextUtils.isEmpty(template)) {
            post(request, Collections.<String>emptyList());
            return;
        }
        // The key includes the template, so switching engine or setting the override never reuses
        // another address's answers.
        final String key = template + "\n" + text;
        List<String> cached = SearchCache.get(key);
        if (cached != null) {
            post(request, cached);
            return;
        }
        // Sampled on the calling thread before the request, so a cache change during the fetch is
        // detected afterwards.
        final int generation = SearchCache.generation();
        BackgroundExecutor.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<String> words = fetch(template, text);
                // A failure is not cached, so the same text is fetched again on the next call.
                if (words == null) {
                    words = Collections.emptyList();
                } else if (generation == SearchCache.generation()) {
                    SearchCache.put(key, words);
                }
                // When the cache generation moved, nothing is posted for this request, not even an
                // empty list.
                if (generation == SearchCache.generation()) {
                    post(request, words);
                }
            }
        });
    }

    private static String getTemplate() {
        // A non-empty setting wins over the engine's template.
        String url = WebPrefs.getInstance().getString(KEY_SUGGESTION_URL, null);
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        return SearchUrls.suggestionUrlTemplate(WebPrefs.getInstance().getSearchEngine());
    }

    private static void post(final int request, final List<String> words) {
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // An answer that arrives after a newer text was typed is dropped.
                if (request == lastRequest) {
                    // The copy keeps subscribers from changing the list that may also sit in
                    // SearchCache.
                    EventBus.getDefault().post(new SearchWordsEvent(new ArrayList<>(words)));
                }
            }
        });
    }

    /** The suggestions, or null when the request or the answer fails. */
    private static List<String> fetch(String template, String text) {
        HttpURLConnection connection = null;
        try {
            // Every "%s" is replaced with the encoded text, so "a b" becomes "a%20b".
            String address = template.replace("%s", Uri.encode(text));
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 counts as a failure, and the caller then posts an empty
            // list.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String body = StreamUtils.read(connection.getInputStream());
            JSONArray answer = new JSONArray(body);
            // Element 1 must be an array, otherwise a JSONException makes this a failure; element
            // 0 is not checked.
            JSONArray list = answer.getJSONArray(1);
            List<String> words = new ArrayList<>();
            for (int i = 0; i < list.length() && words.size() < MAX_WORDS; i++) {
                // Empty entries are skipped and do not count toward the cap: from ten entries with
                // one empty, the first eight non-empty ones are kept.
                String word = list.optString(i, null);
                if (!TextUtils.isEmpty(word)) {
                    words.add(word);
                }
            }
            return words;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including failures and early returns.
                connection.disconnect();
            }
        }
    }
}
