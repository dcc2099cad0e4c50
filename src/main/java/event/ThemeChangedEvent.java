package event;

/**
 * Posted on the app's bus after the day or night theme has changed.
 */
public class ThemeChangedEvent {
}
