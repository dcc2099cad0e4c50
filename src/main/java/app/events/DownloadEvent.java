/*
 * Wraps the DownloadInfo of an entry just added to the list; the field is public and final, and
 * the getter returns the same object.
 */
package app.events;

import model.DownloadInfo;

/**
 * Posted when a download entry is finished and added to the download list (a finished download,
 * a saved screenshot).
 */
public class DownloadEvent {
    public final DownloadInfo downloadInfo;

    public DownloadEvent(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }
}
