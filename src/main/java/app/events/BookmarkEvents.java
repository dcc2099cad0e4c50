/*
 * A single shared instance broadcasts bookmark changes in two ways: an EventBus MessageEvent for
 * the screens, and a direct notify to BookmarkManager for the widget.
 */
package app.events;

import app.prefs.BookmarkManager;
import org.greenrobot.eventbus.EventBus;
import event.MessageEvent;

/**
 * Tells the open screens and the bookmark widget that the bookmarks changed.
 */
public class BookmarkEvents {
    private static final BookmarkEvents INSTANCE = new BookmarkEvents();

    private BookmarkEvents() {
    }

    public static BookmarkEvents getInstance() {
        return INSTANCE;
    }

    /**
     * Posts message 113, on which every bookmark list reloads, and refreshes the bookmark widget.
     */
    public void notifyBookmarksChanged() {
        MessageEvent event = new MessageEvent();
        event.set(null, 113);
        EventBus.getDefault().post(event);
        // The widget refresh runs after the bus post, on the same thread.
        BookmarkManager.getInstance().notifyDataChanged(null);
    }
}
