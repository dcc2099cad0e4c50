/*
 * Supplies the rows of the bookmark widget's list. onGetViewFactory keeps the widget ids from the
 * binding intent and hands back a factory. The factory's onDataSetChanged reloads either the
 * contents of the folder on top of WidgetBookmark.folderStack or every bookmark, sorts them,
 * starts favicon loads and decides whether a back row is shown. getCount and getViewAt then read
 * one virtual list: the optional back row, then folders, then bookmarks. The static folderMode
 * flag and WidgetBookmark.folderStack are shared with WidgetBookmark, which reads them when it
 * computes the header count.
 */
package com.prisario.browser.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.android.webviewlib.entity.BookmarkItem;

import app.prefs.BookmarkManager;
import app.browser2.BookmarkSorter;
import thumbnail.FaviconLoader;
import app.utils.CollectionUtils;

import java.util.Comparator;
import java.util.List;

import org.easyweb.browser.R;

public class BookmarkRemoteViewsService extends RemoteViewsService {
    /**
     * Static and shared with WidgetBookmark: true means the list shows one folder level at a time,
     * false means a flat list of all bookmarks.
     */
    public static boolean folderMode = false;
    /**
     * Set in onGetViewFactory; stays null when the intent is null or lacks the extra, and then no
     * favicons are fetched.
     */
    private int[] appWidgetIds;

    /**
     * All three fields are rebuilt in onDataSetChanged, and getCount and getViewAt index into
     * them, so they must agree with each other between refreshes.
     */
    private class BookmarkViewsFactory implements RemoteViewsFactory {
        private List<BookmarkItem> bookmarks;
        private List<BookmarkItem> folders;
        /**
         * True only in folder mode with a non-empty folder stack; it adds one extra row at index
         * 0.
         */
        private boolean hasParent;

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            boolean showBack = true;
            // The top of the stack is the folder being shown; null means the root, which is passed
            // on as parent id -1.
            BookmarkItem peek = WidgetBookmark.folderStack.isEmpty() ? null : WidgetBookmark.folderStack.peek();
            if (BookmarkRemoteViewsService.folderMode) {
                // The first argument 1 selects folders and 0 selects bookmarks, matching the
                // getType() == 0 test in getViewAt.
                this.folders = BookmarkManager.getInstance().getItems(1, peek == null ? -1 : peek.getId());
                this.bookmarks = BookmarkManager.getInstance().getItems(0, peek == null ? -1 : peek.getId());
            } else {
                this.folders = null;
                this.bookmarks = BookmarkManager.getInstance().getAllBookmarks();
            }
            Comparator<BookmarkItem> comparator = BookmarkSorter.getInstance().getComparator();
            // folders is null outside folder mode, so both lists are checked before
            // sorting.
            if (!CollectionUtils.isEmpty(this.folders)) {
                BookmarkSorter.sortSafely(this.folders, comparator);
            }
            if (!CollectionUtils.isEmpty(this.bookmarks)) {
                BookmarkSorter.sortSafely(this.bookmarks, comparator);
            }
            // Load missing favicons for the shown bookmarks
            if (!(CollectionUtils.isEmpty(this.bookmarks) || BookmarkRemoteViewsService.this.appWidgetIds == null)) {
                for (BookmarkItem bookmarkItem : this.bookmarks) {
                    // Only URLs with no entry in the shared icon map are fetched; getViewAt reads
                    // the same map to draw each icon.
                    if (!BookmarkManager.getInstance().getIconMap().containsKey(bookmarkItem.getUrl())) {
                        FaviconLoader.cacheBookmarkIcon(BookmarkRemoteViewsService.this.getApplicationContext(), bookmarkItem, BookmarkRemoteViewsService.this.appWidgetIds);
                    }
                }
            }
            // In folder mode the back row appears only below the root (peek != null); outside
            // folder mode it never appears.
            if (BookmarkRemoteViewsService.folderMode) {
                if (peek != null) {
                    this.hasParent = showBack;
                    return;
                }
                showBack = false;
                this.hasParent = showBack;
                return;
            }
            this.hasParent = false;
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getCount() {
            // For example, 2 folders, 3 bookmarks and a back row give 2 + 3 + 1 = 6 rows; a null
            // list counts as 0.
            return ((this.folders == null ? 0 : this.folders.size()) + (this.bookmarks == null ? 0 : this.bookmarks.size())) + (this.hasParent ? 1 : 0);
        }

