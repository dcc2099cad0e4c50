/*
 * Carries a saved archive's name and path, both final and set together by the constructor, to
 * subscribers on the event bus.
 */
package app.events;

/**
 * Posted when a page was saved for offline reading as a web archive (.mht).
 */
public class WebArchiveSavedEvent {
    /** The archive's file name, such as "Title.mht". */
    public final String fileName;
    /** Full path of the saved archive. */
    public final String filePath;

    public WebArchiveSavedEvent(String fileName, String filePath) {
        this.fileName = fileName;
        this.filePath = filePath;
    }
}
