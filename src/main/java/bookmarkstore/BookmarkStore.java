/*
 * Adds and removes bookmarks by page address through the BookmarkManager singleton. The add result
 * comes back as a string id the form can show.
 */
package bookmarkstore;

import com.android.webviewlib.entity.BookmarkItem;

import org.easyweb.browser.R;

import app.prefs.BookmarkManager;

/**
 * The bookmark operations of the add-bookmark form, over {@link BookmarkManager}.
 */
public class BookmarkStore {
    private static final BookmarkStore INSTANCE = new BookmarkStore();

    private BookmarkStore() {
    }

    public static BookmarkStore getInstance() {
        return INSTANCE;
    }

    /**
     * Saves a new bookmark and returns the message to show: a page that is already bookmarked is
     * not saved twice.
     */
    public int insertBookmark(BookmarkItem item) {
        // Checks by URL first, so saving the same address again reports the existing bookmark and
        // writes nothing.
        if (BookmarkManager.getInstance().findByUrl(item.getUrl()) != null) {
            return R.string.bookmark_already_exists;
        }
        // A result above zero from insertItem counts as saved; zero or less reports failure.
        return BookmarkManager.getInstance().insertItem(item) > 0 ? R.string.add_bookmark_success : R.string.add_bookmark_failed;
    }

    /**
     * Deletes the bookmark saved for the page, if there is one.
     */
    public void deleteByUrl(String url) {
        // Deletes only when a row with this URL is found, so an unknown address does nothing.
        BookmarkItem item = BookmarkManager.getInstance().findByUrl(url);
        if (item != null) {
            BookmarkManager.getInstance().deleteBookmark(item);
        }
    }
}