        @Override
        public RemoteViews getViewAt(int i) {
            RemoteViews remoteViews = new RemoteViews(BookmarkRemoteViewsService.this.getPackageName(), R.layout.widget_bookmark_item);
            BookmarkItem parent = WidgetBookmark.folderStack.isEmpty() ? null : WidgetBookmark.folderStack.peek();
            // The first row leads back to the parent folder
            if (i == 0 && this.hasParent && parent != null) {
                remoteViews.setImageViewResource(R.id.widget_bookmark_item_icon, R.drawable.vector_list_folder);
                remoteViews.setTextViewText(R.id.widget_bookmark_item_title, "上一页: " + parent.getTitle());
                Intent intent = new Intent();
                intent.setAction("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK_BACK");
                intent.putExtra("widget_key_data", parent);
                remoteViews.setOnClickFillInIntent(R.id.widget_bookmark_item_layout, intent);
                return remoteViews;
            }
            // Shifts the index past the back row so that 0 is the first folder or bookmark.
            if (this.hasParent) {
                i--;
            }
            BookmarkItem item;
            // With both lists present, for example 2 folders and 3 bookmarks, index 1 is the
            // second folder and index 3 becomes bookmarks.get(1).
            if (!CollectionUtils.isEmpty(this.folders) && !CollectionUtils.isEmpty(this.bookmarks)) {
                List<BookmarkItem> list;
                if (i < this.folders.size()) {
                    list = this.folders;
                } else {
                    list = this.bookmarks;
                    i -= this.folders.size();
                }
                item = list.get(i);
            } else if (!CollectionUtils.isEmpty(this.bookmarks)) {
                item = this.bookmarks.get(i);
            } else {
                // Returns null when neither list has items, or when only folders are present but
                // folder mode is off.
                if (CollectionUtils.isEmpty(this.folders) || !BookmarkRemoteViewsService.folderMode) {
                    return null;
                }
                item = this.folders.get(i);
            }
            Intent clickIntent = new Intent();
            // Type 0 is a bookmark and gets its cached favicon, falling back to a generic web icon
            // when none is cached or the bitmap has been recycled; any other type is drawn as a
            // folder.
            if (item.getType() == 0) {
                clickIntent.setAction("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK");
                Bitmap bitmap = BookmarkManager.getInstance().getIconMap().get(item.getUrl());
                if (bitmap == null || bitmap.isRecycled()) {
                    remoteViews.setImageViewResource(R.id.widget_bookmark_item_icon, R.drawable.vector_web);
                } else {
                    remoteViews.setImageViewBitmap(R.id.widget_bookmark_item_icon, bitmap);
                }
            } else {
                remoteViews.setImageViewResource(R.id.widget_bookmark_item_icon, R.drawable.vector_list_folder);
                clickIntent.setAction("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK_FOLDER");
            }
            remoteViews.setTextViewText(R.id.widget_bookmark_item_title, item.getTitle());
            // The item travels in the "widget_key_data" extra, which WidgetBookmark.onReceive
            // reads after the fill-in intent is merged with the list's broadcast template.
            clickIntent.putExtra("widget_key_data", item);
            remoteViews.setOnClickFillInIntent(R.id.widget_bookmark_item_layout, clickIntent);
            return remoteViews;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int i) {
            // Ids are just positions, so an id stays with a position rather than with a given
            // bookmark.
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The "appWidgetId" extra is the id array that WidgetBookmark puts on the binding intent.
        this.appWidgetIds = intent != null ? intent.getIntArrayExtra("appWidgetId") : null;
        return new BookmarkViewsFactory();
    }
}
