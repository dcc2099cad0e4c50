/*
 * Drives reader mode for one web view: it tracks whether the reader overlay is on and which URLs
 * were shown in reader mode, and it injects page scripts that build, force or remove the overlay.
 * Script text is loaded lazily into static fields the first time any getter runs, and every
 * controller shares it. Navigation events come in order: setPageType marks a history move,
 * onPageStarted consumes that type and clears state, and checkReaderable later asks
 * ReaderableChecker whether the overlay survived so the earlier state can be restored. Entering
 * reader mode goes through startReaderMode, which posts an EnableTask that injects the combined
 * scripts and reports the outcome through InjectionCallback.
 */
package reader;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.android.webviewlib.CustomWebView;

import app.utils.ActivityLifecycleMonitor;
import app.utils.Logger;

import app.webview.DownloadKeys;

import common.ClipboardHelper;

import java.util.HashSet;

public class ReaderModeController {

	/**
	 * Script and style text shared by all controllers; each field is filled by loadScripts and
	 * read only through its getter, so no caller sees it before loading.
	 */
	private static String readerCoreScript;
	private static String readerTemplate;
	private static String pageStateScript;
	private static String disableScript;
	private static String forceModeScript;
	private static String defaultStyle;
	private static String readabilityScript;
	private static boolean initialized;

	// Loads all reader scripts once, on first use.
	private static void loadScripts() {
		if (initialized) return;
		// Set before the reads so later getter calls return the stored values without reading
		// again.
		initialized = true;
		Application app = ActivityLifecycleMonitor.getInstance().getApplication();
		readerCoreScript = ClipboardHelper.readRaw(app, DownloadKeys.READER_CORE_SCRIPT);
		readerTemplate = ClipboardHelper.readRaw(app, DownloadKeys.READER_TEMPLATE);
		pageStateScript = ClipboardHelper.readRaw(app, DownloadKeys.PAGE_STATE_SCRIPT);
		disableScript = ClipboardHelper.readRaw(app, DownloadKeys.DISABLE_SCRIPT);
		forceModeScript = ClipboardHelper.readRaw(app, DownloadKeys.FORCE_MODE_SCRIPT);
		defaultStyle = ClipboardHelper.readRaw(app, DownloadKeys.DEFAULT_STYLE);
		readabilityScript = ClipboardHelper.readRaw(app, DownloadKeys.READABILITY_SCRIPT);
	}

	static String getReaderCoreScript() {
		loadScripts();
		return readerCoreScript;
	}

	static String getReaderTemplate() {
		loadScripts();
		return readerTemplate;
	}

	private static String getPageStateScript() {
		loadScripts();
		return pageStateScript;
	}

	private static String getDisableScript() {
		loadScripts();
		return disableScript;
	}

	private static String getForceModeScript() {
		loadScripts();
		return forceModeScript;
	}

	private static String getDefaultStyle() {
		loadScripts();
		return defaultStyle;
	}

	static String getReadabilityScript() {
		loadScripts();
		return readabilityScript;
	}

	// Escapes text for use inside a single-quoted JavaScript string literal.
	static String escapeJs(String text) {
		// Backslashes are doubled first so the backslashes added by the later replacements are not
		// doubled again; for example a'b becomes a\'b. Line and paragraph separators are escaped
		// because many JavaScript engines treat them as line ends inside string literals.
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")
				.replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}

	/**
	 * Receives enter and exit events; onEnter gets the ARGB background color from ReaderStyle.
	 */
	public interface ReaderModeListener {
		void onEnter(int backgroundColor);

		void onExit();
	}

