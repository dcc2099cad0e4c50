package event;

/**
 * Posted on the app's bus after the scroll bar mode (WebPrefs {@code key_scroll_bar_mode}) has
 * changed; subscribers read the new mode from the preferences.
 */
public class ScrollBarModeEvent {
}
