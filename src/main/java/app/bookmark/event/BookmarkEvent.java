/*
 * An immutable carrier, built only through create, that holds the chosen folder from the picker to
 * the form.
 */
package app.bookmark.event;

import com.android.webviewlib.entity.BookmarkItem;

/**
 * Tells the add-bookmark form which folder was chosen in the folder picker; a null folder is the
 * root.
 */
public class BookmarkEvent {
    /**
     * Null here stands for the root folder, not for a missing value.
     */
    private final BookmarkItem folder;

    private BookmarkEvent(BookmarkItem folder) {
        this.folder = folder;
    }

    public static BookmarkEvent create(BookmarkItem folder) {
        return new BookmarkEvent(folder);
    }

    public BookmarkItem getFolder() {
        return folder;
    }
}
