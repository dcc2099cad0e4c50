/*
 * Drives a search bar over the bookmark list that, while shown, replaces the folder view with
 * matches from all bookmarks. attach() must run before show() or release(), because they use the
 * views it finds. Typing starts search(), which scans every bookmark on a background thread and
 * posts the matches to the main thread. There they reach the fragment's adapter only if no newer
 * search or release happened in between, which the shared generation counter tracks. release()
 * invalidates pending results, hides the bar and reloads the open folder.
 */
package app.search;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.android.webviewlib.entity.BookmarkItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.bookmark.ui.BookmarkBaseFragment;
import app.prefs.BookmarkManager;
import app.utils.KeyboardUtils;
import app.utils.MainThreadHandler;
import executor.BackgroundExecutor;
import org.easyweb.browser.R;
import theme.ThemeManager;

/**
 * The search bar of the bookmark list: while it shows, the list holds the bookmarks, of any
 * folder, whose title or address contains the typed text; closing it brings the folder back.
 */
public class SelectionHelper implements TextWatcher, View.OnClickListener {
    private final BookmarkBaseFragment fragment;
    private final View hostView;
    private final View rootView;
    private View searchBar;
    private EditText input;
    /**
     * Gates afterTextChanged, so text set while the bar is hidden, such as by reset(), starts no
     * search.
     */
    private boolean showing;
    /** Counts the searches, so a late result of an older search is dropped. */
    private int generation;

    public SelectionHelper(BookmarkBaseFragment fragment, View hostView, View rootView) {
        this.fragment = fragment;
        this.hostView = hostView;
        this.rootView = rootView;
    }

    /** Finds the search bar in the host view and listens to it. */
    public void attach() {
        searchBar = hostView.findViewById(R.id.search_bar_layout);
        input = hostView.findViewById(R.id.search_bar_input);
        // Registered on each call, so attaching twice makes every keystroke start two searches.
        input.addTextChangedListener(this);
        hostView.findViewById(R.id.search_bar_close).setOnClickListener(this);
    }

    /** Gives the bar the colours of the current theme. */
    public void resume() {
        if (searchBar != null) {
            ThemeManager.getInstance().applyTo(searchBar);
        }
    }

    /** Empties the search field. */
    public void reset() {
        // Skips setText on an empty field to avoid a needless watcher callback. While showing,
        // clearing the text calls search("") through afterTextChanged, which posts an empty match
        // list.
        if (input != null && input.length() > 0) {
            input.setText("");
        }
    }

    public void show() {
        showing = true;
        // Needs attach() first; searchBar and input are null until then.
        searchBar.setVisibility(View.VISIBLE);
        input.requestFocus();
        KeyboardUtils.showKeyboard(input, rootView.getContext());
        // Searches the current text at once, so text left from an earlier opening shows its
        // matches right away; empty text shows an empty list.
        search(input.getText().toString());
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Hides the bar; when it was showing, the open folder is loaded again.
     */
    public void release() {
        if (!showing) {
            return;
        }
        showing = false;
        // Bumping the counter makes any search still running drop its result, so it cannot
        // overwrite the folder reloaded below.
        generation++;
        KeyboardUtils.hideKeyboard(input, rootView.getContext());
        searchBar.setVisibility(View.GONE);
        if (fragment.adapter != null) {
            fragment.adapter.clearSelection();
        }
        // Restores the contents of the open folder in place of the matches.
        fragment.reload();
    }

    private void search(final String keyword) {
        // Each search takes a new number. Typing "a" then "ab" gives 1 and then 2; if the result
        // for "a" arrives after "ab" was typed, its 1 no longer equals generation 2, so it is
        // dropped.
        final int current = ++generation;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<BookmarkItem> result = new ArrayList<>();
                // Empty text gives no matches rather than every bookmark.
                if (!TextUtils.isEmpty(keyword)) {
                    // Both the keyword and each field are lowercased with the default locale, so
                    // the match ignores case.
                    String lower = keyword.toLowerCase(Locale.getDefault());
                    for (BookmarkItem item : BookmarkManager.getInstance().getAllBookmarks()) {
                        if (contains(item.getTitle(), lower) || contains(item.getUrl(), lower)) {
                            result.add(item);
                        }
                    }
                }
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if a newer search or a release came after it, if the
                        // bar is hidden, or if the fragment has no adapter.
                        if (current != generation || !showing || fragment.adapter == null) {
                            return;
                        }
                        fragment.adapter.setKeyword(keyword);
                        fragment.adapter.setData(null, result);
                    }
                });
            }
        });
    }

    private static boolean contains(String text, String lower) {
        // A bookmark with a null title or URL never matches on that field.
        return text != null && text.toLowerCase(Locale.getDefault()).contains(lower);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (showing) {
            search(s.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Closing goes through the fragment rather than calling release() here.
        fragment.releaseSelectionHelper();
    }
}
