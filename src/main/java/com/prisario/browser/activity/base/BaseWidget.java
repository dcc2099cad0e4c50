/*
 * Supplies this provider's own widget ids to widget update broadcasts that arrive without a target
 * list, so onUpdate always gets ids to redraw. The ids are looked up once through AppWidgetManager
 * and cached in the instance. A subclass can veto an update by overriding shouldUpdate. A change
 * in a widget's options redraws only that widget through onUpdate.
 */
package com.prisario.browser.activity.base;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.utils.Logger;

public class BaseWidget extends AppWidgetProvider {
    protected final String logTag = getClass().getSimpleName();
    /**
     * Lazily filled cache of this provider's widget ids. It is null until the first successful
     * lookup, and an empty array when the manager returns none.
     */
    private int[] appWidgetIds;

    private int[] getWidgetIds(Context context) {
        if (appWidgetIds == null) loadWidgetIds(context);
        return appWidgetIds;
    }

    private void loadWidgetIds(Context context) {
        try {
            appWidgetIds = AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(new ComponentName(context, getClass()));
            if (appWidgetIds == null) appWidgetIds = new int[0];
        } catch (Exception e) {
            // On failure the cache stays null, so the next getWidgetIds call retries the lookup.
            Logger.error(logTag, e);
        }
    }

    /**
     * Hook for subclasses; returning false drops the update broadcast before it reaches onUpdate.
     * It is consulted only when the broadcast carries extras.
     */
    protected boolean shouldUpdate(Bundle extras) {
        return true;
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
        onUpdate(context, appWidgetManager, new int[]{appWidgetId});
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Fill in this provider's widget ids when the update broadcast carries none
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (!shouldUpdate(extras)) return;
                // An existing id list is kept as it is; only a missing list is replaced with every
                // id of this provider.
                if (extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS) == null) {
                    extras.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, getWidgetIds(context));
                    intent.putExtras(extras);
                }
            } else {
                extras = new Bundle();
                extras.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, getWidgetIds(context));
                intent.putExtras(extras);
            }
        }
        // The base class dispatches the possibly filled-in update to onUpdate.
        super.onReceive(context, intent);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }
}
