/*
 * Holds one url, fixed when the event is constructed.
 */
package app.event;

/**
 * Asks the browser to open the url in a new tab and show it.
 */
public class OpenTabEvent {
    private final String url;

    public OpenTabEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
