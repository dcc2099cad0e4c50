/*
 * Lays out search results as consecutive sections in one list: bookmarks, user history, stored
 * search queries, an optional clear row, then associative words. Each holder recovers its index in
 * its own list by subtracting the sizes of the sections before it, so getItemCount,
 * getItemViewType and those binds must keep the same order. Clicks hand the url or text to the
 * SearchFragment found by tag in the hosting activity, and a long press on a stored query offers
 * to delete it from the database and from the list. setData replaces everything, updateData keeps
 * the associative words, and setAssociativeWords replaces only the words and hides the clear row.
 */
package app.adapter;

import app.bookmark.ui.SearchFragment;
import app.browser.BrowserDatabase;
import app.dialog.HomeMenuPopup;
import executor.BackgroundExecutor;
import app.utils.CollectionUtils;
import theme.ThemeManager;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.entity.UserHistoryItem;

import java.util.ArrayList;
import java.util.List;

import org.easyweb.browser.R;

// Combines bookmarks, history, search history, and associative words for search results.
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * Owned by the adapter and filled by copying; the other three lists are kept as the references
     * passed in.
     */
    private List<String> associativeWords = new ArrayList();
    private List<BookmarkItem> bookmarks;
    private List<UserHistoryItem> histories;
    private List<String> searchHistory;
    /**
     * When true, one extra row sits between the stored queries and the associative words.
     */
    private boolean showClearButton = false;

    private class AssociativeWordHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private String text;
        TextView titleView;

        public AssociativeWordHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.title);
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            ThemeManager.getInstance().applyTo(this.itemView);
            // Subtracts every earlier section; with 2 bookmarks, 3 histories, 1 query and the
            // clear row, position 7 maps to word 0.
            this.text = SearchAdapter.this.associativeWords.get((((position - CollectionUtils.size(SearchAdapter.this.bookmarks)) - CollectionUtils.size(SearchAdapter.this.histories)) - CollectionUtils.size(SearchAdapter.this.searchHistory)) - (SearchAdapter.this.showClearButton ? 1 : 0));
            // Long words are cut to the character count in the integer resource, while the full
            // text is kept for the click.
            int restrict = SearchAdapter.this.activity.getResources().getInteger(R.integer.restrict);
            if (this.text.length() > restrict) {
                this.titleView.setText(this.text.substring(0, restrict));
            } else {
                this.titleView.setText(this.text);
            }
        }

        @Override
        public void onClick(View view) {
            SearchFragment fragment = SearchAdapter.this.getSearchFragment();
            if (fragment != null) {
                // Puts the word into the search query instead of opening anything directly.
                fragment.setQuery(this.text);
            }
        }
    }

    private class BookmarkHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private String url;
        private TextView titleView;
        private TextView urlView;

        public BookmarkHolder(View view) {
            super(view);
            this.iconView = (ImageView) view.findViewById(R.id.icon);
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.urlView = (TextView) view.findViewById(R.id.url);
            view.setOnClickListener(this);
        }

        public void bind(int i) {
            ThemeManager.getInstance().applyTo(this.itemView);
            // Bookmarks come first, so the adapter position is used as the index unchanged.
            BookmarkItem item = SearchAdapter.this.bookmarks.get(i);
            this.url = item.getUrl();
            this.urlView.setText(this.url);
            this.titleView.setText(item.getTitle());
            this.iconView.setImageResource(R.drawable.ic_search_bookmark);
        }

        @Override
        public void onClick(View view) {
            SearchFragment fragment = SearchAdapter.this.getSearchFragment();
            if (fragment != null) {
                fragment.setQuery(this.url);
            }
        }
    }

    private class ClearHistoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ClearHistoryHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        public void applyTheme() {
            ThemeManager.getInstance().applyTo(this.itemView);
        }

        @Override
        public void onClick(View view) {
            SearchFragment fragment = SearchAdapter.this.getSearchFragment();
            if (fragment != null) {
                // Hands the clearing to the fragment; the adapter's lists change only when new
                // data is set.
                fragment.startSearch();
            }
        }
    }

    private class HistoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private String url;
        private TextView titleView;
        private TextView urlView;

        public HistoryHolder(View view) {
            super(view);
            this.iconView = (ImageView) view.findViewById(R.id.icon);
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.urlView = (TextView) view.findViewById(R.id.url);
            view.setOnClickListener(this);
        }

        public void bind(int i) {
            ThemeManager.getInstance().applyTo(this.itemView);
            // Offset by the bookmark count; with 2 bookmarks, position 2 is history entry 0.
            UserHistoryItem item = SearchAdapter.this.histories.get(i - CollectionUtils.size(SearchAdapter.this.bookmarks));
            this.url = item.getUrl();
            this.urlView.setText(this.url);
            this.titleView.setText(item.getTitle());
            this.iconView.setImageResource(R.drawable.ic_search_user_history);
        }

        @Override
        public void onClick(View view) {
            SearchFragment fragment = SearchAdapter.this.getSearchFragment();
            if (fragment != null) {
                fragment.setQuery(this.url);
            }
        }
    }

    private class SuggestionHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private String text;
        TextView titleView;

        public SuggestionHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.item_title);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        /**
         * Shows a one-entry popup whose only item, index 0, deletes the stored query.
         */
        private void showDeleteMenu(View view) {
            HomeMenuPopup popup = new HomeMenuPopup(SearchAdapter.this.activity, new int[]{R.string.delete_history}, true) {
            };
            popup.setDismissListener(new HomeMenuPopup.DismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            popup.setItemClickListener(new HomeMenuPopup.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (position == 0) {
                        // The database delete runs on the background executor while the in-memory
                        // list changes at once, so the row disappears without waiting for the
                        // database.
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                BrowserDatabase.getInstance().deleteSearchHistory(SuggestionHolder.this.text);
                            }
                        });
                        // Removes from the same list object passed to setData or updateData, which
                        // the caller also holds.
                        SearchAdapter.this.searchHistory.remove(SuggestionHolder.this.text);
                        // Notifies only the removed position, so later rows shift up and the count
                        // drops by one, staying in step with getItemCount.
                        SuggestionHolder.this.getOuter().notifyItemRemoved(SuggestionHolder.this.getAdapterPosition());
                    }
                }
            });
            int[] location = new int[2];
            // The row's on-screen y coordinate is used as the popup offset so the menu lines up
            // with the pressed row.
            this.itemView.getLocationOnScreen(location);
            popup.showAtLocation(view, 8388661, 0, location[1]);
        }

        public void bind(int i) {
            ThemeManager.getInstance().applyTo(this.itemView);
            // Offset by the bookmark and history counts; with 2 and 3, position 5 is query 0.
            this.text = SearchAdapter.this.searchHistory.get((i - CollectionUtils.size(SearchAdapter.this.bookmarks)) - CollectionUtils.size(SearchAdapter.this.histories));
            int restrict = SearchAdapter.this.activity.getResources().getInteger(R.integer.restrict);
            if (this.text.length() > restrict) {
                this.titleView.setText(this.text.substring(0, restrict));
            } else {
                this.titleView.setText(this.text);
            }
        }

        @Override
        public void onClick(View view) {
            SearchFragment fragment = SearchAdapter.this.getSearchFragment();
            if (fragment != null) {
                fragment.setQuery(this.text);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            showDeleteMenu(view);
            // The keyboard is hidden after the popup is shown, and only when the fragment is
            // found.
            SearchFragment fragment = SearchAdapter.this.getSearchFragment();
            if (fragment == null) {
                return false;
            }
            fragment.hideKeyboard();
            return false;
        }

        /**
         * Lets the anonymous listener inside showDeleteMenu reach the adapter to send the removal
         * notification.
         */
        final SearchAdapter getOuter() {
            return SearchAdapter.this;
        }
    }

    public SearchAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // The sum of the section sizes plus one for the clear row when it is shown; it must match
        // the ranges used in getItemViewType.
        return (0 + CollectionUtils.size(this.bookmarks) + CollectionUtils.size(this.histories) + CollectionUtils.size(this.searchHistory) + (this.showClearButton ? 1 : 0)) + CollectionUtils.size(this.associativeWords);
    }

    @Override
    public int getItemViewType(int i) {
        // Types are 0 bookmark, 1 history, 2 stored query, 3 clear row and 4 associative word;
        // onCreateViewHolder relies on these codes.
        if (i < CollectionUtils.size(this.bookmarks)) {
            return 0;
        }
        if (i < CollectionUtils.size(this.bookmarks) + CollectionUtils.size(this.histories)) {
            return 1;
        }
        if (i < CollectionUtils.size(this.bookmarks) + CollectionUtils.size(this.histories) + CollectionUtils.size(this.searchHistory)) {
            return 2;
        }
        // Past the three lists, the first position is the clear row while the flag is set and
        // every other position is an associative word.
        return (this.showClearButton && i == CollectionUtils.size(this.bookmarks) + CollectionUtils.size(this.histories) + CollectionUtils.size(this.searchHistory)) ? 3 : 4;
    }

    public SearchFragment getSearchFragment() {
        // Returns null when the activity is not an AppCompatActivity or no SearchFragment is
        // registered under its tag; every caller checks for null.
        if (!(this.activity instanceof AppCompatActivity)) {
            return null;
        }
        Fragment fragment = ((AppCompatActivity) this.activity).getSupportFragmentManager().findFragmentByTag(SearchFragment.TAG);
        if (fragment instanceof SearchFragment) {
            return (SearchFragment) fragment;
        }
        return null;
    }

    public void setAssociativeWords(List<String> words) {
        // Returns early only when there were no words before and the new list also has size zero,
        // sparing a refresh; any other call replaces the words and hides the clear row.
        if (this.associativeWords.isEmpty() && this.associativeWords.size() == CollectionUtils.size(words)) {
            return;
        }
        this.associativeWords.clear();
        if (words != null) {
            this.associativeWords.addAll(words);
        }
        this.showClearButton = false;
        notifyDataSetChanged();
    }

    /**
     * Replaces all sections, copying the words but keeping the other lists by reference.
     */
    public void setData(List<BookmarkItem> bookmarks, List<UserHistoryItem> histories, List<String> history, List<String> words, boolean showClearButton) {
        this.bookmarks = bookmarks;
        this.histories = histories;
        this.searchHistory = history;
        this.showClearButton = showClearButton;
        this.associativeWords.clear();
        if (words != null) {
            this.associativeWords.addAll(words);
        }
        notifyDataSetChanged();
    }

    public void setShowClearButton(boolean showClearButton) {
        // No notify here, so the change shows only after the next refresh; once it does, the clear
        // row shifts the word indexes by one.
        this.showClearButton = showClearButton;
    }

    /**
     * Keeps the current associative words while swapping the other sections.
     */
    public void updateData(List<BookmarkItem> bookmarks, List<UserHistoryItem> histories, List<String> history, boolean showClearButton) {
        this.bookmarks = bookmarks;
        this.histories = histories;
        this.searchHistory = history;
        this.showClearButton = showClearButton;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BookmarkHolder) {
            ((BookmarkHolder) holder).bind(position);
            return;
        }
        if (holder instanceof HistoryHolder) {
            ((HistoryHolder) holder).bind(position);
            return;
        }
        if (holder instanceof SuggestionHolder) {
            ((SuggestionHolder) holder).bind(position);
            return;
        }
        // The clear row has no data, so only the theme is reapplied.
        if (holder instanceof ClearHistoryHolder) {
            ((ClearHistoryHolder) holder).applyTheme();
        } else if (holder instanceof AssociativeWordHolder) {
            ((AssociativeWordHolder) holder).bind(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // Bookmarks and history share one layout but use separate holder classes to index
            // different lists.
            return new BookmarkHolder(LayoutInflater.from(this.activity).inflate(R.layout.search_bookmark_history_item, parent, false));
        }
        if (viewType == 1) {
            return new HistoryHolder(LayoutInflater.from(this.activity).inflate(R.layout.search_bookmark_history_item, parent, false));
        }
        if (viewType == 2) {
            return new SuggestionHolder(LayoutInflater.from(this.activity).inflate(R.layout.item_search_history, parent, false));
        }
        if (viewType == 3) {
            return new ClearHistoryHolder(LayoutInflater.from(this.activity).inflate(R.layout.item_search_delete, parent, false));
        }
        return new AssociativeWordHolder(LayoutInflater.from(this.activity).inflate(R.layout.search_associative_words_item, parent, false));
    }
}
