/*
 * A single-method callback, so callers can pass a lambda or a method reference.
 */
package app.webview;

/**
 * Told the address the current tab shows, each time the tabs' state is refreshed.
 */
public interface TabUrlListener {
    void onUrlChanged(String url);
}
