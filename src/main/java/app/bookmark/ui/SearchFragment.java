/*
 * Hosts the search screen. SearchPanel, built in onViewInflated, handles input, suggestions and
 * submitting searches, and this fragment ties it to the lifecycle, EventBus and speech results. A
 * global layout listener on the search box measures how much of the window the soft keyboard
 * covers in portrait. It then shows, moves or dismisses a HelpInputWindow at the visible bottom.
 * Suggestions arrive as SearchWordsEvent on the main thread and are passed to the panel. cleanup()
 * detaches the listener and closes the helper and the panel's popup; it runs from both closeSearch
 * and onDestroyView.
 */
package app.bookmark.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import app.adapter.SearchAdapter;
import app.dialog.HelpInputWindow;
import app.home.SearchPanel;
import app.utils.KeyboardUtils;
import app.utils.MainThreadHandler;
import base.BaseFragment;
import cache.SearchCache;
import event.SearchWordsEvent;
import java.util.ArrayList;
import org.easyweb.browser.R;
import theme.ThemeManager;

public class SearchFragment extends BaseFragment implements ViewTreeObserver.OnGlobalLayoutListener {
    public static final String TAG = "c0";

    private AppCompatEditText searchEdit;
    private SearchPanel searchController;
    /**
     * Created lazily on the first portrait layout pass and null until then, so every other use
     * checks it first.
     */
    private HelpInputWindow keyboardHelper;
    private View searchBar;
    public View rootView;



    /**
     * Performs the same hiding as hideKeyboard; closeSearch posts this to the main thread instead
     * of calling it directly.
     */
    private void hideKeyboardLater() {
        hideKeyboard();
    }

    /**
     * keypadHeight is the part of the root view below the visible frame; 200 or more counts as the
     * keyboard being shown. For example, a root height of 2000 and a visible bottom of 1200 give
     * 800, so the helper is shown or moved to 1200. A visible bottom of 1900 gives 100, which
     * dismisses it.
     */
    private void updateKeyboardState(int keypadHeight, int visibleBottom) {
        if (keyboardHelper == null) {
            keyboardHelper = new HelpInputWindow(activity, searchEdit);
        }
        if (keypadHeight >= 200) {
            if (keyboardHelper.isShowing()) {
                // Moves the helper only when the visible bottom has changed, so repeated layout
                // passes with the same frame leave it in place.
                if (visibleBottom != keyboardHelper.getOffsetY()) {
                    keyboardHelper.updatePosition(visibleBottom);
                }
            } else {
                keyboardHelper.show(visibleBottom);
            }
        } else {
            keyboardHelper.dismiss();
        }
    }

    public static SearchFragment newInstance(boolean autoStartVoiceRecognition) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putBoolean("auto_start_voice_recognition", autoStartVoiceRecognition);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Puts the query in the box and runs the search at once; ignored before the panel exists.
     */
    public void setQuery(String query) {
        if (searchController != null) {
            searchController.setInputText(query);
            searchController.submitSearch(query);
        }
    }

    /**
     * Assumes the view has been inflated, since searchController is set only in onViewInflated;
     * isSearching relies on the same.
     */
    public void clearResults() {
        searchController.hideLabelEditing();
    }

    /**
     * Cleans up before finishing the host activity. The keyboard hide is posted to the main thread
     * and skipped when the search box was never found.
     */
    public void closeSearch() {
        cleanup();
        if (searchEdit != null) {
            MainThreadHandler.getInstance().post(() -> hideKeyboardLater());
        }
        activity.finish();
    }

    public boolean isSearching() {
        return searchController.isLabelEditing();
    }

    /**
     * Each step checks for null or for the showing state first, so cleanup can run from both
     * closeSearch and onDestroyView.
     */
    public void cleanup() {
        if (searchEdit != null) {
            searchEdit.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        if (keyboardHelper != null) {
            keyboardHelper.dismiss();
        }

        if (searchController != null && searchController.popupMenu != null && searchController.popupMenu.isShowing()) {
            searchController.popupMenu.close();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 300 with RESULT_OK. The first entry of the speech results is
        // put in the box and searched; an empty or missing list does nothing.
        if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                String recognizedText = results.get(0);
                if (searchController != null) {
                    searchController.setInputText(recognizedText);
                    searchController.submitSearch(recognizedText);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout listener acts only in portrait, so in landscape the helper is dismissed here
        // instead of staying on screen.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && keyboardHelper != null) {
            keyboardHelper.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here; onDestroyView unregisters after checking isRegistered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // The search cache is flushed only if the box still holds text when the view goes away.
        if (searchController != null && searchController.getTextLength() > 0) {
            SearchCache.flush();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (searchController != null) {
            searchController.removeTextWatcher();
        }
        cleanup();

        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFoundSearchAssociativeWords(SearchWordsEvent event) {
        // Delivered on the main thread; holds the SearchAdapter class lock while the panel takes
        // the words, so it cannot overlap other code that locks on that class.
        synchronized (SearchAdapter.class) {
            if (searchController != null) {
                searchController.setSuggestions(event.getWords());
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        // Portrait only. The visible frame excludes the area the keyboard covers, so the gap
        // between its bottom and the root view's height measures the keyboard.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Rect r = new Rect();
            searchEdit.getWindowVisibleDisplayFrame(r);
            int screenHeight = searchEdit.getRootView().getHeight();
            int visibleBottom = r.bottom;
            int keypadHeight = screenHeight - visibleBottom;
            updateKeyboardState(keypadHeight, visibleBottom);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the soft input mode from the helper's state at pause time: always visible if it was
        // showing, always hidden otherwise.
        if (keyboardHelper != null && keyboardHelper.isShowing()) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the panel start any voice input it has pending; assumes the panel exists, since it
        // is built in onViewInflated.
        searchController.startPendingVoice();
    }

    @Override
    protected void onViewInflated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        rootView = view;
        searchBar = view.findViewById(R.id.search_bar);
        searchEdit = view.findViewById(R.id.search);
        // Added here and removed in cleanup.
        searchEdit.getViewTreeObserver().addOnGlobalLayoutListener(this);
        boolean autoStartVoiceRecognition = false;
        if (getArguments() != null) {
            autoStartVoiceRecognition = getArguments().getBoolean("auto_start_voice_recognition", false);
        }
        searchController = new SearchPanel(activity, searchEdit, view, autoStartVoiceRecognition);
    }

    @Override
    public void refreshData() {
        super.refreshData();
        if (searchBar != null) {
            searchBar.setBackgroundResource(ThemeManager.getInstance().loadNightMode() ?
                            R.drawable.search_fragment_search_night_black_bg :
                            R.drawable.search_fragment_search_day_black_bg
            );
        }
        if (searchController != null) {
            searchController.applyTheme();
        }
    }

    public void startSearch() {
        if (searchController != null) {
            hideKeyboard();
            // The keyboard is hidden first, then confirmClearHistory runs on the main thread 100
            // ms later.
            MainThreadHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchController.confirmClearHistory();
                }
            }, 100);
        }
    }

    /**
     * Hides the system keyboard and dismisses the helper window together, if the helper exists.
     */
    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(searchEdit, activity);
        if (keyboardHelper != null) {
            keyboardHelper.dismiss();
        }
    }
}
