/*
 * Built once for a MainActivity, it looks up the bar's views, wires the buttons, the text watcher
 * and the search action, and attaches a global layout listener to the activity's content view.
 * Typing runs findAllAsync on the current web view and stores it as searchedView. The match count
 * comes back through onFindResultReceived, and previous and next step through that same view.
 * resetState is the shared closing path. unregisterLayoutListener has to be called when the screen
 * goes away, or the listener stays on the view tree.
 */
package app.search;

import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.activity.MainActivity;

import org.easyweb.browser.R;

import app.utils.KeyboardUtils;
import theme.ThemeManager;

/**
 * Find in page: a bar over the bottom of the main screen with the search text, the match count
 * ("current/total") and previous, next and close buttons. It searches the current web view with
 * {@code findAllAsync}/{@code findNext} and clears the highlights when it closes. While the soft
 * keyboard is up, the bar is lifted above it.
 */
public class FindOnPageBar implements View.OnClickListener, TextWatcher, WebView.FindListener {
    private final MainActivity activity;
    private final View barView;
    private final EditText inputView;
    private final TextView countView;
    private final View contentView;
    private final Rect visibleFrame = new Rect();
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private CustomWebView searchedView;

    public FindOnPageBar(MainActivity activity) {
        this.activity = activity;
        this.barView = activity.findViewById(R.id.find_on_page_layout);
        this.inputView = activity.findViewById(R.id.find_on_page_input);
        this.countView = activity.findViewById(R.id.find_on_page_count);
        activity.findViewById(R.id.find_on_page_previous).setOnClickListener(this);
        activity.findViewById(R.id.find_on_page_next).setOnClickListener(this);
        activity.findViewById(R.id.find_on_page_close).setOnClickListener(this);
        // The bar gets a click listener that matches none of the ids, so taps on its background
        // are consumed and do not reach the views beneath.
        barView.setOnClickListener(this);
        inputView.addTextChangedListener(this);
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action moves to the next match and closes the keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    findNext(true);
                    KeyboardUtils.hideKeyboard(inputView, activity);
                    return true;
                }
                return false;
            }
        });
        this.contentView = activity.findViewById(android.R.id.content);
        this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                liftAboveKeyboard();
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public boolean isOpen() {
        return barView.getVisibility() == View.VISIBLE;
    }

    /** Shows the bar with an empty search text and the keyboard up. */
    public void openBar() {
        // resetState runs while the bar is hidden, so the text watcher ignores its setText and no
        // search starts before the bar is shown.
        resetState();
        applyBackground();
        barView.setVisibility(View.VISIBLE);
        inputView.requestFocus();
        KeyboardUtils.showKeyboard(inputView, activity);
    }

    /** Clears the highlights in the page and hides the bar and the keyboard. */
    public void closeBar() {
        KeyboardUtils.hideKeyboard(inputView, activity);
        resetState();
    }

    /** Hides the bar without a search, its text and count empty. */
    public void resetState() {
        // Highlights are cleared before the text changes, in the view that was searched, even if
        // another web view is current now.
        clearMatches();
        inputView.setText("");
        countView.setText("");
        barView.setVisibility(View.GONE);
        // The lift is undone so a later open starts at the bar's normal place.
        barView.setTranslationY(0);
    }

    /** Colours the bar for the current theme. */
    public void applyBackground() {
        boolean night = ThemeManager.getInstance().loadNightMode();
        // Fixed ARGB colours for night and day, after which the theme manager styles the bar's
        // contents.
        barView.setBackgroundColor(night ? 0xFF1F2327 : 0xFFF6F6F6);
        ThemeManager.getInstance().applyTo(barView);
    }

    /** Stops following the keyboard; called when the screen goes away. */
    public void unregisterLayoutListener() {
        if (layoutListener != null) {
            // Nulling the field makes a second call do nothing.
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.find_on_page_previous) {
            findNext(false);
        } else if (id == R.id.find_on_page_next) {
            findNext(true);
        } else if (id == R.id.find_on_page_close) {
            closeBar();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Changes made while the bar is hidden, such as resetState's setText, never start a
        // search.
        if (!isOpen()) {
            return;
        }
        String text = s.toString();
        // Empty text clears the highlights and the count instead of searching for "".
        if (TextUtils.isEmpty(text)) {
            clearMatches();
            countView.setText("");
            return;
        }
        // Searches whichever web view is current at each change and registers this bar as its find
        // listener. With no current view, nothing happens.
        CustomWebView webView = WebViewManager.getInstance().getCurrentWebViewView();
        if (webView != null) {
            searchedView = webView;
            webView.setFindListener(this);
            webView.findAllAsync(text);
        }
    }

    @Override
    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
        // Partial results sent while counting are ignored. The ordinal is zero-based, so ordinal 0
        // of 5 shows "1/5".
        if (isOpen() && isDoneCounting) {
            countView.setText(numberOfMatches == 0 ? "0/0" : (activeMatchOrdinal + 1) + "/" + numberOfMatches);
        }
    }

    private void findNext(boolean forward) {
        // Before any search, or with empty text, previous and next do nothing.
        if (searchedView != null && !TextUtils.isEmpty(inputView.getText())) {
            searchedView.findNext(forward);
        }
    }

    private void clearMatches() {
        if (searchedView != null) {
            searchedView.clearMatches();
            // Detaching the listener keeps late results from this view from writing the count.
            searchedView.setFindListener(null);
            searchedView = null;
        }
    }

    /** Moves the open bar up by the keyboard's height, or back down when it hides. */
    private void liftAboveKeyboard() {
        if (!isOpen()) {
            return;
        }
        contentView.getWindowVisibleDisplayFrame(visibleFrame);
        int[] location = new int[2];
        contentView.getLocationOnScreen(location);
        int contentBottom = location[1] + contentView.getHeight();
        // For example, with the content bottom at screen y 2000 and the visible frame ending at
        // 1200 under the keyboard, covered is 800 and the bar moves up 800. Once the keyboard
        // hides, the frame reaches 2000 and the bar returns to 0. The max keeps the bar from
        // moving down.
        int covered = Math.max(0, contentBottom - visibleFrame.bottom);
        barView.setTranslationY(-covered);
    }
}