	final CustomWebView webView;
	private final ReaderableChecker readerableChecker;
	/**
	 * Navigation kind set by setPageType and cleared by consumePageType; 0 is treated as an
	 * ordinary navigation in onPageStarted.
	 */
	private int pageType = 0;
	/**
	 * True after a type 1 or 2 navigation until checkReaderable consumes it, so only the first
	 * check after that navigation tries a restore.
	 */
	private boolean restorePending = false;
	private boolean readerActive = false;
	private ReaderModeListener listener;
	private String customStyle = null;
	/**
	 * URLs last shown in reader mode, used to restore the overlay on a history return; ordinary
	 * navigation, disabling and failed injection remove entries.
	 */
	private final HashSet<String> readerUrls = new HashSet<>();

	/**
	 * Checked by posted tasks so work queued before destroy does nothing afterward.
	 */
	boolean destroyed = false;

	private final ReaderStyle style = new ReaderStyle();

	public ReaderModeController(CustomWebView webView) {
		this.webView = webView;
		// The checker reads the reader flag and scripts through lambdas, so it always sees the
		// current flag and triggers lazy loading only when it needs a script.
		this.readerableChecker = new ReaderableChecker(webView, () -> readerActive,
				() -> getReadabilityScript(), () -> getPageStateScript());
	}

	public int getBackgroundColor() {
		return style.backgroundColor;
	}

	public String getCustomStyle() {
		return customStyle == null ? getDefaultStyle() : customStyle;
	}

	public boolean isReaderModeActive() {
		return readerActive;
	}

	final String getCurrentUrl() {
		String url = webView.getUrl();
		// Falls back to the params URL when the web view reports no URL yet; disableReaderMode and
		// startReaderMode repeat the same rule inline so stored and compared URLs match.
		return TextUtils.isEmpty(url) ? webView.getParamsUrl() : url;
	}

	public void checkReaderable() {
		final boolean restore = consumeRestorePending();
		final String url = getCurrentUrl();
		// The probe script is sent only on a restore attempt for a URL that was in reader mode
		// before.
		final boolean includeProbe = restore && readerUrls.contains(url);
		readerableChecker.queryPageState(url, includeProbe,
				active -> handleReaderState(active != null && active, restore, url));
	}

