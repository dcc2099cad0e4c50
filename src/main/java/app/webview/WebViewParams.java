/*
 * Holds the per-page title, URL, progress, a queue of history items and string extras. setUrl
 * drives the rest: a null URL or the home page asset forces progress 100 and an empty title, and a
 * change to another URL makes that URL the title until setTitle replaces it. While on the home
 * page, setProgress is ignored and setTitle always clears the title.
 */
package app.webview;

import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

import com.prisario.browser.entity.UserHistoryItem;

import app.utils.Logger;
import app.utils.StringUtils;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * 页面参数
 */

public class WebViewParams {
    // 网页标题
    private String title = "";
    // 网页地址
    private String url = "";
    // 网页加载进度
    private int progress;
    // 网页访问记录
    private ArrayDeque<UserHistoryItem> history;
    // 外部参数
    private Map<String, String> extras;

    private boolean isHomePage() {
        return "file:///android_asset/home/home_page.html".equals(url);
    }

    // 添加页面访问记录
    public void addHistory(UserHistoryItem item) {
        // Created on first add, so an instance that never records history holds no deque.
        if (history == null) {
            history = new ArrayDeque<>();
        }
        history.addLast(item);
    }

    // 弹出一条访问记录
    public UserHistoryItem pollHistory() {
        if (history != null && !history.isEmpty()) {
            // Takes from the head while addHistory appends at the tail, so items come back oldest
            // first; null when nothing is queued.
            return history.removeFirst();
        }
        return null;
    }

    public void putExtra(String key, String value) {
        if (extras == null) {
            extras = new HashMap<>();
        }
        extras.put(key, value);
    }

    public String getExtra(String key) {
        // The first read creates the map yet still returns null, so a missing map and a missing
        // key give the same result.
        if (extras == null) {
            extras = new HashMap<>();
            return null;
        }
        return extras.get(key);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        if (isHomePage()) {
            // 首页不更新进度
            return;
        }

        this.progress = progress;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        Logger.log("WebViewParams", "setTitle:" + title);

        // 首页或没有标题时清空标题
        if (title == null || isHomePage() || "file:///android_asset/home/home_page.html".equals(title)) {
            this.title = "";
        } else {
            this.title = title;
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        Logger.log("WebViewParams", "setUrl:" + url);

        String oldUrl = this.url;
        this.url = url;

        // Example: setUrl(null) stores null, sets progress to 100 and clears the title.
        if (url == null || isHomePage()) {
            progress = 100;
            title = "";
            return;
        }

        // Example: moving from a.com to b.com sets the title to b.com; setting b.com again keeps
        // whatever title setTitle stored.
        if (!StringUtils.isEqual(url, oldUrl)) {
            title = url;
        }
    }

    public void syncFromList(WebBackForwardList list) {
        WebHistoryItem item = list != null ? list.getCurrentItem() : null;
        if (item != null) {
            setUrl(item.getUrl());
            // Progress is assigned directly, bypassing setProgress; a null list or one with no
            // current item changes nothing.
            progress = 100;
        }
    }
}
