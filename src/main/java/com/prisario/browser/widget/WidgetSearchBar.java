/*
 * Search bar home-screen widget. onUpdate runs updateSearchBar on a background executor; it builds
 * one layout whose whole area opens a new-tab search, sets the hint and button labels, and pushes
 * the result to every given widget id. An empty or null id array skips the update, and any
 * exception is logged rather than thrown. onEnabled notifies BookmarkManager with the first of its
 * three flags set.
 */
package com.prisario.browser.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.prisario.browser.activity.base.BaseWidget;

import app.utils.Logger;
import app.browser2.WidgetIntents;
import executor.BackgroundExecutor;
import app.prefs.BookmarkManager;

import org.easyweb.browser.R;

public class WidgetSearchBar extends BaseWidget {
    @Override
    protected boolean shouldUpdate(Bundle bundle) {
        // Returns true when the bundle carries widget ids or the search-bar-changed flag is set.
        return bundle.containsKey("appWidgetIds") || bundle.getBoolean("widget_key_search_bar_changed", false);
    }

    public void updateSearchBar(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (appWidgetIds != null && appWidgetIds.length != 0) {
            try {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_search_bar);
                // A single click target covers the whole bar, so tapping anywhere on it opens a
                // new-tab search.
                remoteViews.setOnClickPendingIntent(R.id.layout_widget_search_bar, WidgetIntents.createNewTabSearchIntent(context));
                remoteViews.setTextViewText(R.id.widget_search_bar_text, context.getString(R.string.main_url_hint));
                remoteViews.setTextViewText(R.id.widget_search_bar_btn_text, context.getString(R.string.search));
                appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
            } catch (Exception e) {
                Logger.d(this.logTag, e);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        BookmarkManager.getInstance().notifyWidgetsChanged(true, false, false);
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                WidgetSearchBar.this.updateSearchBar(context, appWidgetManager, appWidgetIds);
            }
        });
    }
}
