/*
 * Immutable value holding one saved tab's title, URL and traceless flag; all three are set in the
 * constructor and only read afterwards.
 */
package app.tabs;

/**
 * One tab of a saved session: what is needed to open it again.
 */
public class SavedTabState {
    private final String title;
    private final String url;
    private final boolean traceless;

    public SavedTabState(String title, String url, boolean traceless) {
        this.title = title;
        this.url = url;
        this.traceless = traceless;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isTraceless() {
        return traceless;
    }
}
