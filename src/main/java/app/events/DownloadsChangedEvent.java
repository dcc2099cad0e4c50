package app.events;

/**
 * Posted when a download starts, so the download list reloads its entries.
 */
public class DownloadsChangedEvent {
}
