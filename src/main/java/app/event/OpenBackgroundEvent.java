/*
 * Holds one url, set at construction, for opening in a background tab.
 */
package app.event;

/**
 * Asks the browser to open the url in a new tab behind the current one.
 */
public class OpenBackgroundEvent {
    private final String url;

    public OpenBackgroundEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
