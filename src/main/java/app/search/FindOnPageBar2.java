/*
 * Filters a list of offline files by name as the user types and pushes the result into the host
 * fragment's adapter. Each text change runs filter, which rebuilds filteredList from fullList,
 * drops names that do not contain the query (ignoring case), and hands either the narrowed or the
 * full list to the adapter along with the keyword. fullList has to be loaded through refresh
 * before typing has any effect, because filter does nothing while it is null or empty. openSearch,
 * closeSearch, exitSearch, resetInput and focusInput swap visibility between the offline toolbar
 * and the input row, and emptyShown tracks the no-results view so it is toggled only on a real
 * change.
 */
package app.search;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import app.bookmark.ui.OfflineFileFragment;
import app.utils.KeyboardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.easyweb.browser.R;
import theme.ThemeManager;

public class FindOnPageBar2 implements View.OnClickListener, TextView.OnEditorActionListener {

    private OfflineFileFragment host;

    private AppCompatEditText inputEdit;
    private AppCompatImageView clearButton;
    private FrameLayout inputLayout;
    private View emptyView;

    /**
     * fullList is read from the adapter in refresh. filteredList is rebuilt as a fresh copy on
     * every filter pass, so removals made while filtering never touch fullList.
     */
    private List<File> fullList, filteredList;

    private boolean searching = false;
    /**
     * Mirrors the empty view's visibility, so the show and hide branches only call setVisibility
     * when the state actually flips.
     */
    private boolean emptyShown = false;

    private View contentView;
    private View parentView;

    public FindOnPageBar2(OfflineFileFragment host, View contentView) {
        this.host = host;
        this.contentView = contentView;
        // parentView is set to the same view as contentView, so the empty view is looked up inside
        // the same layout as the input row.
        this.parentView = contentView;
        bindViews();
    }

    /**
     * Runs on every text change. A null or empty query shows the full list and hides the clear
     * button and any empty view. Any other query narrows the list and shows the clear button.
     */
    private void filter(String query) {
        if (fullList == null || fullList.size() == 0) return;
        if (host == null) return;

        // copy full list to filtered list
        copyList();

        // The copy above has to come first, because applyFilter removes non-matching files from
        // filteredList in place.
        if (!TextUtils.isEmpty(query)) {
            // filter
            applyFilter(query);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            restoreList();
            clearButton.setVisibility(View.GONE);
            if (emptyShown) {
                emptyView.setVisibility(View.GONE);
                emptyShown = false;
            }
        }
    }

    private void restoreList() {
        host.getAdapter().setKeyword("");
        host.getAdapter().setFiles(fullList);
        host.getAdapter().notifyDataSetChanged();
    }

    /**
     * Walks fullList and removes from the copy each file whose lowercased name lacks the
     * lowercased query. For files Notes.html and photo.mht with the query "NOT", only photo.mht is
     * removed. Removal goes through File.equals, so files are matched by path.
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
            if (emptyShown) {
                emptyView.setVisibility(View.GONE);
                emptyShown = false;
            }
        }
        // The adapter receives the query as typed, not the lowercased form used for matching.
        host.getAdapter().setKeyword(query);
        host.getAdapter().setFiles(filteredList);
        host.getAdapter().notifyDataSetChanged();
    }

    private void bindViews() {
        // If either view is missing, nothing is bound and every view field stays null, so the
        // later methods that use them need both views.
        if (contentView == null || parentView == null) return;

        inputLayout = contentView.findViewById(R.id.find_on_page_input_layout);

        // 返回
        contentView.findViewById(R.id.find_on_page_close).setOnClickListener(this);

        // empty view
        emptyView = parentView.findViewById(R.id.find_empty_view);
        ((ImageView) emptyView.findViewById(R.id.find_empty_view_icon))
                .setImageResource(R.drawable.no_search_result_offline_page);

        // 输入框
        inputEdit = contentView.findViewById(R.id.find_on_page_input);
        inputEdit.setOnEditorActionListener(this);
        // 输入框文字改变
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String query = editable.toString();
                // This also fires for setText calls, so clearing the text from the clear button or
                // from resetInput restores the full list through filter as well.
                filter(query);
            }
        });

        // 清空按钮
        clearButton = contentView.findViewById(R.id.find_on_page_input_clear);
        clearButton.setOnClickListener(this);
    }

    private void showEmptyView() {
        if (!emptyShown) {
            emptyView.setVisibility(View.VISIBLE);
            emptyShown = true;
        }
    }

    /**
     * Does nothing while fullList is null, which leaves filteredList as it was.
     */
    public void copyList() {
        if (fullList == null) return;
        filteredList = new ArrayList<>();
        filteredList.addAll(fullList);
    }

