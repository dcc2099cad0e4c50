/*
 * Search shortcut home-screen widget with a search bar and a row of shortcut buttons. onUpdate
 * runs updateSearchShortcut on a background executor; it binds pending intents for new-tab search,
 * private search, bookmarks and history, then shows either a voice search button or a download
 * button depending on LazyFlag. It also sets the labels and the current search engine icon, and
 * pushes one RemoteViews to all given ids. An empty or null id array skips the update, and
 * exceptions are logged. onEnabled notifies BookmarkManager with the second of its three flags
 * set.
 */
package com.prisario.browser.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.prisario.browser.activity.base.BaseWidget;

import app.search.LazyFlag;
import app.utils.Logger;
import app.browser2.WidgetIntents;
import executor.BackgroundExecutor;
import app.prefs.BookmarkManager;

import org.easyweb.browser.R;

public class WidgetSearchShortcut extends BaseWidget {
    @Override
    protected boolean shouldUpdate(Bundle bundle) {
        // Returns true when the bundle carries widget ids or the search-shortcut-changed flag is
        // set.
        return bundle.containsKey("appWidgetIds") || bundle.getBoolean("widget_key_search_shortcut_changed", false);
    }

    public void updateSearchShortcut(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (appWidgetIds != null && appWidgetIds.length != 0) {
            try {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_search_shortcut);
                remoteViews.setOnClickPendingIntent(R.id.widget_search_shortcut_bar_layout, WidgetIntents.createNewTabSearchIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.widget_search_shortcut_traceless_layout, WidgetIntents.createTracelessSearchIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.widget_search_shortcut_bookmark_layout, WidgetIntents.createBookmarkIntent(context));
                remoteViews.setOnClickPendingIntent(R.id.widget_search_shortcut_history_layout, WidgetIntents.createHistoryIntent(context));
                // Show either the voice search button or the download button
                if (LazyFlag.getInstance().isFeatureEnabled()) {
                    // Each button has a paired spacer view, and the two branches give every pair
                    // opposite visibility values, so exactly one of voice search or download
                    // appears.
                    remoteViews.setViewVisibility(R.id.widget_search_shortcut_download_layout, 8);
                    remoteViews.setViewVisibility(R.id.widget_search_shortcut_download_space, 8);
                    remoteViews.setViewVisibility(R.id.widget_search_shortcut_mic_layout, 0);
                    remoteViews.setViewVisibility(R.id.widget_search_shortcut_mic_space, 0);
                    // The click handler is bound only on the button that is shown in this branch.
                    remoteViews.setOnClickPendingIntent(R.id.widget_search_shortcut_mic_layout, WidgetIntents.createNewTabMicSearchIntent(context));
                } else {
                    remoteViews.setViewVisibility(R.id.widget_search_shortcut_mic_layout, 8);
                    remoteViews.setViewVisibility(R.id.widget_search_shortcut_mic_space, 8);
                    remoteViews.setViewVisibility(R.id.widget_search_shortcut_download_layout, 0);
                    remoteViews.setViewVisibility(R.id.widget_search_shortcut_download_space, 0);
                    remoteViews.setOnClickPendingIntent(R.id.widget_search_shortcut_download_layout, WidgetIntents.createDownloadIntent(context));
                }
                remoteViews.setTextViewText(R.id.widget_search_shortcut_bar_text, context.getString(R.string.main_url_hint));
                // The voice label is set even when the voice button is hidden, so it is already
                // correct if the flag changes on a later update.
                remoteViews.setTextViewText(R.id.widget_search_shortcut_mic_text, context.getString(R.string.voice));
                remoteViews.setTextViewText(R.id.widget_search_shortcut_traceless_text, context.getString(R.string.privacy));
                remoteViews.setTextViewText(R.id.widget_search_shortcut_bookmark_text, context.getString(R.string.bookmark));
                remoteViews.setTextViewText(R.id.widget_search_shortcut_history_text, context.getString(R.string.history));
                // The icon is looked up on each update, so a changed search engine appears the
                // next time the widget refreshes.
                remoteViews.setImageViewResource(R.id.widget_search_shortcut_search_engine, WidgetIntents.getSearchEngineIcon());
                appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
            } catch (Exception e) {
                Logger.d(this.logTag, e);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        BookmarkManager.getInstance().notifyWidgetsChanged(false, true, false);
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                WidgetSearchShortcut.this.updateSearchShortcut(context, appWidgetManager, appWidgetIds);
            }
        });
    }
}
