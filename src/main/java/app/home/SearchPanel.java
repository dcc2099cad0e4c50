/*
 * Runs the browser's search input panel by wiring the edit field, action buttons, search-type
 * tabs, current-page and clipboard shortcut rows, a label cloud of past searches and a list of
 * matches to one listener object. loadLabels reads past searches, bookmarks and history on a
 * background thread into fields, and filterHistory scans those fields on every non-empty edit.
 * Text edits flow through onTextChanged, which toggles buttons, labels and list, while
 * afterTextChanged hands the text to SuggestionLoader. Every submit path ends in submitSearch or
 * submitSearchWithType, which close the search fragment, load the text in a tab and, unless
 * no-trace mode is on, store it in search history.
 */
package app.home;

import app.bookmark.ui.SearchFragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import executor.BackgroundExecutor;

import app.adapter.SearchAdapter;

import app.dialog.PastePopupMenu;

import app.browser.BrowserDatabase;

import app.prefs.BookmarkManager;

import thumbnail.FaviconLoader;

import app.page.PageInfo;

import tab.BrowserTab;
import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.entity.UserHistoryItem;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.prisario.adv.NativeAdsContainer;
import com.prisario.browser.entity.SearchHistoryItem;
import com.prisario.browser.view.TouchView;
import com.prisario.browser.view.labelview.StackLabel;

import app.files.UrlUtils;

import app.utils.MainThreadHandler;
import app.utils.CollectionUtils;
import app.utils.ToastUtil;
import app.utils.ThemeStates;
import app.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

import common.ClipboardHelper;

import app.webview.NoTraceMode;

import app.search.LazyFlag;
import app.search.WebViewManager;

import app.browser2.SearchUrls;
import app.browser2.BrowserUtils2;

import app.suggest.SuggestionLoader;

import theme.ThemeManager;

import dialog.ConfirmDialog;

import app.label.OnLabelClickListener;
import app.label.OnLabelLongClickListener;

import org.easyweb.browser.R;

/**
 * Serves as the editor-action, text-watcher and click listener for the panel's views, so onClick
 * has to tell callers apart by the clicked view's id.
 */
public class SearchPanel implements TextView.OnEditorActionListener, TextWatcher, View.OnClickListener {
    private final AppCompatEditText inputField;
    private final AppCompatImageView goButton;
    private final AppCompatImageView clearButton;
    private final AppCompatImageView incognitoButton;
    private final TextView cancelButton;
    private final View deleteButton;
    private final View micLayout;
    private final RecyclerView historyList;
    private final SearchAdapter historyAdapter;
    private final View labelWrap;
    private final StackLabel labelView;
    private final TextView imageTab;
    private final TextView videoTab;
    private final TextView wikiTab;
    private final TextView newsTab;
    private final TextView shoppingTab;
    private final View assistSearchLayout;
    private final View currentPageInfoLayout;
    private final AppCompatImageView currentPageIcon;
    private final TextView currentPageTitle;
    private final TextView currentPageUrl;
    private final View usefulInputLayout;
    private final View clipboardInfoLayout;
    /**
     * Reused on each touch event to hold the clear button's on-screen bounds.
     */
    private final Rect visibleRect = new Rect();
    private final Activity activity;
    private final View rootView;
    /**
     * Holds the last paste menu built by showPasteMenu and stays null until one has been shown.
     */
    public PastePopupMenu popupMenu;
    /**
     * Bookmarks and history are assigned by loadLabels on a background thread and are only read by
     * filterHistory.
     */
    private List<BookmarkItem> bookmarks;
    private List<UserHistoryItem> histories;
    /**
     * Stored search strings: loadLabels replaces the list, label deletes shrink it and
     * confirmClearHistory empties it, and the same list is handed to the adapter and the label
     * view.
     */
    private ArrayList<String> suggestions;
    private TextView clipboardContent;
    private TextView clipboardTitle;
    private View adsParent;
    private NativeAdsContainer adsContainer;