    public void openSearch() {
        // The guard stops repeated calls from hiding the toolbar and showing the keyboard again
        // while a search is already open.
        if (!searching) {
            searching = true;
            contentView.findViewById(R.id.bm_offline_toolbar).setVisibility(View.GONE);
            inputLayout.setVisibility(View.VISIBLE);
            inputEdit.setHint(R.string.search);
            inputEdit.requestFocus();
            // The keyboard is requested 200 ms after requestFocus, scheduled on a new Timer.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(inputEdit, host.getContext());
                }
            }, 200);
        }
    }

    /**
     * Hides the keyboard after the same 200 ms delay, then resets the input, which brings the
     * toolbar back and re-filters with an empty query through the text watcher. The explicit
     * restoreList and empty-view hide still apply when filter returned early because fullList was
     * empty.
     */
    public void closeSearch() {
        if (searching) {
            searching = false;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    KeyboardUtils.hideKeyboard(inputEdit, host.getContext());
                }
            }, 200);
            resetInput();

            // reset origin list
            restoreList();
            if (emptyShown) {
                emptyView.setVisibility(View.GONE);
                emptyShown = false;
            }
        }
    }

    /**
     * Only hides the keyboard and swaps the toolbar and input row back. The searching flag, the
     * input text and the adapter's list stay as they are.
     */
    public void exitSearch() {
        KeyboardUtils.hideKeyboard(inputEdit, host.getContext());
        contentView.findViewById(R.id.bm_offline_toolbar).setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.GONE);
    }

    public boolean isSearching() {
        return searching;
    }

    /**
     * 刷新监听
     */
    public void refresh() {
        // Reloads fullList from the adapter. While searching, the current input text is applied
        // again so newly loaded files are filtered too; otherwise the list is only copied.
        if (host == null || host.getAdapter() == null) return;
        fullList = host.getAdapter().getFiles();
        if (searching && inputEdit != null) {
            filter(inputEdit.getText().toString());
        } else {
            copyList();
        }

        // empty view
        if (searching && filteredList.size() == 0) {
            showEmptyView();
        }
    }

    public void updateBackground() {
        if (ThemeManager.getInstance().loadNightMode()) {
            inputLayout.setBackgroundResource(R.drawable.find_input_bg_night);
        } else {
            inputLayout.setBackgroundResource(R.drawable.find_input_bg_day);
        }
    }

    /**
     * setText("") triggers the text watcher, so the adapter also gets the full list back when
     * fullList has entries.
     */
    public void resetInput() {
        contentView.findViewById(R.id.bm_offline_toolbar).setVisibility(View.VISIBLE);
        inputEdit.setText("");
        inputLayout.setVisibility(View.GONE);
    }

    public void focusInput() {
        contentView.findViewById(R.id.bm_offline_toolbar).setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
        inputEdit.requestFocus();
        KeyboardUtils.showKeyboard(inputEdit, host.getContext());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.find_on_page_close) {
            // The close button hands control to the host through onContentChanged instead of
            // closing the bar here.
            host.onContentChanged();
        } else if (id == R.id.find_on_page_input_clear) {
            inputEdit.setText("");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any of the listed IME actions hides the keyboard and returns true to consume the action.
        // Other actions return false, so the editor's default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_SEND
                || (event != null && event.getAction() == KeyEvent.KEYCODE_ENTER)) {
            KeyboardUtils.hideKeyboard(inputEdit, host.getContext());
            return true;
        }
        return false;
    }
}
