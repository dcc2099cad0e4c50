/*
 * Keeps an in-memory list of DownloadItem records looked up by URL, shared through a lazily
 * created singleton. getRecord returns the existing record for a URL or appends a new one with
 * count 0, while the home page asset gets no record. persist only reorders the list through
 * DownloadUtils.sortByDescending.
 */
package app.webview;

import app.files.DownloadUtils;

import download.DownloadItem;

import java.util.ArrayList;
import java.util.List;

public class PageRecordManager {
    private final List<DownloadItem> records = new ArrayList<>();

    private static volatile PageRecordManager instance;

    private PageRecordManager() {
    }

    public DownloadItem getRecord(String url) {
        if ("file:///android_asset/home/home_page.html".equals(url)) {
            // 首页不做记录
            return null;
        }

        // 先尝试在缓存中查找
        DownloadItem record = findByUrl(url);

        // A first visit adds exactly one record, so later calls with the same URL return that same
        // object.
        if (record == null) {
            // 创建新的记录
            record = new DownloadItem();
            record.setUrl(url);

            record.setCount(0);
            records.add(record);
        }

        return record;
    }

    /**
     * Linear scan where the first match wins; url must be non-null once the list holds a record,
     * since equals is called on it.
     */
    private DownloadItem findByUrl(String url) {
        for (DownloadItem item : records) {
            if (url.equals(item.getUrl())) {
                return item;
            }
        }
        return null;
    }

    public void persist() {
        DownloadUtils.sortByDescending(records);
    }

    public static PageRecordManager getInstance() {
        if (instance == null) {
            synchronized (PageRecordManager.class) {
                if (instance == null) {
                    instance = new PageRecordManager();
                }
            }
        }
        return instance;
    }

}
