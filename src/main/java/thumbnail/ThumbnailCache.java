/*
 * Keeps downscaled snapshots of browser tabs in a process-wide LRU cache sized to one sixteenth of
 * the heap limit. When a tab has no cached entry, loadThumbnail captures a bitmap on the calling
 * thread and queues a ShrinkTask on BackgroundExecutor. The task scales and re-encodes the bitmap,
 * stores it, and posts a refresh back to the TabListFragment on the main thread. The single
 * instance is created lazily with double-checked locking.
 */
package thumbnail;

import callback.ParamCallback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.LruCache;

import com.android.webviewlib.CustomWebView;

import app.search.TabStateListener;
import app.search.WebViewManager;
import app.utils.ActivityLifecycleMonitor;
import app.utils.DimensionUtils;
import app.utils.Logger;
import app.utils.MainThreadHandler;

import base.TabListFragment;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

import executor.BackgroundExecutor;

import tab.BrowserTab;

public class ThumbnailCache {
    private LruCache<String, Bitmap> bitmapCache;
    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ThumbnailCache instance;

    private ThumbnailCache() {
        initCache();
    }

    private void putThumbnail(String tabId, Bitmap thumbnail) {
        // LruCache does not accept null keys or values, so a failed capture or scale simply leaves
        // no entry.
        if (tabId == null || thumbnail == null) {
            return;
        }
        bitmapCache.put(tabId, thumbnail);
        Logger.log("MoRanLog", "处理后的缩略图大小 = " + thumbnail.getRowBytes() * thumbnail.getHeight() / (1024 * 1024.0) + "M");
    }

    private Bitmap captureThumbnail(BrowserTab tab) {
        if (tab.isHomePage()) {
            TabStateListener tabStateListener = WebViewManager.getInstance().getListener();
            // The home page has no web view; its snapshot comes from the tab state listener, and
            // is null if none is registered.
            return tabStateListener == null ? null : tabStateListener.getSnapshot();
        } else {
            CustomWebView webView = tab.getWebView();
            if (webView == null)
                return null;
            return webView.captureBitmap();
        }
    }

    public static ThumbnailCache getInstance() {
        if (instance == null) {
            synchronized (ThumbnailCache.class) {
                if (instance == null) {
                    instance = new ThumbnailCache();
                }
            }
        }
        return instance;
    }

    private void initCache() {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The budget is in bytes; e.g. a 256 MB heap limit gives a 16 MB cache.
        final int cacheSize = maxMemory / 16;
        Logger.log("MoRanLog", "Thumbnail LruCache size = " + cacheSize / (1024 * 1024f) + "M");
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Entries are sized in bytes (row bytes times height) so they are measured against
                // the byte budget, not counted as one each.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    private static Bitmap scaleBitmap(Bitmap bitmap, int screenWidth) {
        try {
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            int outputWidth = bitmap.getWidth();
            int outputHeight = bitmap.getHeight();
            Matrix matrix = new Matrix();

            // 缩放比
            float scale = (screenWidth == 0) ? 1920f : screenWidth;
            scale = Math.min(1f, 1440f / scale);
            matrix.postScale(scale, scale);

            // 压缩处理
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap src = Bitmap.createBitmap(bitmap, 0, 0, outputWidth, outputHeight, matrix, false);
            src.compress(Bitmap.CompressFormat.PNG, 100, baos);

            byte[] bytes = baos.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Round-tripping through PNG lets the decode pick RGB_565, which uses two bytes per
            // pixel instead of four for ARGB_8888; this halves the cached size and drops alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeByteArray(bytes, 0, baos.size(), options);
        } catch (Exception e) {
            // On failure the error is logged and null is returned, which putThumbnail then
            // ignores.
            Logger.log("MoRanLog", "shrink thumbnail error.");
        }
        return null;
    }

    public void clearCache() {
        if (bitmapCache != null && bitmapCache.size() > 0) {
            bitmapCache.evictAll();
        }
    }

    public Bitmap getThumbnail(String tabName) {
        if (tabName != null)
            return bitmapCache.get(tabName);
        return null;
    }

    public String cacheKey(BrowserTab tab) {
        if (tab.isHomePage()) {
            return "home_page";
        } else if (tab.isErrorPage()) {
            return "error_page";
        } else {
            String url = tab.getUrl();
            // The key is the tab's hashCode plus its URL, so a tab that navigates gets a new entry
            // while the old one stays until evicted. All home-page tabs share one entry, and so do
            // all error pages.
            return tab.hashCode() + "_" + (url == null ? "" : url);
        }
    }

    public Bitmap getCachedThumbnail(TabStateListener l, BrowserTab tab) {
        return getThumbnail(cacheKey(tab));
    }

    public void loadThumbnail(TabListFragment library, BrowserTab tab, boolean forceRefresh) {
        String tabName = cacheKey(tab);
        if (getThumbnail(tabName) != null) {
            // On a cache hit nothing is captured; the list is refreshed only when forceRefresh is
            // set.
            if (forceRefresh) {
                library.refreshView();
            }
            return;
        }

        // The capture happens on the calling thread before the task is queued; only scaling and
        // storing run on the background executor.
        Bitmap initialScreenshot = captureThumbnail(tab);
        BackgroundExecutor.getInstance().execute(new ShrinkTask(library, tabName, initialScreenshot, forceRefresh));
    }

    private static class ShrinkTask implements Runnable {
        /**
         * Held weakly, so a queued task does not keep a closed fragment alive; if the fragment has
         * been collected, the task ends without caching.
         */
        private final WeakReference<TabListFragment> viewRef;
        private final String tabName;
        private final Bitmap extractedBitmap;
        private final boolean forceRefresh;

        public ShrinkTask(TabListFragment library, String tabName, Bitmap extractedBitmap, boolean forceRefresh) {
            this.viewRef = new WeakReference<>(library);
            this.tabName = tabName;
            this.extractedBitmap = extractedBitmap;
            this.forceRefresh = forceRefresh;
        }

        private void notifyResult(final TabListFragment library) {
            MainThreadHandler.getInstance().post(new ParamCallback<TabListFragment, Boolean>(library, forceRefresh) {
                @Override
                public void onResult(TabListFragment library, Boolean forceRefresh) {
                    // The post may run after the fragment has left its activity, so the refresh
                    // happens only while it is still added.
                    if (library.isDetached() || !library.isAdded()) {
                        return;
                    }
                    if (forceRefresh) {
                        library.refreshView();
                    }
                }
            });
        }

        @Override
        public void run() {
            TabListFragment library = viewRef.get();
            if (library == null) {
                return;
            }

            // Another task for the same key may have filled the entry in the meantime; this
            // capture is then dropped.
            Bitmap thumbnail = ThumbnailCache.getInstance().getThumbnail(tabName);
            if (thumbnail != null) {
                notifyResult(library);
                return;
            }

            if (extractedBitmap == null || extractedBitmap.isRecycled()) {
                notifyResult(library);
                return;
            }

            Logger.log("MoRanLog", "处理前的缩略图大小 = " + extractedBitmap.getRowBytes() * extractedBitmap.getHeight() / (1024 * 1024.0) + "M");
            // A null result from scaleBitmap is not cached, so the next loadThumbnail for this tab
            // captures again.
            Bitmap shrinkedBitmap = scaleBitmap(extractedBitmap, DimensionUtils.getScreenWidth(ActivityLifecycleMonitor.getInstance().getApplication()));
            ThumbnailCache.getInstance().putThumbnail(tabName, shrinkedBitmap);
            notifyResult(library);
        }
    }
}
