/*
 * Lets the downloader and the sniffer ask the main screen for storage permission: implementers
 * write only onClick, and both default methods forward to it, so all three calls act alike.
 */
package app.download2;

/**
 * What the main screen does when a download needs the user first: it asks for the storage
 * permission that saving into the download folder requires. The downloader and the sniffer call
 * it under the names of what they ask for.
 */
public interface NotificationClickHandler {

    void onClick();

    default void requestPermission() {
        onClick();
    }

    default void requestStoragePermission() {
        onClick();
    }
}
