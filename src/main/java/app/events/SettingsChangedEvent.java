package app.events;

/**
 * Posted on the event bus when a browsing setting changes (the no-trace mode is switched on or off).
 */
public class SettingsChangedEvent {
}
