/*
 * Collects urls through add, in order, and getUrls returns that same live list, so urls added
 * later show up in it.
 */
package app.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the browser to open each of the urls in a new incognito tab.
 */
public class OpenAllIncognitoEvent {
    private final List<String> urls = new ArrayList<>();

    public void add(String url) {
        urls.add(url);
    }

    public List<String> getUrls() {
        return urls;
    }
}
