/*
 * Builds the intents a home-screen widget sends. One is a plain ACTION_VIEW intent to MainActivity
 * carrying a bookmark URL. The others are PendingIntents that open WelcomeActivity with a custom
 * action: new-tab search, new-tab voice search, traceless search, bookmarks, downloads or history.
 * Every intent sets the "HideEnterAd" extra to true. Each PendingIntent takes a fresh request code
 * from PendingIntentFlags.nextRequestCode and FLAG_UPDATE_CURRENT, with FLAG_IMMUTABLE added on
 * API 31 and later.
 */
package app.browser2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.WelcomeActivity;

import app.prefs.WebPrefs;
import org.easyweb.browser.R;

public class WidgetIntents {
		/**
		 * Returns a plain Intent, not a PendingIntent, so the caller must wrap it. The URL travels
		 * in the "web_browser_from_widget_bookmark" extra.
		 */
		public static Intent createOpenUrlIntent(Context context, String url) {
				Intent intent = new Intent(context, MainActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				intent.putExtra("HideEnterAd", true);
				intent.putExtra("web_browser_from_widget_bookmark", url);
				// FLAG_ACTIVITY_NEW_TASK is required when starting from a non-activity context
				// such as a widget. setFlags replaces any flags set before.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				return intent;
		}

		/**
		 * Maps the engine index stored in WebPrefs to a widget icon. Indices 4 and 7 share the
		 * DuckDuckGo icon, and 0 or any unknown value gets the Google icon.
		 */
		public static int getSearchEngineIcon() {
				switch (WebPrefs.getInstance().getSearchEngine()) {
						case 1:
								return R.drawable.ic_widget_search_bing;
						case 2:
								return R.drawable.ic_widget_search_yahoo;
						case 3:
								return R.drawable.ic_widget_search_startpage;
						case 4:
						case 7:
								return R.drawable.ic_widget_search_duckduckgo;
						case 5:
								return R.drawable.ic_widget_search_baidu;
						case 6:
								return R.drawable.ic_widget_search_yandex;
						case 8:
								return R.drawable.ic_search_chatgpt;
						default:
								return R.drawable.ic_widget_search_google;
				}
		}

		public static PendingIntent createNewTabMicSearchIntent(Context context) {
				Intent intent = new Intent(context, WelcomeActivity.class);
				intent.setAction("com.prisario.browser.ACTION_WIDGET_NEW_TAB_AND_MIC_SEARCH");
				intent.putExtra("HideEnterAd", true);
				// CLEAR_TOP closes any activities above an existing WelcomeActivity, so the widget
				// action lands on a fresh instance at the top.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				// A new request code on every call makes a separate PendingIntent instead of
				// updating one made earlier for the same action.
				return PendingIntent.getActivity(context, PendingIntentFlags.nextRequestCode(), intent, PendingIntentFlags.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
		}

		public static PendingIntent createNewTabSearchIntent(Context context) {
				Intent intent = new Intent(context, WelcomeActivity.class);
				intent.setAction("com.prisario.browser.ACTION_WIDGET_NEW_TAB_AND_SEARCH");
				intent.putExtra("HideEnterAd", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				return PendingIntent.getActivity(context, PendingIntentFlags.nextRequestCode(), intent, PendingIntentFlags.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
		}

		public static PendingIntent createTracelessSearchIntent(Context context) {
				Intent intent = new Intent(context, WelcomeActivity.class);
				intent.setAction("com.prisario.browserACTION_WIDGET_TRACELESS_NEW_TAB_AND_SEARCH");
				intent.putExtra("HideEnterAd", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				return PendingIntent.getActivity(context, PendingIntentFlags.nextRequestCode(), intent, PendingIntentFlags.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
		}

		public static PendingIntent createBookmarkIntent(Context context) {
				Intent intent = new Intent(context, WelcomeActivity.class);
				intent.setAction("com.prisario.browser.ACTION_WIDGET_OPEN_BOOKMARK_ACTIVITY");
				intent.putExtra("HideEnterAd", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				return PendingIntent.getActivity(context, PendingIntentFlags.nextRequestCode(), intent, PendingIntentFlags.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
		}

		public static PendingIntent createDownloadIntent(Context context) {
				Intent intent = new Intent(context, WelcomeActivity.class);
				intent.setAction("com.prisario.browser.ACTION_WIDGET_OPEN_DOWNLOAD_ACTIVITY");
				intent.putExtra("HideEnterAd", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				return PendingIntent.getActivity(context, PendingIntentFlags.nextRequestCode(), intent, PendingIntentFlags.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
		}

		public static PendingIntent createHistoryIntent(Context context) {
				Intent intent = new Intent(context, WelcomeActivity.class);
				intent.setAction("com.prisario.browser.ACTION_WIDGET_OPEN_HISTORY_ACTIVITY");
				intent.putExtra("HideEnterAd", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				return PendingIntent.getActivity(context, PendingIntentFlags.nextRequestCode(), intent, PendingIntentFlags.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
		}
}
