/*
 * Every text change runs refresh, which shows the clear button only for non-empty text and hands
 * the text to the host's file adapter through setKeyword. The filtering and marking happen in that
 * adapter. clearText, reset, clearLists and removeItems all lead back to refresh; clearText gets
 * there through the text watcher. When the host has no adapter yet, only the button changes.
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

import app.bookmark.ui.DownloadFragment2;
import app.utils.KeyboardUtils;
import org.easyweb.browser.R;

/**
 * The name search of the tabbed download page (DownloadFragment2): as the user types, the page's
 * list keeps only the downloads whose name holds the text, with the text marked.
 */
public class BookmarkSearchController implements View.OnClickListener, TextView.OnEditorActionListener {
    private final DownloadFragment2 host;
    private final AppCompatEditText input;
    private final AppCompatImageView clearButton;

    /**
     * contentView holds the input (find_on_page_input) and its clear button; parentView is the
     * page's root.
     */
    public BookmarkSearchController(DownloadFragment2 host, View contentView, View parentView) {
        this.host = host;
        input = contentView.findViewById(R.id.find_on_page_input);
        clearButton = contentView.findViewById(R.id.find_on_page_input_clear);
        clearButton.setOnClickListener(this);
        input.setOnEditorActionListener(this);
        input.addTextChangedListener(new TextWatcher() {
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
        });
    }

    /** Applies the current text to the list again. */
    public void refresh() {
        // A null Editable counts as empty, so the adapter gets "" rather than null.
        String query = input.getText() == null ? "" : input.getText().toString();
        clearButton.setVisibility(TextUtils.isEmpty(query) ? View.GONE : View.VISIBLE);
        // With no adapter yet, the text is applied by a later refresh.
        if (host.getFileAdapter() != null) {
            host.getFileAdapter().setKeyword(query);
        }
    }

    public void showSearchHint() {
        input.setHint(R.string.search);
    }

    /** Empties the input (which shows the whole list again) and closes the keyboard. */
    public void reset() {
        clearText();
        KeyboardUtils.hideKeyboard(input, host.getContext());
    }

    public void clearText() {
        // Setting the text fires afterTextChanged and so refresh, which is how clearing restores
        // the full list.
        input.setText("");
    }

    public boolean isQueryEmpty() {
        return TextUtils.isEmpty(input.getText());
    }

    /** The list was emptied; the search has nothing left to narrow. */
    public void clearLists() {
        refresh();
    }

    /** Downloads left the list; the search is applied to what remains. */
    public void removeItems(java.util.List<?> items) {
        // The removed items themselves are not used; the current keyword is applied again.
        refresh();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.find_on_page_input_clear) {
            clearText();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Search and Done only close the keyboard, because filtering already happened while
        // typing. Consuming them stops the default action; other actions return false and fall
        // through to it.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideKeyboard(input, host.getContext());
            return true;
        }
        return false;
    }
}
