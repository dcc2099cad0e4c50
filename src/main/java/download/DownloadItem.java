/*
 * Holds one page record in three plain fields set without checks; a new record starts with a null
 * URL, count 0 and priority 0.
 */
package download;

/**
 * A record kept for a visited page: its URL, how often it was counted and its priority in the
 * record list (higher first).
 */
public class DownloadItem {
    private String url;
    private int count;
    private int priority;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPriority() {
        return priority;
    }
}
