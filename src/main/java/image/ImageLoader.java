/*
 * Every view load first checks that the view's activity is still alive, then hands the model to
 * Glide bound to that view, so a load for a finishing or destroyed screen is dropped. The
 * overloads funnel into one another: loadImage builds options, and the options form falls back to
 * the plain form when none are given. loadBitmap decodes on the caller's thread, while preload and
 * getCropFile use the application context.
 */
package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import app.utils.ActivityLifecycleMonitor;

/**
 * Loads pictures into image views through Glide: urls, file paths, asset uris, resources and
 * drawables.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    private static boolean isUsable(ImageView view) {
        Context context = view.getContext();
        // Only a context that is itself an Activity is checked; any other context counts as
        // usable.
        if (context instanceof android.app.Activity) {
            android.app.Activity activity = (android.app.Activity) context;
            // Glide refuses loads for a destroyed activity, so such a view is skipped.
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    /**
     * Loads any model Glide accepts (url or path string, File, Uri, resource id, Drawable,
     * Bitmap). A null model clears the view.
     */
    public static void load(ImageView view, Object model) {
        if (view == null || !isUsable(view)) {
            return;
        }
        Glide.with(view).load(model).into(view);
    }

    /**
     * Like {@link #load(ImageView, Object)}, with the caller's placeholder, error image or size.
     */
    public static void load(ImageView view, Object model, RequestOptions options) {
        if (view == null || !isUsable(view)) {
            return;
        }
        if (options == null) {
            load(view, model);
        } else {
            Glide.with(view).load(model).apply(options).into(view);
        }
    }

    /**
     * Shows placeholderRes while loading and when the model fails.
     */
    public static void loadImage(ImageView view, Object model, int placeholderRes) {
        load(view, model, new RequestOptions().placeholder(placeholderRes).error(placeholderRes));
    }

    /**
     * Decodes a picture file at once; null when it is missing or unreadable.
     */
    public static Bitmap loadBitmap(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        // decodeFile reads the whole file on the caller's thread and returns null for a file it
        // cannot decode.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Fetches a picture into Glide's cache so a later load shows it at once.
     */
    public static void preload(String url) {
        Context context = ActivityLifecycleMonitor.getInstance().getApplication();
        if (context == null || url == null) {
            return;
        }
        // Bound to the application, so closing a screen does not cancel the fetch.
        Glide.with(context).load(url).preload();
    }

    /**
     * A new file for a cropped picture, in the app's skin folder, where a custom skin keeps it.
     */
    public static File getCropFile() {
        Context context = ActivityLifecycleMonitor.getInstance().getApplication();
        File dir = new File(context.getFilesDir(), "skin");
        // Creates the folder when it is missing; only the name is made, not the file. Two calls in
        // the same millisecond give the same file.
        dir.mkdirs();
        return new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
    }
}
