/*
 * Runs as a Runnable that blocks on the network for up to its timeouts, so it belongs on a
 * background thread. It reads the server address, asks the server for one page's marks, and posts
 * both strings to the listener through the main-thread handler. Every failure is swallowed,
 * including a non-200 answer, unreadable JSON or a bad address, and the connection is closed in
 * every case.
 */
package adblock;

import android.net.Uri;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

import app.prefs.WebPrefs;
import app.utils.MainThreadHandler;
import app.utils.StreamUtils;

/**
 * Fetches the ad marks (CSS selectors of the ads to hide) for a page from the ad-mark server and
 * hands them to the listener on the main thread. The server address is the setting
 * {@code prisario_ad_mark_url} (WebPrefs); it is asked {@code <address>?url=<page url>} and
 * answers JSON {@code {"mark": "...", "private_mark": "..."}}. When the fetch fails the listener
 * is not called, and the page stays as it is.
 */
public class AdMarkFetcher implements Runnable {
    /** The setting holding the server address, and its default. */
    public static final String KEY_SERVER_URL = "prisario_ad_mark_url";
    private static final String DEFAULT_SERVER_URL = "https://admark.example/marks";

    private final String pageUrl;
    private final AdMarkListener listener;

    public AdMarkFetcher(String pageUrl, AdMarkListener listener) {
        this.pageUrl = pageUrl;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The address is read on every run, so a changed setting takes effect with the next page.
        String server = WebPrefs.getInstance().getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
        HttpURLConnection connection = null;
        try {
            // appendQueryParameter encodes the page url, so the page's own ? and & characters
            // cannot break the query.
            String address = Uri.parse(server).buildUpon().appendQueryParameter("url", pageUrl).build().toString();
            connection = (HttpURLConnection) new URL(address).openConnection();
            // Ten seconds each for connecting and for reading; a slower server ends in the catch
            // block below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            JSONObject json = new JSONObject(StreamUtils.read(connection.getInputStream()));
            // A missing key gives an empty string, so the listener never receives null.
            final String mark = json.optString("mark", "");
            final String privateMark = json.optString("private_mark", "");
            // With no listener the marks are fetched and then dropped.
            if (listener != null) {
                MainThreadHandler.getInstance().post(() -> listener.onResult(mark, privateMark));
            }
        } catch (Exception e) {
            // no marks: the page loads as without them
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface AdMarkListener {
        void onResult(String adMark, String privateAdMark);
    }
}
