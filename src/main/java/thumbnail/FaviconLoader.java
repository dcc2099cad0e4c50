/*
 * Works out where a page's icon comes from, then loads it with Glide. Both resolve methods share
 * one lookup chain: a stored file, the HomePageConfig.thumbnailByUrl map by full URL and then by
 * host, and a guessed favicon address. The load methods send the result into an ImageView and skip
 * hosts that are a destroyed BaseActivity. cacheBookmarkIcon instead sends a rounded bitmap to a
 * BookmarkIconTarget.
 */
package thumbnail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.ijoysoftlib.base.BaseActivity;
import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.entity.UserHistoryItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import imaging.BookmarkIconTarget;
import imaging.ImageTransforms;

import app.files.UrlUtils;
import app.search.HomePageConfig;
import app.utils.DensityUtils;

import java.io.File;
import java.net.URL;
import java.util.Map;

import org.easyweb.browser.R;

import com.bumptech.glide.request.RequestListener;

public class FaviconLoader {

    /**
     * Resolves the icon of a page: the stored path if that file exists, else an icon mapped to the
     * page URL or to its host, else {@code <scheme>://<host>/favicon.ico} when no path is stored.
     *
     * @param path     stored icon path (may be null)
     * @param pageUrl  page URL used for the lookups
     */
    public static String resolveFavicon(String path, String pageUrl) {
        // Use the stored path only if the file exists on disk.
        if (path != null && new File(path).exists()) {
            return path;
        }
        final Map<String, String> cache = HomePageConfig.thumbnailByUrl;
        final String fromUrl = cache.get(pageUrl);
        if (fromUrl != null) return fromUrl;
        try {
            // A page URL that cannot be parsed throws here and ends at the final return of path,
            // which skips the host lookup and the favicon guess.
            final URL parsed = new URL(UrlUtils.normalizeUrl(pageUrl, false));
            final String fromFqdn = cache.get(parsed.getHost());
            if (fromFqdn != null) return fromFqdn;
            if (TextUtils.isEmpty(path)) {
                final String protocol = parsed.getProtocol();
                if (TextUtils.isEmpty(protocol))
                    return "http://" + parsed.getHost() + "/favicon.ico";
                else
                    return protocol + "://" + parsed.getHost() + "/favicon.ico";
            }
        } catch (Exception e) {
            // fall through
        }
        // Reached with a stored path whose file is missing, or after a parse failure; the result
        // may be null.
        return path;
    }

    /**
     * Like {@link #resolveFavicon}, but a non-empty {@code thumbnailPath} is taken before the
     * lookups, and a non-empty {@code thumbnailUrl} before the favicon.ico guess.
     */
    public static String resolveFaviconOrDefault(String thumbnailPath, String faviconPath, String thumbnailUrl,
                                                 String pageUrl) {
        // Use the stored path only if the file exists on disk.
        if (faviconPath != null && new File(faviconPath).exists()) {
            return faviconPath;
        }
        // Unlike faviconPath, thumbnailPath is returned without checking that its file exists.
        if (!TextUtils.isEmpty(thumbnailPath)) {
            return thumbnailPath;
        }
        final Map<String, String> cache = HomePageConfig.thumbnailByUrl;
        final String fromUrl = cache.get(pageUrl);
        if (fromUrl != null) return fromUrl;
        try {
            final URL parsed = new URL(UrlUtils.normalizeUrl(pageUrl, false));
            final String fromFqdn = cache.get(parsed.getHost());
            if (fromFqdn != null) return fromFqdn;
            // thumbnailUrl comes after both map lookups but before the favicon guess.
            if (!TextUtils.isEmpty(thumbnailUrl))
                return thumbnailUrl;
            if (TextUtils.isEmpty(faviconPath)) {
                final String protocol = parsed.getProtocol();
                if (TextUtils.isEmpty(protocol))
                    return "http://" + parsed.getHost() + "/favicon.ico";
                else
                    return protocol + "://" + parsed.getHost() + "/favicon.ico";
            }
        } catch (Exception e) {
            // fall through
        }
        return faviconPath;
    }

    public static void loadBookmarkIcon(ImageView imageView, BookmarkItem item) {
        loadIcon(imageView, resolveFavicon(item.getIconPath(), item.getUrl()), R.drawable.vector_web);
    }

    public static void loadHistoryIcon(ImageView imageView, UserHistoryItem item) {
        loadIcon(imageView, resolveFavicon(item.getIconPath(), item.getUrl()), R.drawable.vector_web);
    }

    public static void loadIcon(ImageView imageView, String url, int defaultResId) {
        // Glide.with rejects a destroyed activity, so the request is skipped and the view keeps
        // what it already shows.
        if (imageView.getContext() instanceof BaseActivity && ((BaseActivity) imageView.getContext()).isDestroyed()) {
            return;
        }
        // If the load fails, defaultResId is shown; dontAnimate drops the cross-fade, so the icon
        // appears at once.
        Glide.with(imageView.getContext()).load(url)
                .error(defaultResId)
                .priority(Priority.HIGH)
                .fitCenter()
                .dontAnimate()
                .into(imageView);
    }

    public static void loadIconWithListener(ImageView imageView, String url, RequestListener<Drawable> resourceTarget) {
        if (imageView.getContext() instanceof BaseActivity && ((BaseActivity) imageView.getContext()).isDestroyed()) {
            return;
        }
        // No error drawable is set here, so a failed load shows up only through the listener.
        Glide.with(imageView.getContext()).load(url)
                .listener(resourceTarget)
                .priority(Priority.HIGH)
                .fitCenter()
                .dontAnimate()
                .into(imageView);
    }

    public static void cacheBookmarkIcon(Context context, BookmarkItem item, int[] colors) {
        // The icon is loaded as a bitmap, its corners are rounded by 4dp, and it is requested at
        // 72x72 pixels. The result goes to a custom target keyed by the page URL, not to an
        // ImageView.
        Glide.with(context).asBitmap().load(resolveFavicon(item.getIconPath(), item.getUrl()))
                .transform(ImageTransforms.roundCorners(DensityUtils.dp2px(context, 4f)))
                .override(72, 72)
                .into(new BookmarkIconTarget(context, item.getUrl(), colors));
    }
}
