/*
 * Small static helpers for theme colours, the search hint of a tab and the privacy-policy
 * addresses. The bookmark, night-mode, app-start and welcome hooks have empty bodies and do
 * nothing when called.
 */
package app.browser2;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.activity.NightModeActivity;
import com.prisario.browser.activity.WelcomeActivity;

import setting.SettingItem;
import tab.BrowserTab;
import theme.ThemeManager;

import java.util.List;

public class BrowserHelper {
		public static int getThemeBackgroundColor() {
				// Returns an ARGB colour: a mostly opaque dark grey when ThemeManager reports
				// night mode, otherwise an opaque light tint.
				return ThemeManager.getInstance().loadNightMode() ? 0xEE111111 : 0xFFF6F8FB;
		}

		public static int getDefaultBackgroundColor() {
				return 0xFF4A8FF8;
		}

		public static String getSearchHint(BrowserTab browserTab) {
				// Gives an empty hint for tabs that are not searchable. For searchable tabs it
				// shows the current style name from ThemeManager.
				return browserTab.isSearchable() ? ThemeManager.getInstance().getStyleName() : "";
		}

		/**
		 * This hook and the three after it have empty bodies, so calling them changes nothing.
		 */
		public static void onBookmarksBound(RecyclerView recyclerView, List<SettingItem> list) {
		}

		public static void applyNightMode(NightModeActivity nightModeActivity) {
		}

		public static void onAppStart() {
		}

		public static void onWelcome(WelcomeActivity welcomeActivity) {
		}

		public static int getDefaultBackground() {
				return ThemeManager.getInstance().getDefaultBackground();
		}

		/**
		 * Same page as getPrivacyPolicyUrl, but under a _cn file name.
		 */
		public static String getPrivacyPolicyUrlCn() {
				return "https://privacy.example/browser/AppPrivacy_cn.html";
		}

		public static String getPrivacyPolicyUrl() {
				return "https://privacy.example/browser/AppPrivacy.html";
		}
}
