package event;

/**
 * A download was started: the main screen tells the user it is downloading.
 */
public class DownloadStartEvent {
}
