/*
 * A stateless singleton with no logic of its own: the folder walk and the insert are both
 * delegated to BookmarkManager, so tree order, exclusion and row ids are whatever that class
 * produces.
 */
package database;

import com.android.webviewlib.entity.BookmarkItem;

import java.util.List;

import app.prefs.BookmarkManager;

/**
 * The folder queries and inserts of the folder picker, over {@link BookmarkManager}.
 */
public class BookmarkDatabase {
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final BookmarkDatabase INSTANCE = new BookmarkDatabase();

    private BookmarkDatabase() {
    }

    public static BookmarkDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the folders below parentId to the list, each followed by its own sub-folders; folders
     * in excluded are left out with everything inside them.
     */
    public void queryFolders(List<BookmarkItem> list, int parentId, List<BookmarkItem> excluded) {
        BookmarkManager.getInstance().loadFolderTree(list, parentId, excluded);
    }

    /**
     * Inserts the item and returns its new row id, or -1.
     */
    public long insert(BookmarkItem item) {
        return BookmarkManager.getInstance().insertItem(item);
    }
}
