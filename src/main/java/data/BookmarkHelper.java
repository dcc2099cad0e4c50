/*
 * A stateless singleton: notifyMoved hands the first moved item on to
 * BookmarkManager.notifyDataChanged, which does the actual change notification.
 */
package data;

import com.android.webviewlib.entity.BookmarkItem;

import app.prefs.BookmarkManager;

/**
 * Change notices of the bookmark folder tree.
 */
public class BookmarkHelper {
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final BookmarkHelper INSTANCE = new BookmarkHelper();

    private BookmarkHelper() {
    }

    public static BookmarkHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Called after items were moved into another folder (item is the first of them).
     */
    public void notifyMoved(BookmarkItem item) {
        BookmarkManager.getInstance().notifyDataChanged(item);
    }
}
