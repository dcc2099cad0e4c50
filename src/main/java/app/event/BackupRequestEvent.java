/*
 * Carries the document Uri picked for a bookmark export to the bookmark screen; the Uri is set
 * once at construction.
 */
package app.event;

import android.net.Uri;

/**
 * Asks the bookmark screen to export its bookmarks as an HTML file to the document the user
 * created (request 710 of {@code DocumentPicker.createDocument}).
 */
public class BackupRequestEvent {
    private final Uri path;

    public BackupRequestEvent(Uri path) {
        this.path = path;
    }

    /** The document to write the export to. */
    public Uri getPath() {
        return path;
    }
}
