/*
 * Holds one url, fixed at construction, for an incognito tab.
 */
package app.event;

/**
 * Asks the browser to open the url in a new incognito tab and show it.
 */
public class OpenIncognitoEvent {
    private final String url;

    public OpenIncognitoEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
