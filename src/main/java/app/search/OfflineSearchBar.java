/*
 * Filters the host fragment's offline file list by name as text changes in the search field, and
 * pushes the matching files and the keyword into the host adapter. refresh loads fullList from the
 * adapter and, once searching is enabled, applies the current input text again. Each filter pass
 * copies fullList into a new filteredList and removes names that do not contain the query,
 * ignoring case. The empty view is looked up in the separate parentView, and every show or hide
 * checks it for null while emptyShown records its last state. removeItems and clearLists let the
 * host keep both lists in step after files are deleted.
 */
package app.search;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import app.bookmark.ui.OfflineFileFragment;
import app.utils.KeyboardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.easyweb.browser.R;

public class OfflineSearchBar implements View.OnClickListener, TextView.OnEditorActionListener {

    private OfflineFileFragment host;

    private AppCompatEditText input;
    private AppCompatImageView clearButton;
    private View emptyView;

    private List<File> fullList, filteredList;

    private boolean searching = false;
    private boolean emptyShown = false;

    private View contentView;
    private View parentView;

    public OfflineSearchBar(OfflineFileFragment host, View contentView, View parentView) {
        this.host = host;
        this.contentView = contentView;
        this.parentView = parentView;
        bindViews();
    }

    /**
     * Does nothing until refresh has loaded a non-empty fullList. An empty query restores the full
     * list and hides the clear button and the empty view. Any other query narrows the list.
     */
    private void filter(String query) {
        if (fullList == null || fullList.size() == 0) return;
        if (host == null) return;

        // copy full list to filtered list
        copyList();

        if (!TextUtils.isEmpty(query)) {
            // filter
            applyFilter(query);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            resetHostList();
            clearButton.setVisibility(View.GONE);
            hideEmptyView();
        }
    }

    private void resetHostList() {
        host.getAdapter().setKeyword("");
        host.getAdapter().setFiles(fullList);
        host.getAdapter().notifyDataSetChanged();
    }

    /**
     * Removes from the copy each file whose lowercased name lacks the lowercased query, matching
     * by File.equals. For a.html and B.mht with the query "b", only B.mht is kept. The adapter
     * receives the query as typed.
     */
    private void applyFilter(String query) {
        String lowerQuery = query.toLowerCase();
        for (int i = 0; i < fullList.size(); i++) {
            if (!fullList.get(i).getName().toLowerCase().contains(lowerQuery))
                filteredList.remove(fullList.get(i));
        }
        // empty view ?
        if (filteredList.size() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
        host.getAdapter().setKeyword(query);
        host.getAdapter().setFiles(filteredList);
        host.getAdapter().notifyDataSetChanged();
    }

    /**
     * The flag is cleared even when emptyView is null, so emptyShown always reflects the last
     * request.
     */
    private void hideEmptyView() {
        if (emptyShown) {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            emptyShown = false;
        }
    }

    private void bindViews() {
        // If either view is missing, nothing is bound and the input, clear button and empty view
        // stay null.
        if (contentView == null || parentView == null) return;

        // empty view
        emptyView = parentView.findViewById(R.id.offline_empty);

        // input
        input = contentView.findViewById(R.id.find_on_page_input);
        input.setOnEditorActionListener(this);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String query = editable.toString();
                // This also fires on clearInput and on the clear button's setText(""), so both
                // paths restore the full list through filter.
                filter(query);
            }
        });

        // clear button
        clearButton = contentView.findViewById(R.id.find_on_page_input_clear);
        clearButton.setOnClickListener(this);
    }

    private void showEmptyView() {
        if (!emptyShown) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
            emptyShown = true;
        }
    }

    /**
     * Empties both lists in place, so any other holder of the same list objects sees them emptied
     * too.
     */
    public void clearLists() {
        if (fullList != null) {
            fullList.clear();
        }
        if (filteredList != null) {
            filteredList.clear();
        }
    }

    public void copyList() {
        if (fullList == null) return;
        filteredList = new ArrayList<>();
        filteredList.addAll(fullList);
    }

    /**
     * Only sets the flag and the hint. exitSearch leaves searching set, so later refresh calls
     * keep applying the input text, which is empty after an exit and so restores the full list.
     */
    public void enableSearch() {
        if (!searching) {
            searching = true;
            input.setHint(R.string.search);
        }
    }

    public void exitSearch() {
        KeyboardUtils.hideKeyboard(input, host.getContext());
        // clearInput goes through the text watcher, which already resets the adapter when fullList
        // has entries. The explicit reset and hide below still apply when filter returned early
        // because fullList was null or empty.
        clearInput();

        // reset origin list
        resetHostList();
        hideEmptyView();
    }

    public boolean isInputEmpty() {
        return TextUtils.isEmpty(input.getText());
    }

    /**
     * Refresh filter
     */
    public void refresh() {
        if (host == null || host.getAdapter() == null) return;
        // Takes the adapter's current files as fullList. While searching, the input text is
        // applied again so the new files are filtered at once; otherwise the list is only copied.
        fullList = host.getAdapter().getFiles();
        if (searching && input != null) {
            filter(input.getText().toString());
        } else {
            copyList();
        }

        // empty view
        if (searching && filteredList.size() == 0) {
            showEmptyView();
        }
    }

    /**
     * Drops the given files from both lists using File.equals, including every duplicate, so the
     * next filter pass does not bring deleted files back.
     */
    public void removeItems(List<File> list) {
        if (fullList != null) {
            fullList.removeAll(list);
        }
        if (filteredList != null) {
            filteredList.removeAll(list);
        }
    }

    public void clearInput() {
        input.setText("");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.find_on_page_close) {
            host.onContentChanged();
        } else if (id == R.id.find_on_page_input_clear) {
            input.setText("");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The listed IME actions hide the keyboard and return true to consume the action. Anything
        // else returns false for default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_SEND
                || (event != null && event.getAction() == KeyEvent.KEYCODE_ENTER)) {
            KeyboardUtils.hideKeyboard(input, host.getContext());
            return true;
        }
        return false;
    }
}
