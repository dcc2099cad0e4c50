/*
 * Keeps the URL and widget ids fixed at construction. Each delivered bitmap replaces any earlier
 * one under that URL, and a null id array stores the icon without asking any widget to redraw.
 */
package imaging;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import org.easyweb.browser.R;

import app.prefs.BookmarkManager;

/**
 * Receives the icon of a bookmark shown in the bookmark widget: keeps it in the bookmark icon map
 * (keyed by the bookmark's URL) and has the widgets redraw their lists.
 */
public class BookmarkIconTarget extends CustomTarget<Bitmap> {
    private final Context context;
    private final String url;
    private final int[] appWidgetIds;

    public BookmarkIconTarget(Context context, String url, int[] appWidgetIds) {
        // The application context is kept, so a pending load does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.url = url;
        this.appWidgetIds = appWidgetIds;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        BookmarkManager.getInstance().getIconMap().put(url, resource);
        if (appWidgetIds != null) {
            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_bookmark_list);
        }
    }

    /**
     * Nothing is removed when the load is cleared, so the icon stays in the map.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
