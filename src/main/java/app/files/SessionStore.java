/*
 * Keeps one parsed session plus the controller whose live tabs it reads. Restoring goes setBundle,
 * then parse, then getSavedTabs, getCurrentIndex and getCurrentTabState, then reset, so a later
 * parse does not restore the session again. Saving goes the other way. save writes each kept tab
 * under indexed title, url and traceless keys, while clearSaved hands the preference copy to
 * WebTraceState.saveTrace. Both filter tabs through the restore settings.
 */
package app.files;

import android.os.Bundle;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.WebTabController;

import java.util.ArrayList;
import java.util.List;

import app.prefs.WebPrefs;
import app.prefs.WebTraceState;
import app.tabs.SavedTabState;
import tab.BrowserTab;

/**
 * Saves the open tabs of a {@link WebTabController} and reads them back for restoreSession.
 * <p>
 * Two places hold a session: the activity's state Bundle (save, when the system may drop the
 * process) and the preferences {@link WebTraceState} keeps (clearSaved, when the browser goes to the
 * background or exits), which a fresh start reads when no Bundle is given. Normal tabs go to the
 * preferences only while "restore last session" ({@code prisario_restore_trace_web}) is on;
 * incognito tabs are saved anywhere only while {@code prisario_restore_no_trace_web} is on.
 * Home-page tabs are left out unless current.
 */
public class SessionStore {
    /**
     * The per-tab keys get the saved tab's dense index appended, for example
     * "key_web_restore_url_0".
     */
    private static final String KEY_SIZE = "key_web_restore_size";
    private static final String KEY_CURRENT_INDEX = "key_web_restore_current_index";
    private static final String KEY_TITLE = "key_web_restore_title_";
    private static final String KEY_URL = "key_web_restore_url_";
    private static final String KEY_TRACELESS = "key_web_restore_traceless_";
    private static final String KEY_CURRENT_STATE = "key_web_restore_current_state";
    /**
     * Tabs on this url are skipped unless they are current, and a Bundle entry with no url falls
     * back to it.
     */
    private static final String HOME_PAGE = "file:///android_asset/home/home_page.html";

    private final WebTabController controller;
    /**
     * Set by setBundle and cleared by reset, so after reset, parse reads the preferences.
     */
    private Bundle bundle;
    private final List<SavedTabState> savedTabs = new ArrayList<>();
    private int currentIndex;
    private Bundle currentTabState;

    public SessionStore(WebTabController controller) {
        this.controller = controller;
    }

    /**
     * The Bundle the next parse reads; null makes parse read the saved preferences.
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Loads the saved tabs from the Bundle set before, or from the preferences when there is none.
     */
    public void parse() {
        // Earlier results are cleared first, so calling parse again never adds duplicate tabs.
        clearParsedTabs();
        if (bundle != null) {
            // A Bundle without the size key yields no tabs; a missing title becomes "" and a
            // missing traceless flag becomes false.
            int size = bundle.getInt(KEY_SIZE, 0);
            for (int i = 0; i < size; i++) {
                savedTabs.add(new SavedTabState(bundle.getString(KEY_TITLE + i, ""),
                        bundle.getString(KEY_URL + i, HOME_PAGE), bundle.getBoolean(KEY_TRACELESS + i, false)));
            }
            currentIndex = bundle.getInt(KEY_CURRENT_INDEX, 0);
            // This is null when save wrote no page state, for example when the current tab had no
            // web view or was not saved.
            currentTabState = bundle.getBundle(KEY_CURRENT_STATE);
        } else if (restoreNormal() || restoreTraceless()) {
            WebTraceState state = getTraceState();
            int size = state.getSize();
            for (int i = 0; i < size; i++) {
                boolean traceless = state.isTraceless(i);
                // Each tab is kept or dropped by the setting for its own kind, incognito or
                // normal.
                if (traceless ? restoreTraceless() : restoreNormal()) {
                    savedTabs.add(new SavedTabState(state.getTitle(i), state.getUrl(i), traceless));
                }
            }
            // The index is clamped to the kept tabs: a saved index of 4 with 2 tabs kept gives
            // min(4, 1) = 1, and no kept tabs gives 0.
            currentIndex = Math.min(state.getCurrentIndex(), Math.max(savedTabs.size() - 1, 0));
        }
    }

    /**
     * Writes the open tabs and the current tab's page state into the activity's state Bundle.
     */
    public void save(Bundle out) {
        if (out == null) {
            return;
        }
        BrowserTab currentTab = controller.getCurrentTab();
        int size = 0;
        for (int i = 0; i < controller.getTabCount(); i++) {
            BrowserTab tab = controller.getTabAt(i);
            // normal is true here, so normal tabs always go into the Bundle whatever "restore last
            // session" says; incognito tabs follow their own setting.
            if (!shouldSave(tab, currentTab, true, restoreTraceless())) {
                continue;
            }
            // size counts only the saved tabs, so the indices stay dense: tabs [A, home, B], with
            // home not current, are saved as 0 = A and 1 = B.
            out.putString(KEY_TITLE + size, tab.getTitle());
            out.putString(KEY_URL + size, tab.getUrl());
            out.putBoolean(KEY_TRACELESS + size, tab.isTraceless());
            if (tab == currentTab) {
                // The current index is written only when the current tab passed the filter;
                // otherwise parse falls back to 0.
                out.putInt(KEY_CURRENT_INDEX, size);
                CustomWebView webView = tab.getWebView();
                if (webView != null) {
                    Bundle state = new Bundle();
                    // The web view's own saveState fills the Bundle with the tab's history, and
                    // parse hands it back through getCurrentTabState.
                    webView.saveState(state);
                    out.putBundle(KEY_CURRENT_STATE, state);
                }
            }
            size++;
        }
        // The count goes in after the loop, once the number of kept tabs is known.
        out.putInt(KEY_SIZE, size);
    }

    /**
     * Replaces the session kept in the preferences with the open tabs the restore settings keep.
     */
    public void clearSaved() {
        getTraceState().saveTrace(controller);
    }

    private static boolean shouldSave(BrowserTab tab, BrowserTab currentTab, boolean normal, boolean traceless) {
        if (tab == null || (tab.isTraceless() ? !traceless : !normal)) {
            return false;
        }
        // A current tab on the home page is kept, so restoring can still select it.
        return tab == currentTab || !HOME_PAGE.equals(tab.getUrl());
    }

    public List<SavedTabState> getSavedTabs() {
        return savedTabs;
    }

    /**
     * Index of the tab that was current, within getSavedTabs.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * The page state (history) of the tab that was current, or null.
     */
    public Bundle getCurrentTabState() {
        return currentTabState;
    }

    /**
     * Forgets what parse read, so the session is restored only once.
     */
    public void reset() {
        clearParsedTabs();
        bundle = null;
    }

    private void clearParsedTabs() {
        savedTabs.clear();
        currentIndex = 0;
        currentTabState = null;
    }

    private WebTraceState getTraceState() {
        // Each call builds a new WebTraceState from the controller's activity.
        return new WebTraceState(controller.activity);
    }

    private static boolean restoreNormal() {
        return WebPrefs.getInstance().isRestoreTraceWeb();
    }

    private static boolean restoreTraceless() {
        return WebPrefs.getInstance().getBoolean("prisario_restore_no_trace_web", false);
    }
}
