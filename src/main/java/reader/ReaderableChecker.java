/*
 * Decides whether the current page looks suitable for reader mode, trying sources in order: a Java
 * cache of the last answer, the state read by queryPageState, a flag kept in the page's
 * sessionStorage, and finally isProbablyReaderable run in the page. An answer counts only while
 * its URL still matches the web view's current URL. When isReaderable arrives while queryPageState
 * is still waiting, its callback is parked in pendingCheck and answered from the query's result;
 * resetState and reset drop the cached state and answer a parked callback with false.
 */
package reader;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.android.webviewlib.CustomWebView;

import app.prefs.WebPrefs;
import app.utils.Logger;

import java.util.Locale;

import org.json.JSONObject;

final class ReaderableChecker {

	private final CustomWebView webView;
	private final EnabledCheck enabledCheck;
	private final ScriptSupplier readabilityScriptSupplier;
	private final ScriptSupplier probeScriptSupplier;
	/**
	 * Last delivered answer; stored and reused only while enabledCheck returns true.
	 */
	private CachedState cached;
	/**
	 * URL and raw sessionStorage value from the latest queryPageState; the value is null while the
	 * query runs, and loading is true until its callback.
	 */
	private PageState pendingState;
	private boolean loading;
	/**
	 * An isReaderable call waiting for a running queryPageState; only one is held, and a newer
	 * call replaces it.
	 */
	private PendingCheck pendingCheck;

	ReaderableChecker(CustomWebView webView, EnabledCheck enabledCheck,
			ScriptSupplier readabilityScriptSupplier, ScriptSupplier probeScriptSupplier) {
		this.webView = webView;
		this.enabledCheck = enabledCheck;
		this.readabilityScriptSupplier = readabilityScriptSupplier;
		this.probeScriptSupplier = probeScriptSupplier;
	}

