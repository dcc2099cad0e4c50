/*
 * Bookmark home-screen widget provider. onUpdate moves work to a background executor, where
 * updateBookmarkWidget reads the header count from BookmarkManager, either the item count of the
 * folder on top of folderStack or the total bookmark count. It then posts to the main thread to
 * build the layout, bind the list to BookmarkRemoteViewsService, set the empty view and a
 * broadcast click template that points back to this class, and push the views.
 * notifyAppWidgetViewDataChanged makes the list's factory reload its rows. onReceive opens the URL
 * of a tapped bookmark row.
 */
package com.prisario.browser.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.activity.base.BaseWidget;

import app.prefs.BookmarkManager;
import app.browser2.PendingIntentFlags;
import app.browser2.WidgetIntents;
import executor.BackgroundExecutor;
import app.utils.Logger;
import app.utils.MainThreadHandler;
import app.utils.ObjectStore;

import java.util.Stack;

import org.easyweb.browser.R;

public class WidgetBookmark extends BaseWidget {
    /**
     * Path of opened folders: the top is the folder shown, and an empty stack means the root,
     * looked up with id -1.
     */
    public static Stack<BookmarkItem> folderStack = new Stack<>();

    @Override
    protected boolean shouldUpdate(Bundle bundle) {
        // Returns true when the bundle carries widget ids or the bookmark-changed flag is set.
        return bundle.containsKey("appWidgetIds") || bundle.getBoolean("widget_key_bookmark_changed", false);
    }

    public void updateBookmarkWidget(final Context context, AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        if (appWidgetIds != null && appWidgetIds.length != 0) {
            try {
                // The count is read here, off the main thread, and captured as a final value for
                // the posted Runnable.
                final int count = BookmarkRemoteViewsService.folderMode ? BookmarkManager.getInstance().getFolderItemCount(folderStack.isEmpty() ? -1 : folderStack.peek().getId()) : BookmarkManager.getInstance().getBookmarkCount();
                final AppWidgetManager manager = appWidgetManager;
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_bookmark);
                        remoteViews.setTextViewText(R.id.widget_bookmark_count, count + " " + context.getString(R.string.bookmarks));
                        Intent intent = new Intent(context, BookmarkRemoteViewsService.class);
                        // The data URI is built from the intent before the id extra is added.
                        intent.setData(Uri.parse(intent.toUri(1)));
                        intent.putExtra("appWidgetId", appWidgetIds);
                        remoteViews.setRemoteAdapter(R.id.widget_bookmark_list, intent);
                        remoteViews.setTextViewText(R.id.widget_bookmark_empty, context.getString(R.string.no_data_bookmark));
                        remoteViews.setEmptyView(R.id.widget_bookmark_list, R.id.widget_bookmark_empty);
                        // Rows only set fill-in intents, so this template gives them a target: a
                        // broadcast to this class, with a fresh request code on each update.
                        remoteViews.setPendingIntentTemplate(R.id.widget_bookmark_list, PendingIntent.getBroadcast(context, PendingIntentFlags.nextRequestCode(), new Intent(context, WidgetBookmark.class), ObjectStore.getPendingIntentFlags(134217728)));
                        manager.updateAppWidget(appWidgetIds, remoteViews);
                        // Calling this after updateAppWidget makes BookmarkRemoteViewsService's
                        // factory run onDataSetChanged with the current folderMode and
                        // folderStack.
                        manager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_bookmark_list);
                    }
                });
            } catch (Exception e) {
                Logger.d(this.logTag, e);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // The manager is initialized first so that the notify and refresh calls that follow run
        // against loaded data.
        if (!BookmarkManager.getInstance().isInitialized()) {
            BookmarkManager.getInstance().initialize();
        }
        // Each widget class passes true in a different one of the three positions; this class sets
        // the third.
        BookmarkManager.getInstance().notifyWidgetsChanged(false, false, true);
        BookmarkManager.getInstance().refreshWidgetData();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        BookmarkItem bookmarkItem = (BookmarkItem) intent.getParcelableExtra("widget_key_data");
        // Only the plain bookmark action is handled in this method, and only when the item extra
        // is present.
        if ("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK".equals(intent.getAction()) && bookmarkItem != null) {
            context.startActivity(WidgetIntents.createOpenUrlIntent(context, bookmarkItem.getUrl()));
        }
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                WidgetBookmark.this.updateBookmarkWidget(context, appWidgetManager, appWidgetIds);
            }
        });
    }
}
