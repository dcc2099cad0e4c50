package app.browser2;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Each builder appends its argument unchanged, so callers must URL-encode the query first.
 */
public class SearchUrls {
		public static String googleImageSearchUrl(String encoded) {
				return "https://www.google.com/search?tbm=isch&q=" + encoded;
		}

		public static String amazonSearchUrl(String encoded) {
				return "http://www.amazon.com/s?k=" + encoded;
		}

		public static String youtubeSearchUrl(String encoded) {
				return "https://m.youtube.com/results?search_query=" + encoded;
		}

		public static String wikipediaSearchUrl(String encoded) {
				return "https://en.m.wikipedia.org/wiki/" + encoded;
		}

		public static String googleNewsSearchUrl(String encoded) {
				return "https://www.google.com/search?tbm=nws&q=" + encoded;
		}

		public static int classifyInput(String input) {
				if (TextUtils.isEmpty(input)) {
						return 8;
				}
				if (input.toUpperCase().startsWith("HTTPS://") || input.toUpperCase().startsWith("HTTP://")) {
						return 8;
				}
				return 0;
		}

		/**
		 * Visibility of the vertical-search row (images, videos, ...) for the typed text: VISIBLE
		 * (0) for a search term, GONE (8) for nothing or a web address.
		 */
		public static int getAssistVisibility(String input) {
				return classifyInput(input);
		}

		/** Google image search for the raw text (encoded here). */
		public static String imageSearchUrl(String query) {
				return googleImageSearchUrl(Uri.encode(query));
		}

		/** YouTube search for the raw text (encoded here). */
		public static String videoSearchUrl(String query) {
				return youtubeSearchUrl(Uri.encode(query));
		}

		/** The Wikipedia article named by the raw text (encoded here). */
		public static String wikiSearchUrl(String query) {
				return wikipediaSearchUrl(Uri.encode(query));
		}

		/** Google News search for the raw text (encoded here). */
		public static String newsSearchUrl(String query) {
				return googleNewsSearchUrl(Uri.encode(query));
		}

		/** Amazon search for the raw text (encoded here). */
		public static String shoppingSearchUrl(String query) {
				return amazonSearchUrl(Uri.encode(query));
		}

		/**
		 * Suggestion address of each engine, by the index WebPrefs stores (Google, Bing, Yahoo,
		 * Startpage, DuckDuckGo, Baidu, Yandex, DuckDuckGo Lite, ChatGPT); %s takes the encoded
		 * text. Each answers in the OpenSearch suggestion form ["text", ["suggestion", ...]].
		 * ChatGPT has none.
		 */
		private static final String[] SUGGESTION_URLS = {
				"https://suggestqueries.google.com/complete/search?client=firefox&q=%s",
				"https://api.bing.com/osjson.aspx?query=%s",
				"https://ff.search.yahoo.com/gossip?output=fxjson&command=%s",
				"https://www.startpage.com/osuggestions?q=%s",
				"https://duckduckgo.com/ac/?q=%s&type=list",
				"https://suggestion.baidu.com/su?wd=%s&action=opensearch",
				"https://suggest.yandex.com/suggest-ff.cgi?part=%s",
				"https://duckduckgo.com/ac/?q=%s&type=list",
				null,
		};

		/** The suggestion address template of the engine, or null when it has none. */
		public static String suggestionUrlTemplate(int engine) {
				if (engine < 0 || engine >= SUGGESTION_URLS.length) {
						engine = 0;
				}
				return SUGGESTION_URLS[engine];
		}
}
