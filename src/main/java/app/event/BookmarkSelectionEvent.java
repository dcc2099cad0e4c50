/*
 * Carries the picked bookmark file's Uri to the bookmark screen, which imports from it; the Uri is
 * set once at construction.
 */
package app.event;

import android.net.Uri;

/**
 * Asks the bookmark screen to import the bookmarks of the HTML file the user opened (request 720
 * of {@code DocumentPicker.openDocument}).
 */
public class BookmarkSelectionEvent {
    private final Uri file;

    public BookmarkSelectionEvent(Uri file) {
        this.file = file;
    }

    /** The document to read the bookmarks from. */
    public Uri getFile() {
        return file;
    }
}