    /**
     * Set from the constructor's voice flag and consumed once by startPendingVoice.
     */
    private boolean voicePending = false;

    /**
     * Binds and prefills the input before any listener is attached, wires every view, refreshes
     * the shortcut rows, shows the keyboard after a delay and finally starts the label load.
     */
    public SearchPanel(Activity activity, AppCompatEditText inputField, View rootView, boolean voice) {
        this.activity = activity;
        this.inputField = inputField;
        this.rootView = rootView;
        this.voicePending = voice;
        suggestions = new ArrayList<>();
        incognitoButton = rootView.findViewById(R.id.search_traceless);
        // The incognito marker is shown only while no-trace mode is enabled.
        incognitoButton.setVisibility(NoTraceMode.getInstance().isEnabled() ? View.VISIBLE : View.GONE);
        micLayout = rootView.findViewById(R.id.search_mic_layout);
        micLayout.setOnClickListener(this);
        cancelButton = rootView.findViewById(R.id.search_cancel);
        cancelButton.setOnClickListener(this);
        goButton = rootView.findViewById(R.id.search_go);
        goButton.setOnClickListener(this);
        deleteButton = rootView.findViewById(R.id.search_delete);
        deleteButton.setOnClickListener(this);
        inputField.setFocusable(true);
        inputField.requestFocus();
        inputField.setFocusableInTouchMode(true);

        // The field is prefilled with the current page URL, but starts empty when there is no web
        // view, the page is the home page or the URL is empty.
        final CustomWebView webView = WebViewManager.getInstance().getCurrentWebViewView();
        String query = "";
        if (webView != null && !webView.isHomePage()) {
            String url = webView.getUrl();
            if (!TextUtils.isEmpty(url)) {
                query = url;
            }
        }
        // This runs before addTextChangedListener below, so the prefill neither triggers
        // onTextChanged (which would reach historyAdapter before it exists) nor SuggestionLoader;
        // setInputText updates the buttons itself for that reason. selectAll lets the first
        // keystroke replace the prefilled URL.
        setInputText(query);
        inputField.selectAll();
        inputField.setOnEditorActionListener(this);
        inputField.addTextChangedListener(this);
        inputField.setOnClickListener(this);
        historyList = rootView.findViewById(R.id.history);
        // setHasFixedSize tells RecyclerView that adapter changes do not alter the list view's own
        // size.
        historyList.setHasFixedSize(true);
        historyList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        historyAdapter = new SearchAdapter(activity);

        historyList.setAdapter(historyAdapter);
        usefulInputLayout = rootView.findViewById(R.id.useful_input_layout);

        assistSearchLayout = rootView.findViewById(R.id.assist_search_layout);
        // The assist tabs can appear only when isPageSearchEnabled is true, that is when
        // WebViewManager reports fullscreen; then SearchUrls picks the visibility from the current
        // text. onTextChanged reapplies the same rule on each edit.
        assistSearchLayout.setVisibility(isPageSearchEnabled() ? SearchUrls.getAssistVisibility(ClipboardHelper.getText(inputField)) : View.GONE);
        imageTab = rootView.findViewById(R.id.search_image);
        imageTab.setOnClickListener(this);
        videoTab = rootView.findViewById(R.id.search_video);
        videoTab.setOnClickListener(this);
        wikiTab = rootView.findViewById(R.id.search_wiki);
        wikiTab.setOnClickListener(this);
        newsTab = rootView.findViewById(R.id.search_news);
        newsTab.setOnClickListener(this);
        shoppingTab = rootView.findViewById(R.id.search_shopping);
        shoppingTab.setOnClickListener(this);
        //currentPageInfoLayout
        currentPageInfoLayout = rootView.findViewById(R.id.current_page_info_layout);
        currentPageInfoLayout.setOnClickListener(this);
        currentPageIcon = rootView.findViewById(R.id.current_page_info_icon);
        currentPageTitle = rootView.findViewById(R.id.current_page_info_title);
        currentPageUrl = rootView.findViewById(R.id.current_page_info_url);
        View clipShare = rootView.findViewById(R.id.current_page_info_share);
        clipShare.setOnClickListener(this);
        View clipCopy = rootView.findViewById(R.id.current_page_info_copy);
        clipCopy.setOnClickListener(this);
        View clipEdit = rootView.findViewById(R.id.current_page_info_edit);
        clipEdit.setOnClickListener(this);

        labelWrap = rootView.findViewById(R.id.label_wrap);
        labelView = rootView.findViewById(R.id.stackLabelView);
        clearButton = rootView.findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(this);
        clipboardInfoLayout = rootView.findViewById(R.id.clipboard_info_layout);
        clipboardInfoLayout.setOnClickListener(this);
        clipboardContent = rootView.findViewById(R.id.clipboard_info_content);
        clipboardTitle = rootView.findViewById(R.id.clipboard_info_title);
        View clipGo = rootView.findViewById(R.id.clipboard_info_input);
        clipGo.setOnClickListener(this);
        // Both refreshes end in updateUsefulInputVisibility, which reads assistSearchLayout's
        // visibility, so they must come after it is set above. The clipboard refresh is posted and
        // runs later on the main thread.
        refreshCurrentPageInfo();
        refreshClipboardInfo();
        final int bannerVMargin = activity.getResources().getDimensionPixelSize(R.dimen.search_page_banner_container_v_margin);
        adsParent = rootView.findViewById(R.id.native_ads_container_parent);
        adsContainer = rootView.findViewById(R.id.native_ads_container);
        // Puts the banner margin below the ad parent only while an ad view is present; a null ad
        // view resets the margin to 0.
        adsContainer.setOnNativeViewChangedListener(new NativeAdsContainer.OnNativeViewChangedListener() {
            @Override
            public void onNativeViewChanged(NativeAdView nativeAdView) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adsParent.getLayoutParams();
                params.bottomMargin = nativeAdView != null ? bannerVMargin : 0;
                adsParent.setLayoutParams(params);
            }
        });
        // The keyboard is requested 200 ms later on the main thread rather than at once.
        MainThreadHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(inputField, activity);
            }
        }, 200);
        // Started last, once every view the loaded data touches is bound.
        loadLabels();
    }

    /**
     * Reads search history, bookmarks and history on a background thread, then on the UI thread
     * fills the adapter and label cloud and attaches the label listeners; with no stored searches
     * the label area is hidden instead. It reruns after the clear button's delete confirmation.
     */
    private void loadLabels() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<String> urls = BrowserDatabase.getInstance().getSearchHistoryUrls();
                suggestions = (ArrayList<String>) urls;
                bookmarks = BookmarkManager.getInstance().getBookmarks(0);
                histories = BookmarkManager.getInstance().getHistory();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // urls is the same list object that was just assigned to suggestions.
                        if (!urls.isEmpty()) {
                            historyAdapter.updateData(null, null, suggestions, true);
                            // At most 20 labels are shown: with 35 stored searches, subList(0, 20)
                            // shows the first 20 while the adapter above still receives all 35.
                            labelView.setLabelList(suggestions.size() > 20 ? suggestions.subList(0, 20) : suggestions);
                            labelView.setOnLabelClickListener(new OnLabelClickListener() {
                                @Override
                                public void onLabelClick(View view, String text) {
                                    // In edit mode only a tap on a label's delete icon acts: it
                                    // removes that search from the database and from the in-memory
                                    // list, and hides the area once none remain. Outside edit mode
                                    // a tap submits the label's text.
                                    if (labelView.isEditable()) {
                                        if (view.getId() == R.id.item_delete_icon) {
                                            BrowserDatabase.getInstance().deleteSearchHistory(text);
                                            suggestions.remove(text);
                                            if (suggestions.isEmpty()) {
                                                labelWrap.setVisibility(View.GONE);
                                            }
                                        }
                                    } else {
                                        submitSearch(text);
                                    }
                                }
                            });
                            // A long press enters edit mode and tints the clear button red, the
                            // same state the clear button's first tap sets.
                            labelView.setOnLabelLongClickListener(new OnLabelLongClickListener() {
                                @Override
                                public void onLabelLongClick(View view, String text) {
                                    if (!labelView.isEditable()) {
                                        labelView.setEditable(true);
                                        clearButton.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
                                    }
                                }
                            });
                            ((TouchView) rootView.findViewById(R.id.touch_view)).setTouchListener(labelView, new TouchView.TouchListener() {
                                @Override
                                public void onTouch(View v, MotionEvent ev) {
                                    // A touch outside the clear button ends edit mode and restores
                                    // its theme; touches on the clear button are excluded so that
                                    // its second tap still reaches onClick and opens the delete
                                    // dialog.
                                    clearButton.getGlobalVisibleRect(visibleRect);
                                    if (!visibleRect.contains((int) ev.getRawX(), (int) ev.getRawY()) && labelView.isEditable()) {
                                        labelView.setEditable(false);
                                        ThemeManager.getInstance().applyThemeToView(clearButton, true);
                                    }
                                }
                            });
                        } else {
                            labelWrap.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Gives all five search-type tabs the night or day input background.
     */
    private void updateTabBackground() {
        int icon = ThemeManager.getInstance().loadNightMode() ? R.drawable.find_input_bg_night : R.drawable.find_input_bg_day;
        imageTab.setBackgroundResource(icon);
        videoTab.setBackgroundResource(icon);
        wikiTab.setBackgroundResource(icon);
        newsTab.setBackgroundResource(icon);
        shoppingTab.setBackgroundResource(icon);
    }

    /**
     * Posted to the main thread. Clipboard text that UrlUtils treats as a URL gets the visit
     * title, other text gets the search title, and an empty clipboard hides the row.
     */
    private void refreshClipboardInfo() {
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String content = ClipboardHelper.getClipboardText(activity);
                if (!TextUtils.isEmpty(content)) {
                    clipboardTitle.setText(UrlUtils.isUrl(content) ? R.string.visit : R.string.search);
                    clipboardContent.setText(content);
                } else {
                    clipboardInfoLayout.setVisibility(View.GONE);
                }
                updateUsefulInputVisibility();
            }
        });
    }

    /**
     * The current page row is shown only when not fullscreen and the current tab has page info; it
     * shows the favicon, falling back to a night or day web icon, plus the title and URL. Every
     * other case hides the row, and both paths end by updating the shared container.
     */
    private void refreshCurrentPageInfo() {
        if (!isPageSearchEnabled()) {
            BrowserTab tab = WebViewManager.getInstance().getCurrentTab();
            if (tab != null) {
                PageInfo webItem = tab.getPageInfo();
                if (webItem != null) {
                    currentPageInfoLayout.setVisibility(View.VISIBLE);
                    FaviconLoader.loadIcon(currentPageIcon, webItem.getFavicon(webItem.getUrl()), ThemeManager.getInstance().loadNightMode() ? R.drawable.ic_search_web_night : R.drawable.ic_search_web_day);
                    currentPageTitle.setText(webItem.getTitle());
                    currentPageUrl.setText(webItem.getUrl());
                    updateUsefulInputVisibility();
                    return;
                }
            }
        }
        currentPageInfoLayout.setVisibility(View.GONE);
        updateUsefulInputVisibility();
    }

    /**
     * The shared container stays visible while at least one of the current-page, clipboard or
     * assist rows is visible, and is hidden only when none of them is.
     */
    private void updateUsefulInputVisibility() {
        if (currentPageInfoLayout.getVisibility() == View.VISIBLE || clipboardInfoLayout.getVisibility() == View.VISIBLE || assistSearchLayout.getVisibility() == View.VISIBLE) {
            usefulInputLayout.setVisibility(View.VISIBLE);
        } else {
            usefulInputLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Empty input shows cancel and, when LazyFlag's feature is enabled, the mic; non-empty input
     * swaps these for delete and go.
     */
    private void updateButtons(boolean empty) {
        micLayout.setVisibility(empty && LazyFlag.getInstance().isFeatureEnabled() ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(empty ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(empty ? View.GONE : View.VISIBLE);
        goButton.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens the system chooser for a plain-text send, with the URL as the text and the share
     * string as the subject.
     */
    private void shareUrl(String url) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.ac_share));
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        Intent shareChooser = Intent.createChooser(shareIntent, activity.getString(R.string.ac_share));
        activity.startActivity(shareChooser);
    }

    /**
     * The menu is offered only when the clipboard has text and the input is absent or empty.
     */
    private void showPasteMenu(View anchor) {
        final String url = ClipboardHelper.getClipboardText(activity);
        if (!TextUtils.isEmpty(url) && (inputField == null || inputField.getText() == null || TextUtils.isEmpty(inputField.getText()))) {
            popupMenu = new PastePopupMenu(activity);
            popupMenu.setListener(new PastePopupMenu.PasteClickListener() {
                @Override
                public void onPasteClick(PastePopupMenu menu, View v) {
                    menu.close();
                    setInputText(url);
                    // The cursor goes to the end of the pasted text. With the PasteAndGo tag, if
                    // the field holds fewer characters than the clipboard, for example 30 of 50,
                    // the full clipboard text is submitted; otherwise the field's text is.
                    int position = TextUtils.isEmpty(inputField.getText()) ? 0 : inputField.getText().length();
                    inputField.setSelection(position);
                    if ("PasteAndGo".equals(v.getTag())) {
                        submitSearch(url.length() > position ? url : inputField.getText().toString());
                    }
                }
            });
            popupMenu.show(anchor);
        }
    }

    /**
     * Case-insensitive substring match of the keyword against bookmark and history titles and URLs
     * and against stored searches. A result list stays null when nothing matches: for the keyword
     * goo with one bookmark titled Google and nothing else matching, the adapter gets that one
     * bookmark and null for the other two lists. Runs under a lock on the SearchAdapter class.
     */
    private void filterHistory(String keyword) {
        if (historyAdapter == null) {
            return;
        }
        synchronized (SearchAdapter.class) {
            String upperKeyword = keyword.toUpperCase();
            List<String> suggestionResult = null;
            List<BookmarkItem> bookmarkResult = null;
            if (!CollectionUtils.isEmpty(bookmarks)) {
                for (BookmarkItem bookmarkItem : bookmarks) {
                    String title = bookmarkItem.getTitle();
                    String url = bookmarkItem.getUrl();
                    if ((!TextUtils.isEmpty(title) && title.toUpperCase().contains(upperKeyword))
                            || (!TextUtils.isEmpty(url) && url.toUpperCase().contains(upperKeyword))) {
                        if (bookmarkResult == null) {
                            bookmarkResult = new ArrayList<>();
                        }
                        bookmarkResult.add(bookmarkItem);
                    }
                }
            }
            List<UserHistoryItem> historyResult = null;
            if (!CollectionUtils.isEmpty(histories)) {
                for (UserHistoryItem historyItem : histories) {
                    String title = historyItem.getTitle();
                    String url = historyItem.getUrl();
                    if ((!TextUtils.isEmpty(title) && title.toUpperCase().contains(upperKeyword))
                            || (!TextUtils.isEmpty(url) && url.toUpperCase().contains(upperKeyword))) {
                        if (historyResult == null) {
                            historyResult = new ArrayList<>();
                        }
                        historyResult.add(historyItem);
                    }
                }
            }
            if (!CollectionUtils.isEmpty(suggestions)) {
                for (String suggestion : suggestions) {
                    if (!TextUtils.isEmpty(suggestion) && suggestion.toUpperCase().contains(upperKeyword)) {
                        if (suggestionResult == null) {
                            suggestionResult = new ArrayList<>();
                        }
                        suggestionResult.add(suggestion);
                    }
                }
            }
            historyAdapter.updateData(bookmarkResult, historyResult, suggestionResult, false);
        }
    }

    /**
     * True exactly when WebViewManager reports fullscreen; this condition turns the assist tabs on
     * and the current page row off.
     */
    private boolean isPageSearchEnabled() {
        return WebViewManager.getInstance().isFullscreen();
    }

    /**
     * Returns 0 when there is no input field.
     */
    public int getTextLength() {
        if (inputField == null) return 0;

        return inputField.length();
    }

    /**
     * Detaches this panel from text changes, so later edits no longer update the buttons, lists or
     * suggestions.
     */
    public void removeTextWatcher() {
        inputField.removeTextChangedListener(this);
    }

    /**
     * Forwards suggestion words to the adapter and ignores the call when there is no adapter.
     */
    public void setSuggestions(List<String> mSugglist) {
        if (historyAdapter != null) {
            historyAdapter.setAssociativeWords(mSugglist);
        }
    }

    /**
     * Recolors the incognito icon and cancel text with fixed night or day colors, refreshes the
     * tabs, list rows and labels, and gives the ad parent, shortcut container, label area and list
     * the same night or day background.
     */
    public void applyTheme() {
        ImageViewCompat.setImageTintList(incognitoButton, new ColorStateList(new int[][]{ThemeStates.DEFAULT_STATES}, new int[]{ThemeManager.getInstance().loadNightMode() ? 0xFFFFFFFF : 0xFF717172}));
        cancelButton.setTextColor(ThemeManager.getInstance().loadNightMode() ? 0xFFFFFFFF : 0xFF1D1D1D);
        updateTabBackground();
        if (historyAdapter != null) {
            historyAdapter.notifyDataSetChanged();
        }

        if (labelView != null) {
            labelView.refreshTheme();
        }
        int bgResId = ThemeManager.getInstance().loadNightMode() ? R.drawable.shape_search_history_bg_dark : R.drawable.shape_search_history_bg_light;
        adsParent.setBackgroundResource(bgResId);
        ThemeManager.getInstance().applyTo(adsContainer);
        usefulInputLayout.setBackgroundResource(bgResId);
        labelWrap.setBackgroundResource(bgResId);
        historyList.setBackgroundResource(bgResId);
    }

    /**
     * Replaces the input text and puts the cursor at its end.
     */
    public void fillInput(String content) {
        if (inputField != null) {
            setInputText(content);
            inputField.setSelection(inputField.length());
        }
    }

    /**
     * Updates the buttons directly because the text watcher is not yet attached when the
     * constructor calls this; null or empty text counts as empty.
     */
    public void setInputText(String text) {
        inputField.setText(text);
        updateButtons(inputField.getText() == null || TextUtils.isEmpty(inputField.getText().toString()));
    }

    @Override
    public void afterTextChanged(Editable s) {
        SuggestionLoader.load(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.search_mic_layout) { //start voice input
            // Request code 300, the same one startPendingVoice uses.
            BrowserUtils2.startVoiceRecognition(activity, 300, findSearchFragment());
        } else if (vid == R.id.search_cancel) { //cancel edit, close panel
            activity.onBackPressed();
        } else if (vid == R.id.search_delete) { //clear input
            setInputText("");
        } else if (vid == R.id.search_go) { //goto
            this.submitSearch(ClipboardHelper.getText(inputField));
        } else if (vid == R.id.search) {  //show paste menu
            showPasteMenu(v);
        } else if (vid == R.id.search_image) {
            this.submitSearchWithType(ClipboardHelper.getText(inputField), 0);
        } else if (vid == R.id.search_video) {
            this.submitSearchWithType(ClipboardHelper.getText(inputField), 1);
        } else if (vid == R.id.search_wiki) {
            this.submitSearchWithType(ClipboardHelper.getText(inputField), 2);
        } else if (vid == R.id.search_news) {
            this.submitSearchWithType(ClipboardHelper.getText(inputField), 3);
        } else if (vid == R.id.search_shopping) {
            this.submitSearchWithType(ClipboardHelper.getText(inputField), 4);
        } else if (vid == R.id.clipboard_info_input) {
            // The clipboard row's input button only copies the row's text into the field, while a
            // tap on the row itself submits it.
            fillInput(clipboardContent.getText().toString());
        } else if (vid == R.id.clipboard_info_layout) {
            submitSearch(clipboardContent.getText().toString());
        } else if (vid == R.id.current_page_info_layout) {
            submitSearch(currentPageUrl.getText().toString());
        } else if (vid == R.id.current_page_info_share) {
            shareUrl(currentPageUrl.getText().toString());
        } else if (vid == R.id.current_page_info_copy) {
            // Hides the keyboard before copying the current page URL and confirming with a toast.
            KeyboardUtils.hideKeyboard(inputField, activity);
            ClipboardHelper.copy(activity, currentPageUrl.getText().toString());
            ToastUtil.show(activity, R.string.menu_copy_succeed);
        } else if (vid == R.id.current_page_info_edit) {
            setInputText(currentPageUrl.getText().toString());
            inputField.setSelection(inputField.length());
        } else if (vid == R.id.btn_clear) {
            // Two-step clear: the first tap enters label edit mode with a red clear button, and a
            // tap while editing hides the keyboard and shows a confirmation 100 ms later. On
            // delete, search history is cleared off the main thread, then loadLabels reruns to
            // rebuild or hide the label area from what the database returns.
            if (!labelView.isEditable()) {
                labelView.setEditable(true);
                clearButton.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
            } else {
                KeyboardUtils.hideKeyboard(inputField, activity);
                MainThreadHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ConfirmDialog.Builder builder = BrowserUtils2.newDialogBuilder(activity);
                        builder.title = activity.getString(R.string.delete);
                        builder.message = activity.getString(R.string.clear_search_history);
                        builder.negativeButtonText = activity.getString(R.string.cancel);
                        builder.positiveButtonText = activity.getString(R.string.delete);
                        builder.positiveButtonListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int position) {
                                BackgroundExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        BrowserDatabase.getInstance().clearSearchHistory();
                                        loadLabels();
                                    }
                                });
                                dialog.dismiss();
                            }
                        };
                        ConfirmDialog.show(activity, builder);
                    }
                }, 100);


            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any of the GO, SEARCH, SEND, NEXT or DONE IME actions, or the key event check, submits
        // the current text and consumes the action; other actions return false.
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.KEYCODE_ENTER)) {
            this.submitSearch(ClipboardHelper.getText(inputField));
            return true;
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            hideLabelEditing();
            boolean isTextEmpty = TextUtils.isEmpty(s);
            updateButtons(isTextEmpty);
            if (isTextEmpty) {
                // For empty text the label area comes back only if stored searches exist, and the
                // list is hidden and reset to those searches.
                if (!suggestions.isEmpty()) {
                    labelWrap.setVisibility(View.VISIBLE);
                }
                historyList.setVisibility(View.GONE);
                historyAdapter.setData(null, null, suggestions, null, true);
            } else {
                filterHistory(s.toString());
                labelWrap.setVisibility(View.GONE);
                historyList.setVisibility(View.VISIBLE);
            }
            assistSearchLayout.setVisibility(isPageSearchEnabled() ? SearchUrls.getAssistVisibility(ClipboardHelper.getText(inputField)) : View.GONE);
            refreshCurrentPageInfo();
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Starts voice input at most once for a panel opened with the voice flag; the flag is cleared
     * after the first start.
     */
    public void startPendingVoice() {
        if (voicePending) {
            BrowserUtils2.startVoiceRecognition(activity, 300, findSearchFragment());
            voicePending = false;
        }
    }

    //clear all history
    public void confirmClearHistory() {
        // After confirmation the database is cleared on a background thread, while the in-memory
        // searches are emptied and the adapter's clear button is hidden at once on the UI thread,
        // without waiting for the database.
        ConfirmDialog.Builder builder = BrowserUtils2.newDialogBuilder(activity);
        builder.title = activity.getString(R.string.delete);
        builder.message = activity.getString(R.string.clear_all_history);
        builder.negativeButtonText = activity.getString(R.string.cancel);
        builder.positiveButtonText = activity.getString(R.string.delete);
        builder.positiveButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        BrowserDatabase.getInstance().clearSearchHistory();
                    }
                });
                suggestions.clear();
                historyAdapter.setShowClearButton(false);
                historyAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        };
        ConfirmDialog.show(activity, builder);
    }

    /**
     * Makes the input non-focusable, closes the search fragment if found and loads the text in a
     * tab. Unless no-trace mode is on, it also records the text as a mode 1 search history item
     * timestamped now, inserted off the main thread.
     */
    public void submitSearch(final String content) {
        inputField.setFocusable(false);
        inputField.setFocusableInTouchMode(false);
        SearchFragment searchFragment = findSearchFragment();
        if (searchFragment != null) {
            searchFragment.closeSearch();
        }
        WebViewManager.getInstance().loadUrlInTab(content, false);
        if (!NoTraceMode.getInstance().isEnabled()) {
            final SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
            searchHistoryItem.setUrl(content);
            searchHistoryItem.setTime(System.currentTimeMillis());
            searchHistoryItem.setMode(1);
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    BrowserDatabase.getInstance().insertSearchHistory(searchHistoryItem);
                }
            });
        }
    }

    /**
     * Called on every text change, so typing always leaves label edit mode and resets the clear
     * button's theme.
     */
    public void hideLabelEditing() {
        labelView.setEditable(false);
        ThemeManager.getInstance().applyThemeToView(clearButton, true);
    }

    /**
     * Returns null when the activity is not an AppCompatActivity, or when no fragment with
     * SearchFragment.TAG of that type is attached.
     */
    public SearchFragment findSearchFragment() {
        if (!(activity instanceof AppCompatActivity)) {
            return null;
        }
        AppCompatActivity compatActivity = (AppCompatActivity) activity;
        Fragment fragment = compatActivity.getSupportFragmentManager().findFragmentByTag(SearchFragment.TAG);
        if (fragment instanceof SearchFragment) {
            return (SearchFragment) fragment;
        }
        return null;
    }

    /**
     * Same flow as submitSearch, except that types 0 to 4 turn the text into an image, video,
     * wiki, news or shopping search URL via SearchUrls, and any other type loads the text
     * unchanged. History records the raw text, not the built URL, so searching cats from the video
     * tab stores cats.
     */
    public void submitSearchWithType(final String content, int searchType) {
        inputField.setFocusable(false);
        inputField.setFocusableInTouchMode(false);
        SearchFragment searchFragment = findSearchFragment();
        if (searchFragment != null) {
            searchFragment.closeSearch();
        }
        String query = content;
        switch (searchType) {
            case 0:
                query = SearchUrls.imageSearchUrl(query);
                break;
            case 1:
                query = SearchUrls.videoSearchUrl(query);
                break;
            case 2:
                query = SearchUrls.wikiSearchUrl(query);
                break;
            case 3:
                query = SearchUrls.newsSearchUrl(query);
                break;
            case 4:
                query = SearchUrls.shoppingSearchUrl(query);
                break;
        }
        WebViewManager.getInstance().loadUrlInTab(query, false);
        if (!NoTraceMode.getInstance().isEnabled()) {
            final SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
            searchHistoryItem.setUrl(content);
            searchHistoryItem.setTime(System.currentTimeMillis());
            searchHistoryItem.setMode(1);
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    BrowserDatabase.getInstance().insertSearchHistory(searchHistoryItem);
                }
            });
        }
    }

    /**
     * True while the label cloud is in edit mode, which a long press or the clear button's first
     * tap turns on.
     */
    public boolean isLabelEditing() {
        return labelView.isEditable();
    }
}
