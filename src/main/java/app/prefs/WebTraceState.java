package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.webviewlib.WebTabController;

import tab.BrowserTab;

/**
 * Stores the open tabs as indexed title, url and incognito keys, plus a count and the index of the
 * current tab.
 */
public class WebTraceState {

    private final SharedPreferences prefs;

    public WebTraceState(Context context) {
        this.prefs = context.getSharedPreferences("web_trace_state", Context.MODE_PRIVATE);
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    public int getCurrentIndex() {
        return prefs.getInt("key_web_restore_current_index", 0);
    }

    public int getSize() {
        return prefs.getInt("key_web_restore_size", 0);
    }

    public String getTitle(int index) {
        return prefs.getString("key_web_restore_title_" + index, "");
    }

    public boolean isTraceless(int index) {
        return prefs.getBoolean("key_web_restore_traceless_" + index, false);
    }

    public String getUrl(int index) {
        // A missing url falls back to the bundled home page, the same url that saveTrace skips for
        // tabs that are not current.
        return prefs.getString("key_web_restore_url_" + index, "file:///android_asset/home/home_page.html");
    }

    public void saveTrace(WebTabController tabController) {
        boolean checked = WebPrefs.getInstance().isRestoreTraceWeb();
        boolean traceless = WebPrefs.getInstance().getBoolean("prisario_restore_no_trace_web", false);
        if (checked || traceless) {
            // Clearing first removes entries left beyond the new size by an earlier, longer save.
            clear();
            SharedPreferences.Editor edit2 = prefs.edit();
            BrowserTab currentTab = tabController.getCurrentTab();
            int size = 0;
            for (int i = 0; i < tabController.getTabCount(); i++) {
                BrowserTab tab = tabController.getTabAt(i);
                if (tab == null) {
                    continue;
                }
                String title = tab.getTitle();
                String url = tab.getUrl();
                // Skipped tabs take no index, so saved indexes stay dense. Example, with restoring
                // no-trace tabs off: tabs [home, a, traceless b, c current] save a at 0 and c at 1,
                // with current index 1 and size 2.
                if (!"file:///android_asset/home/home_page.html".equals(url) || tab == currentTab) {
                    if (tab.isTraceless() ? traceless : checked) {
                        edit2.putString("key_web_restore_title_" + size, title);
                        edit2.putString("key_web_restore_url_" + size, url);
                        edit2.putBoolean("key_web_restore_traceless_" + size, tab.isTraceless());
                        // If the current tab is not kept, no index is written and getCurrentIndex
                        // reads 0 after the clear.
                        if (tab == currentTab) {
                            edit2.putInt("key_web_restore_current_index", size);
                        }
                        size++;
                    }
                }
            }
            edit2.putInt("key_web_restore_size", size);
            edit2.apply();
        }
    }
}
