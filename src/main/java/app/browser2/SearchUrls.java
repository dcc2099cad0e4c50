package app.browser2;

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
}