	/**
	 * If the page still shows the overlay, only the Java flag, URL set and listener are brought
	 * back in line. Otherwise, on a history return to a URL that was in reader mode, extraction is
	 * retried after 600 ms, and if it fails the force-mode script runs instead.
	 */
	private void handleReaderState(boolean overlayExists, boolean isRestore, String url) {
		if (Logger.enabled) {
			Log.d("ReaderMode",
					"handleReaderModeState overlayExists=" + overlayExists + " isRestore=" + isRestore
							+ " url=" + url + " mReaderMode=" + readerActive);
		}
		if (overlayExists) {
			if (!readerActive) {
				if (Logger.enabled) {
					Log.d("ReaderMode", "overlay detected, restore reader mode state, url=" + url);
				}
				readerActive = true;
				readerUrls.add(url);
				notifyEnter();
			}
		} else if (isRestore && readerUrls.contains(url)) {
			if (Logger.enabled) {
				Log.d("ReaderMode", "URL fallback, will retry extraction in 600ms, url=" + url);
			}
			webView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The controller may have been destroyed, or the URL dropped from the set,
					// during the delay.
					if (destroyed || !readerUrls.contains(url)) return;
					enableReaderMode(new ValueCallback<Boolean>() {
						@Override
						public void onReceiveValue(Boolean success) {
							if (success == null || !success) {
								if (Logger.enabled) {
									Log.d("ReaderMode", "URL fallback extraction failed, use force mode, url=" + url);
								}
								applyForceMode();
							}
						}
					});
				}
			}, 600);
		}
	}

	private void applyForceMode() {
		webView.runScriptWithCallback(getForceModeScript(), null);
	}

	/**
	 * Any page start ends reader mode in Java state; only ordinary navigations (type 0) also
	 * forget the URL and its session keys, so history navigations can still be restored by
	 * checkReaderable.
	 */
	public void onPageStarted(String url) {
		int type = consumePageType();
		if (Logger.enabled) {
			Log.d("ReaderMode", "onPageStarted type=" + type + " url="
					+ url + " mReaderMode=" + readerActive);
		}
		readerableChecker.resetState();
		if (type == 0 && url != null) {
			onNonHistoryNavigation(url);
		}
		readerActive = false;
	}

	public void destroy() {
		destroyed = true;
		readerableChecker.reset();
	}

	public void isReaderable(ValueCallback<Boolean> callback) {
		readerableChecker.isReaderable(getCurrentUrl(), callback);
	}

	public void setListener(ReaderModeListener listener) {
		if (this.listener == listener) return;
		this.listener = listener;
	}

	public void setPageType(int type) {
		pageType = type;
		// Only types 1 and 2 arm a restore attempt; other values only change what consumePageType
		// returns.
		if (type == 1 || type == 2) {
			restorePending = true;
		}
	}

	public int consumePageType() {
		int t = pageType;
		pageType = 0;
		return t;
	}

	public boolean consumeRestorePending() {
		boolean r = restorePending;
		restorePending = false;
		return r;
	}

	/**
	 * Forgets reader mode for a URL opened by a fresh navigation and notifies exit only if reader
	 * mode was active.
	 */
	private void onNonHistoryNavigation(String url) {
		if (url == null) return;
		if (readerUrls.remove(url)) {
			if (Logger.enabled) {
				Log.d("ReaderMode", "non-history nav, url removed from history, url=" + url);
			}
		}
		clearReaderSession(url);
		if (readerActive) {
			readerActive = false;
			notifyExit();
			if (Logger.enabled) {
				Log.d("ReaderMode", "reader mode closed by non-history nav, url=" + url);
			}
		}
	}

	/**
	 * Java state and the URL's session keys are cleared first, then the disable script is posted
	 * to the web view's queue after the listener has been told.
	 */
	public void disableReaderMode() {
		if (!readerActive) return;
		readerActive = false;
		String url = webView.getUrl();
		if (TextUtils.isEmpty(url)) url = webView.getParamsUrl();
		readerUrls.remove(url);
		clearReaderSession(url);
		if (Logger.enabled) {
			Log.d("ReaderMode", "disableReaderMode, cache cleared, url=" + url);
		}
		notifyExit();
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.evaluateJavascript(getDisableScript(), null);
			}
		});
	}

	/**
	 * Unlike disableReaderMode, storage and the URL set are cleared even when reader mode is off;
	 * only the exit notification and the disable script depend on readerActive.
	 */
	public void resetAll() {
		clearSessionStorage();
		readerUrls.clear();
		if (!readerActive) return;
		readerActive = false;
		notifyExit();
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.evaluateJavascript(getDisableScript(), null);
			}
		});
	}

	private void clearSessionStorage() {
		// Walks keys from the end because removeItem shifts the indexes of later keys; storage
		// errors are swallowed.
		webView.evaluateJavascript(
				"try{for(var i=sessionStorage.length-1;i>=0;i--){var k=sessionStorage.key(i);if(k.indexOf('__prisario_reader')===0)sessionStorage.removeItem(k)}}catch(e){}",
				null);
	}

	private void clearReaderSession(String url) {
		if (url == null) return;
		// The URL is escaped so quotes or backslashes in it cannot break the quoted key; both the
		// reader state key and the readerable flag for this URL are removed.
		String ek = escapeJs(url);
		webView.evaluateJavascript(
				"try{sessionStorage.removeItem('__prisario_reader__" + ek
						+ "')}catch(e){}try{sessionStorage.removeItem('__prisario_readerable__" + ek
						+ "')}catch(e){}",
				null);
	}

	public void enableReaderMode(ValueCallback<Boolean> callback) {
		startReaderMode(callback, true);
	}

	public void startReaderMode(ValueCallback<Boolean> callback, boolean notifyEnterOnSuccess) {
		// readerActive and the URL entry are set before the task is posted, so a second call
		// before injection finishes answers true at once; EnableTask undoes both through
		// removeReaderUrl if injection does not succeed.
		if (readerActive) {
			if (callback != null) callback.onReceiveValue(true);
			return;
		}
		if (webView.isHomePage()) {
			if (callback != null) callback.onReceiveValue(false);
			return;
		}
		String url = webView.getUrl();
		if (TextUtils.isEmpty(url)) url = webView.getParamsUrl();
		readerActive = true;
		readerUrls.add(url);

		// Style values are captured now, so changes made after this call do not affect this
		// injection.
		String cssVars = style.toCss();
		String css = getCustomStyle();
		webView.post(new EnableTask(this, url, callback, cssVars, css, notifyEnterOnSuccess));
	}

	/**
	 * Rolls back what startReaderMode set when injection fails or the page moves on.
	 */
	final void removeReaderUrl(String url) {
		readerActive = false;
		readerUrls.remove(url);
	}

	final void notifyEnter() {
		ReaderModeListener l = listener;
		if (l != null) l.onEnter(getBackgroundColor());
	}

	private void notifyExit() {
		ReaderModeListener l = listener;
		if (l != null) l.onExit();
	}

	/**
	 * Runs from the web view's queue and checks the URL again before injecting, because navigation
	 * can happen between posting and running.
	 */
	private static final class EnableTask implements Runnable {

		final ReaderModeController controller;
		final String url;
		final ValueCallback<Boolean> callback;

		final String cssVars;
		final String css;
		final boolean notifyEnterOnSuccess;

		EnableTask(ReaderModeController controller, String url, ValueCallback<Boolean> callback,
				String cssVars, String css, boolean notifyEnterOnSuccess) {
			this.controller = controller;
			this.url = url;
			this.callback = callback;
			this.cssVars = cssVars;
			this.css = css;
			this.notifyEnterOnSuccess = notifyEnterOnSuccess;
		}

		@Override
		public void run() {
			if (controller.destroyed || !TextUtils.equals(url, controller.getCurrentUrl())) {
				controller.removeReaderUrl(url);
				if (callback != null) callback.onReceiveValue(false);
				return;
			}
			// Placeholders are filled with CSS escaped by escapeJs, which suits single-quoted
			// JavaScript literals.
			String script = getReaderTemplate()
					.replace("__CSS_VARS__", escapeJs(cssVars))
					.replace("__CSS__", escapeJs(css));
			// Core, readability and template are joined with newlines and evaluated as one script,
			// so the callback gets the value of the last expression.
			final String fullScript = getReaderCoreScript() + "\n"
					+ getReadabilityScript() + "\n" + script;
			controller.webView.evaluateJavascript(fullScript, new InjectionCallback(this));
		}

		/**
		 * Turns the injection result into the callback answer and rolls back controller state when
		 * the URL changed or injection did not report success.
		 */
		private static final class InjectionCallback implements ValueCallback<String> {

			final EnableTask task;

			InjectionCallback(EnableTask task) {
				this.task = task;
			}

			@Override
			public void onReceiveValue(String result) {
				if (Logger.enabled) {
					Log.d("ReaderMode", "enableReaderMode injection result=" + result + " url=" + task.url);
				}
				// The page changed while the script was running.
				if (!TextUtils.equals(task.url, task.controller.getCurrentUrl())) {
					task.controller.removeReaderUrl(task.url);
					return;
				}
				// Only the exact string true counts as success; null or any other value rolls back
				// state and answers false.
				if ("true".equals(result)) {
					if (task.notifyEnterOnSuccess) task.controller.notifyEnter();
					if (task.callback != null) task.callback.onReceiveValue(true);
				} else {
					task.controller.removeReaderUrl(task.url);
					if (task.callback != null) task.callback.onReceiveValue(false);
				}
			}
		}
	}
}
