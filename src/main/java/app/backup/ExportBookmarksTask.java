/*
 * run opens the target document for writing with truncation, writes the text from toHtml as UTF-8,
 * and posts one success or failure callback to the main thread. toHtml writes the fixed header and
 * then calls appendFolder. appendFolder walks the folder tree depth first through BookmarkManager:
 * it writes an H3 and a nested DL for each folder and an A line for each bookmark, indented four
 * spaces per level. Times are kept in milliseconds and written in seconds.
 */
package app.backup;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.webviewlib.entity.BookmarkItem;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.prefs.BookmarkManager;
import app.utils.ActivityLifecycleMonitor;
import app.utils.Logger;
import app.utils.MainThreadHandler;

/**
 * Writes the bookmarks of a folder, with all its sub-folders, to a document as a Netscape
 * bookmark file (the HTML format browsers import and export). The callback runs on the main
 * thread.
 */
public class ExportBookmarksTask implements Runnable {
    private final Uri path;
    private int folderId = -1;
    private Callback callback;

    public ExportBookmarksTask(Uri path) {
        this.path = path;
    }

    /** The folder to export; -1 (the default) is the root, i.e. all bookmarks. */
    public ExportBookmarksTask setFolderId(int folderId) {
        this.folderId = folderId;
        return this;
    }

    public ExportBookmarksTask setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void run() {
        boolean success = false;
        try {
            Context context = ActivityLifecycleMonitor.getInstance().getApplication();
            // "wt" truncates an existing document, so a shorter export leaves no tail of the
            // earlier contents. A null stream counts as failure.
            OutputStream out = context.getContentResolver().openOutputStream(path, "wt");
            if (out != null) {
                // try-with-resources closes the writer, which also closes out.
                try (Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
                    writer.write(toHtml(folderId));
                }
                // success is set only after the writer closed without an exception, so a failed
                // flush or close counts as failure.
                success = true;
            }
        } catch (Exception e) {
            Logger.error("ExportBookmarksTask", e);
        }
        // Copied into a final local so that the posted Runnable can read it.
        final boolean result = success;
        if (callback != null) {
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (result) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            });
        }
    }

    /**
     * The whole Netscape bookmark file for the folder.
     */
    static String toHtml(int folderId) {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE NETSCAPE-Bookmark-file-1>\n")
                .append("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n")
                .append("<TITLE>Bookmarks</TITLE>\n")
                .append("<H1>Bookmarks</H1>\n")
                .append("<DL><p>\n");
        // Top-level entries start at depth 1, inside the outer DL.
        appendFolder(html, folderId, 1);
        html.append("</DL><p>\n");
        return html.toString();
    }

    private static void appendFolder(StringBuilder html, int folderId, int depth) {
        List<BookmarkItem> children = BookmarkManager.getInstance().getChildren(folderId);
        for (BookmarkItem item : children) {
            indent(html, depth);
            // Type 1 is a folder; any other type is written as a link.
            if (item.getType() == 1) {
                // Dividing by 1000 drops the milliseconds; for example, 5999 ms is written as 5.
                html.append("<DT><H3 ADD_DATE=\"").append(item.getCreateTime() / 1000).append("\">")
                        .append(escape(item.getTitle())).append("</H3>\n");
                indent(html, depth);
                html.append("<DL><p>\n");
                // The folder's children go one level deeper, between its own DL markers.
                appendFolder(html, item.getId(), depth + 1);
                indent(html, depth);
                html.append("</DL><p>\n");
            } else {
                html.append("<DT><A HREF=\"").append(escape(item.getUrl()))
                        .append("\" ADD_DATE=\"").append(item.getCreateTime() / 1000);
                // LAST_VISIT is left out when the open time is 0 or less.
                if (item.getLastOpenTime() > 0) {
                    html.append("\" LAST_VISIT=\"").append(item.getLastOpenTime() / 1000);
                }
                // An empty title falls back to the url, so every link has visible text.
                html.append("\">").append(escape(TextUtils.isEmpty(item.getTitle()) ? item.getUrl() : item.getTitle()))
                        .append("</A>\n");
            }
        }
    }

    private static void indent(StringBuilder html, int depth) {
        for (int i = 0; i < depth; i++) {
            html.append("    ");
        }
    }

    static String escape(String text) {
        if (text == null) {
            // null becomes an empty string, so a missing title or url writes an empty attribute or
            // text.
            return "";
        }
        // & is replaced first; replacing it later would turn the &lt; produced here into &amp;lt;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public interface Callback {
        void onSuccess();

        void onFailure();
    }
}
