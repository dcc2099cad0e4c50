/*
 * run reads the whole document as text and hands it to importHtml. It then posts one callback to
 * the main thread: success when the text had a DL list, failure on any exception or when there was
 * no list. importHtml scans the text with TOKEN in order and keeps a stack of open folders. An H3
 * finds or creates a folder and holds it as pending, the next DL start pushes it, a DL end pops
 * back to the parent, and each A becomes a bookmark in the folder on top of the stack. All inserts
 * run in one transaction, committed only when a DL was seen.
 */
package app.backup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.android.webviewlib.entity.BookmarkItem;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.prefs.BookmarkManager;
import app.utils.ActivityLifecycleMonitor;
import app.utils.Logger;
import app.utils.MainThreadHandler;
import app.utils.StreamUtils;

/**
 * Reads a Netscape bookmark file (the HTML format browsers import and export) and adds its
 * folders and bookmarks to the root folder. A folder that already exists under the same parent is
 * reused, a page that is already bookmarked is skipped. The callback runs on the main thread.
 */
public class ImportBookmarksTask implements Runnable {
    /** The parts of the file that matter: folder titles, links, and list starts and ends. */
    private static final Pattern TOKEN = Pattern.compile(
            "<h3\\b([^>]*)>(.*?)</h3>|<a\\b([^>]*)>(.*?)</a>|<dl\\b[^>]*>|</dl\\s*>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Attribute values are found only in double quotes; single-quoted or bare values read as
     * absent.
     */
    private static final Pattern HREF = Pattern.compile("\\bhref\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    /**
     * The value must be digits only, so times are whole seconds.
     */
    private static final Pattern ADD_DATE = Pattern.compile("\\badd_date\\s*=\\s*\"(\\d+)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern LAST_VISIT = Pattern.compile("\\blast_visit\\s*=\\s*\"(\\d+)\"", Pattern.CASE_INSENSITIVE);

    private final Uri file;
    private Callback callback;

    public ImportBookmarksTask(Uri file) {
        this.file = file;
    }

    public ImportBookmarksTask setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void run() {
        boolean success = false;
        try {
            Context context = ActivityLifecycleMonitor.getInstance().getApplication();
            String html = StreamUtils.read(context.getContentResolver().openInputStream(file));
            if (html != null) {
                // A file with a list counts as success even when it adds no bookmarks; only -1 is
                // failure.
                success = importHtml(html) >= 0;
            }
        } catch (Exception e) {
            Logger.error("ImportBookmarksTask", e);
        }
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
     * Adds what the file holds and returns the number of bookmarks added, or -1 when the text is
     * not a bookmark file (it has no folder list).
     */
    static int importHtml(String html) {
        Matcher matcher = TOKEN.matcher(html);
        // each entry: folder id and folder level; the root is -1 / -1
        Deque<int[]> folders = new ArrayDeque<>();
        // The root entry is never popped, because of the size check below, so peek always returns
        // a folder.
        folders.push(new int[]{-1, -1});
        int[] pending = null;
        boolean hasList = false;
        int added = 0;
        BookmarkManager manager = BookmarkManager.getInstance();
        SQLiteDatabase db = manager.getDatabase();
        db.beginTransaction();
        try {
            while (matcher.find()) {
                String token = matcher.group();
                // Group 2 is non-null only for an H3 match and group 4 only for an A match; DL
                // tags set neither.
                if (matcher.group(2) != null) {
                    int[] parent = folders.peek();
                    // The folder is created or found now, but it is entered only at the next DL
                    // start. A later H3 replaces an unused pending folder, and until then links
                    // stay in the current folder.
                    pending = folder(unescape(matcher.group(2)).trim(), parent, time(ADD_DATE, matcher.group(1)));
                } else if (matcher.group(4) != null) {
                    String url = unescape(attribute(HREF, matcher.group(3))).trim();
                    // Links with an empty href, and urls that findByUrl already finds, are
                    // skipped.
                    if (TextUtils.isEmpty(url) || manager.findByUrl(url) != null) {
                        continue;
                    }
                    // Tags inside the link text are stripped before entities are decoded, so an
                    // encoded &lt;b&gt; survives as literal text.
                    String title = unescape(matcher.group(4).replaceAll("<[^>]*>", "")).trim();
                    long now = System.currentTimeMillis();
                    long created = time(ADD_DATE, matcher.group(3));
                    long visited = time(LAST_VISIT, matcher.group(3));
                    BookmarkItem item = new BookmarkItem();
                    item.setTitle(TextUtils.isEmpty(title) ? url : title);
                    item.setUrl(url);
                    item.setType(0);
                    item.setParentId(folders.peek()[0]);
                    // A bookmark sits one level below its folder; the root's -1 makes top-level
                    // bookmarks level 0.
                    item.setFolderLevel(folders.peek()[1] + 1);
                    item.setCreateTime(created > 0 ? created : now);
                    // Without LAST_VISIT, the open time equals the creation time.
                    item.setLastOpenTime(visited > 0 ? visited : item.getCreateTime());
                    if (manager.insertItem(item) > 0) {
                        added++;
                    }
                } else if (token.charAt(1) == '/') {
                    // Extra closing tags stop at the root instead of emptying the stack.
                    if (folders.size() > 1) {
                        folders.pop();
                    }
                } else {
                    // Any DL start marks the text as a bookmark file, even one with no pending
                    // folder to open.
                    hasList = true;
                    if (pending != null) {
                        folders.push(pending);
                        pending = null;
                    }
                }
            }
            // Without any DL the transaction is rolled back, which undoes folders and bookmarks
            // inserted from stray H3 and A tags.
            if (hasList) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
        return hasList ? added : -1;
    }

    /**
     * The folder of this title inside the parent, created when there is none yet.
     */
    private static int[] folder(String title, int[] parent, long created) {
        BookmarkManager manager = BookmarkManager.getInstance();
        // Titles are compared exactly, case included, against the parent's type 1 children only.
        for (BookmarkItem folder : manager.queryItems(parent[0], 1)) {
            if (TextUtils.equals(folder.getTitle(), title)) {
                return new int[]{folder.getId(), parent[1] + 1};
            }
        }
        long now = System.currentTimeMillis();
        BookmarkItem folder = new BookmarkItem();
        folder.setTitle(title);
        // a folder's url column holds its unique key
        folder.setGuid(UUID.randomUUID().toString());
        folder.setType(1);
        folder.setParentId(parent[0]);
        folder.setFolderLevel(parent[1] + 1);
        folder.setCreateTime(created > 0 ? created : now);
        folder.setLastOpenTime(now);
        long id = manager.insertItem(folder);
        // Example: for parent {7, 0}, a new id 12 gives {12, 1}. If the insert fails, {7, 0} is
        // returned, so the folder's contents land in the parent.
        return new int[]{id > 0 ? (int) id : parent[0], id > 0 ? parent[1] + 1 : parent[1]};
    }

    private static String attribute(Pattern pattern, String attributes) {
        Matcher matcher = pattern.matcher(attributes);
        return matcher.find() ? matcher.group(1) : "";
    }

    /** A time attribute in seconds, as milliseconds; 0 when absent. */
    private static long time(Pattern pattern, String attributes) {
        String value = attribute(pattern, attributes);
        try {
            // Seconds are multiplied by 1000; for example, "1500" becomes 1500000. A value too
            // long for a long gives 0.
            return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value) * 1000;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String unescape(String text) {
        // Numeric references are decoded first: &#65; is decimal and &#x41; is hexadecimal.
        Matcher matcher = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(text);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String character;
            try {
                // A bad number or an out-of-range code point throws IllegalArgumentException,
                // which covers NumberFormatException. That reference is then left in the text as
                // written.
                character = new String(Character.toChars(Integer.parseInt(matcher.group(2), matcher.group(1).isEmpty() ? 10 : 16)));
            } catch (IllegalArgumentException e) {
                continue;
            }
            // quoteReplacement stops a decoded $ or \ from being read as a group reference.
            matcher.appendReplacement(out, Matcher.quoteReplacement(character));
        }
        matcher.appendTail(out);
        // &amp; is decoded last, so &amp;lt; becomes &lt; and not <.
        return out.toString().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
    }

    public interface Callback {
        void onSuccess();

        void onFailure();
    }
}
