/*
 * Declares one callback method, onComplete, taking nothing and returning nothing.
 */
package app.webview;

public interface Completion {
    void onComplete();
}
