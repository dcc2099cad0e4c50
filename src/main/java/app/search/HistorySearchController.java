/*
 * While the searching flag is set, each text change runs refresh. refresh filters the adapter's
 * full history from getSearchResults on title or address, case-insensitively, and gives the
 * adapter the matches as a flat list along with the keyword. exitSearch regroups the full history
 * by day with BrowserUtils.groupHistoryByDay. Nothing is filtered until the history is loaded into
 * the adapter and enterSearch has set the flag.
 */
package app.search;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.prisario.browser.entity.UserHistoryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.bookmark.ui.HistoryFragment;
import app.browser2.BrowserUtils;
import app.utils.KeyboardUtils;
import org.easyweb.browser.R;
import theme.ThemeManager;

/**
 * The search bar of the history list: while searching, the list holds the visits whose title or
 * address contains the typed text; leaving the search shows the whole history again, by day.
 */
public class HistorySearchController implements TextWatcher, View.OnClickListener {
    private final HistoryFragment fragment;
    private final View searchBar;
    private final EditText input;
    private boolean searching;

    public HistorySearchController(HistoryFragment fragment, View hostView, View contentView) {
        this.fragment = fragment;
        this.searchBar = hostView.findViewById(R.id.search_bar_layout);
        this.input = hostView.findViewById(R.id.search_bar_input);
        input.addTextChangedListener(this);
        contentView.findViewById(R.id.search_bar_close).setOnClickListener(this);
    }

    /** Empties the search field. */
    public void resetInput() {
        // Emptying only non-empty text avoids a needless change event and refresh.
        if (input.length() > 0) {
            input.setText("");
        }
    }

    public boolean isSearching() {
        return searching;
    }

    public void enterSearch() {
        searching = true;
        resetInput();
        showSearchBar();
        input.requestFocus();
        KeyboardUtils.showKeyboard(input, input.getContext());
        // Runs even when the field was already empty, so the list shows no rows when the search
        // opens.
        refresh();
    }

    /** Leaves the search and shows the whole history again. */
    public void exitSearch() {
        if (!searching) {
            return;
        }
        // The flag is cleared before resetInput, so the refresh its text change triggers returns
        // early instead of emptying the list.
        searching = false;
        KeyboardUtils.hideKeyboard(input, input.getContext());
        hideSearchBar();
        resetInput();
        if (fragment.adapter != null && fragment.adapter.getSearchResults() != null) {
            fragment.adapter.setKeyword(null);
            fragment.adapter.setItems(BrowserUtils.groupHistoryByDay(fragment.getActivity(), fragment.adapter.getSearchResults()));
            fragment.adapter.notifyDataSetChanged();
        }
    }

    public void showSearchBar() {
        searchBar.setVisibility(View.VISIBLE);
    }

    public void hideSearchBar() {
        searchBar.setVisibility(View.GONE);
    }

    /** Filters the history again with the typed text (after the history was loaded). */
    public void refresh() {
        if (!searching || fragment.adapter == null || fragment.adapter.getSearchResults() == null) {
            return;
        }
        String keyword = input.getText().toString();
        List<UserHistoryItem> result = new ArrayList<>();
        // An empty keyword leaves the result empty rather than matching everything.
        if (!TextUtils.isEmpty(keyword)) {
            // Both sides are lowercased in the default locale, so typing "Mail" matches a title
            // "mail box".
            String lower = keyword.toLowerCase(Locale.getDefault());
            for (UserHistoryItem item : fragment.adapter.getSearchResults()) {
                if (contains(item.getTitle(), lower) || contains(item.getUrl(), lower)) {
                    result.add(item);
                }
            }
        }
        fragment.adapter.setKeyword(keyword);
        fragment.adapter.setItems(result);
        fragment.adapter.notifyDataSetChanged();
    }

    /** Gives the bar the colours of the current theme. */
    public void updateBackground() {
        ThemeManager.getInstance().applyTo(searchBar);
    }

    private static boolean contains(String text, String lower) {
        // A null title or address never matches.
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
        refresh();
    }

    @Override
    public void onClick(View v) {
        // The close button only has the fragment update its empty state; the search flag and bar
        // are left as they are.
        fragment.updateEmptyState();
    }
}