	/**
	 * Reads the stored flag unless the overlay is on; the result arrives JSON-encoded, so a stored
	 * true comes back with quotes. A missing key, the overlay case or an error falls through to
	 * full detection.
	 */
	private void checkCachedReaderable(String url, ValueCallback<Boolean> callback) {
		if (!isHttpUrl(url)) {
			deliverResult(url, false, callback);
			return;
		}
		if (isExcludedUrl(url)) {
			deliverResult(url, false, callback);
			return;
		}
		String key = "__prisario_readerable__" + ReaderModeController.escapeJs(url);
		webView.evaluateJavascript(
				"try{window.__prisario_reader_active__?null:sessionStorage.getItem('" + key + "')}catch(e){null}",
				new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String result) {
				if (Logger.enabled) {
					Log.d("ReaderMode", "checkIsReaderable: result=" + result + " url=" + url);
				}
				if ("\"true\"".equals(result)) {
					deliverResult(url, true, callback);
				} else if ("\"false\"".equals(result)) {
					deliverResult(url, false, callback);
				} else {
					detectReaderable(url, callback);
				}
			}
		});
	}

	private String currentUrl() {
		String url = webView.getUrl();
		return TextUtils.isEmpty(url) ? webView.getParamsUrl() : url;
	}

	private void detectReaderable(String url, ValueCallback<Boolean> callback) {
		String key = "__prisario_readerable__" + ReaderModeController.escapeJs(url);
		// Only a positive result is saved to sessionStorage, so pages judged not readerable are
		// tested again on later checks; the final r is the evaluation result, arriving as the
		// unquoted string true.
		String script = readabilityScriptSupplier.get()
				+ "; var r = isProbablyReaderable(prisarioReaderableRoot(),"
				+ " {minScore:20, minContentLength:prisarioReaderableMinContentLength()});"
				+ "try{if(r)sessionStorage.setItem('" + key + "','true')}catch(e){}"
				+ "; r;";
		webView.evaluateJavascript(script, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String result) {
				if (Logger.enabled) {
					Log.d("ReaderMode", "detectReaderable result=" + result + " url=" + url);
				}
				deliverResult(url, "true".equals(result), callback);
			}
		});
	}

	/**
	 * Final gate for every answer: excluded URLs and answers for a URL the web view has left
	 * become false, and only an answer for the current URL can be cached.
	 */
	private void deliverResult(String url, boolean result, ValueCallback<Boolean> callback) {
		if (isExcludedUrl(url)) {
			if (callback != null) callback.onReceiveValue(false);
		} else if (!TextUtils.equals(url, currentUrl())) {
			if (callback != null) callback.onReceiveValue(false);
		} else {
			if (enabledCheck.isEnabled()) cached = new CachedState(url, result);
			if (callback != null) callback.onReceiveValue(result ? true : false);
		}
	}

	private void resolveCachedResult(String url, String result, ValueCallback<Boolean> callback) {
		// A stored value is used only when enabledCheck returns false and the value is exactly
		// true or false; null or anything else triggers detection. The value comes from the parsed
		// JSON, so it has no quotes.
		if (!enabledCheck.isEnabled() && ("true".equals(result) || "false".equals(result))) {
			deliverResult(url, "true".equals(result), callback);
		} else {
			detectReaderable(url, callback);
		}
	}

	private boolean isHttpUrl(String url) {
		if (url == null) return false;
		String lower = url.toLowerCase(Locale.ROOT);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	// Search result pages and user scripts are never treated as readerable.
	private boolean isExcludedUrl(String url) {
		// Empty URLs count as excluded. Only the first 256 characters are searched, so a marker
		// past that point is not seen.
		if (TextUtils.isEmpty(url)) return true;
		if (url.endsWith(".user.js")) return true;
		if (url.length() > 256) url = url.substring(0, 256);
		String lower = url.toLowerCase(Locale.ROOT);
		return (lower.contains(".baidu.com/") && lower.contains("/s?"))
				|| (lower.contains(".bing.com/") && lower.contains("/search?"))
				|| (lower.contains(".sogou.com/") && lower.contains("/sl?"))
				|| (lower.contains(".so.com/") && lower.contains("/s?"))
				|| (lower.contains(".google.com/") && lower.contains("/search?"))
				|| (lower.contains(".metaso.cn/") && lower.contains("/search/"))
				|| (lower.contains("yahoo.com/") && lower.contains("/search?"))
				|| (lower.contains("startpage.com/") && lower.contains("/sp/search?"))
				|| (lower.contains("duckduckgo.com/") && lower.contains("?q="))
				|| lower.contains("/yandsearch?")
				|| (lower.contains("chatgpt.com/") && lower.contains("hints=search"))
				|| lower.contains("://tool.lu/");
	}

	void reset() {
		cached = null;
		pendingState = null;
		loading = false;
		if (pendingCheck != null) {
			ValueCallback<Boolean> cb = pendingCheck.callback;
			pendingCheck = null;
			if (cb != null) cb.onReceiveValue(false);
		}
	}

	// Reads whether the reader overlay is active and the cached readerable flag for the url.
	void queryPageState(String url, boolean needProbe, ValueCallback<Boolean> callback) {
		String key = "__prisario_readerable__" + ReaderModeController.escapeJs(url);
		// The probe script, when requested, runs before the state expression in the same
		// evaluation, and the page answers with an object holding the overlay flag and the stored
		// value.
		String script = (needProbe ? probeScriptSupplier.get() + "\n" : "")
				+ "(function(){var a=window.__prisario_reader_active__===true;"
				+ "var v=null;try{v=sessionStorage.getItem('" + key + "')}catch(e){}"
				+ "return {a:a,v:v};})()";
		// Set before sending so isReaderable calls for this URL in the meantime park in
		// pendingCheck.
		pendingState = new PageState(url, null);
		loading = true;
		webView.evaluateJavascript(script, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String result) {
				loading = false;
				boolean active = false;
				String state = null;
				// A null or unparsable result counts as overlay off with no stored value.
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						active = json.optBoolean("a");
						state = json.isNull("v") ? null : json.optString("v");
					} catch (Exception ignored) {
					}
				}
				pendingState = new PageState(url, state);
				if (callback != null) callback.onReceiveValue(active);

				// A parked check is answered only when it was for the same URL; one for another
				// URL stays parked.
				if (pendingCheck != null && TextUtils.equals(pendingCheck.url, url)) {
					PendingCheck pending = pendingCheck;
					pendingCheck = null;
					ValueCallback<Boolean> cb = pending.callback;
					if (cb != null) {
						resolveCachedResult(url, state, cb);
					}
				}
			}
		});
	}

	void resetState() {
		cached = null;
		pendingState = null;
		loading = false;
		if (pendingCheck != null) {
			ValueCallback<Boolean> cb = pendingCheck.callback;
			pendingCheck = null;
			if (cb != null) cb.onReceiveValue(false);
		}
	}

	/**
	 * Cheap refusals come first (home page, detection turned off, excluded URL), then the Java
	 * cache, then the page state query, and only then storage and full detection.
	 */
	void isReaderable(String url, ValueCallback<Boolean> callback) {
		if (webView.isHomePage()) {
			if (callback != null) callback.onReceiveValue(false);
			return;
		}
		if (!WebPrefs.getInstance().isDetectReadable()) {
			if (callback != null) callback.onReceiveValue(false);
			return;
		}
		if (isExcludedUrl(url)) {
			if (callback != null) callback.onReceiveValue(false);
			return;
		}
		if (cached != null && enabledCheck.isEnabled()
				&& TextUtils.equals(url, cached.url)) {
			deliverResult(url, cached.readerable, callback);
			return;
		}
		PageState state = pendingState;
		if (state != null && TextUtils.equals(url, state.url)) {
			// The page state query is still running; answer once it returns.
			if (loading) {
				pendingCheck = new PendingCheck(url, callback);
			} else {
				String result = state.state;
				// The page state is used once and then cleared, so the next call reads storage or
				// the cache.
				pendingState = null;
				resolveCachedResult(url, result, callback);
			}
		} else {
			checkCachedReaderable(url, callback);
		}
	}

	private static final class PendingCheck {

		final String url;
		final ValueCallback<Boolean> callback;

		PendingCheck(String url, ValueCallback<Boolean> callback) {
			this.url = url;
			this.callback = callback;
		}
	}

	private static final class CachedState {

		final String url;
		final boolean readerable;

		CachedState(String url, boolean readerable) {
			this.url = url;
			this.readerable = readerable;
		}
	}

	private static final class PageState {

		final String url;
		final String state;

		PageState(String url, String state) {
			this.url = url;
			this.state = state;
		}
	}

	/**
	 * Lets the checker read reader state from its owner without holding a reference to it.
	 */
	interface EnabledCheck {

		boolean isEnabled();
	}

	/**
	 * Supplies script text on demand, so it is fetched only when a script is about to run.
	 */
	interface ScriptSupplier {

		String get();
	}
}
