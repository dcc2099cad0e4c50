/*
 * Keeps the current gift list in a GiftStore, filled by a GiftLoadHelper that reports back through
 * onLoaded and onLoadFinished. Each change is announced through the GiftNotifier. The enabled flag
 * gates everything: while it is off, queries see an empty list, update checks load nothing, load
 * results are discarded and the store is cleared. Install broadcasts and lifecycle events from
 * AppInstalledListener feed into onGiftInstallStateChanged, checkUpdate and checkInstallState.
 */
package app.prinolia;

import android.util.Log;

import executor.BackgroundExecutor;
import app.debug.DebugConfig;
import app.gift.cache.GiftLoadCallback;
import app.gift.cache.GiftLoadHelper;
import app.gift.cache.GiftNotifier;
import app.gift.cache.GiftPrefs;
import image.ImageLoader;
import app.gift.query.GiftQuery;
import app.gift.query.InstalledGiftFilter;
import app.gift.query.PreloadGiftQuery;
import app.gift.model.GiftStore;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Gift data source. Tracks local cache and update state.
 */
public class GiftDataSource implements GiftLoadCallback {

    public interface UpdateListener {
        void onRefreshRequired();

        void onReset();
    }

    /**
     * Starts false, so nothing loads until setAppWallEnable(true) is called.
     */
    private boolean enabled;
    private final GiftNotifier callback;
    private final GiftLoadHelper loader;
    private final GiftStore gifts = new GiftStore();

    public GiftDataSource(GiftNotifier callBack) {
        super();
        this.callback = callBack;
        loader = new GiftLoadHelper(this);
    }

    @Override
    public void onLoaded(int from) {
        if (DebugConfig.isDebug()) Log.e("DataSource", "onGiftLoadBegin:" + from);
        // Only a from value of 1 triggers notifyStatusChanged.
        if (from == 1) {
            callback.notifyStatusChanged();
        }
    }

    @Override
    public void onLoadFinished(int from, GiftStore giftResult) {
        if (DebugConfig.isDebug()) {
            Log.e("DataSource", "onGiftLoadEnd from:" + from + " giftResult:" + (giftResult == null ? "null" : giftResult.toString()));
        }
        // Results are dropped while disabled or when null. An empty result with from 0 calls
        // checkUpdate, which starts a network load if the store is empty or the interval has
        // passed.
        if (enabled && giftResult != null) {
            if (giftResult.isEmpty()) {
                if(from == 0){
                    checkUpdate();
                }
            } else {
                giftResult.prepare();
                gifts.update(giftResult);
                callback.notifyDataChanged();
            }
        }
        // For from 1, notifyStatusRefreshed fires whether or not the result was used.
        if (from == 1) {
            callback.notifyStatusRefreshed();
        }
    }

    public void checkInstallState() {
        if (DebugConfig.isDebug()) {
            Log.e("DataSource", "checkGiftInstallState isNetTaskRunning:" + isNetTaskRunning());
        }
        // Skipped while a network load is running. The list is copied on the calling thread, so
        // the background runnable works on a snapshot. Any notification from it is sent on the
        // executor's thread.
        if (!isNetTaskRunning()) {
            final List<GiftEntity> installed = new ArrayList<>(gifts.getGifts());
            BackgroundExecutor.getExecutor().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (!new InstalledGiftFilter().apply(installed).isEmpty()) {
                                callback.notifyDataChanged();
                            }
                        }
                    }
            );
        }
    }

    public void checkSubUpdate() {
        if (enabled) {
            boolean requestUpdate = gifts.isEmpty();
            if (!requestUpdate) {
                // Example: last time 1,000,000 ms, now 4,700,000 ms and interval 3,600,000 ms give
                // a difference of 3,700,000, which is greater than the interval, so a load is
                // requested.
                if ((System.currentTimeMillis() - GiftPrefs.getLastTime()) > GiftPrefs.getSubInterval()) {//达到检测更新的时间s：
                    requestUpdate = true;
                }
            }
            if (DebugConfig.isDebug()) Log.e("DataSource", "checkSubUpdate requestUpdate:" + requestUpdate);
            if (requestUpdate) {
                loader.loadFromNet();
            }
        }
    }

    /**
     * Same as checkSubUpdate, except that it compares against GiftPrefs.getInterval().
     */
    public void checkUpdate() {
        if (enabled) {
            boolean requestUpdate = gifts.isEmpty();
            if (!requestUpdate) {
                if ((System.currentTimeMillis() - GiftPrefs.getLastTime()) > GiftPrefs.getInterval()) {//达到检测更新的时间：
                    requestUpdate = true;
                }
            }
            if (DebugConfig.isDebug()) Log.e("DataSource", "checkUpdate requestUpdate:" + requestUpdate);
            if (requestUpdate) {
                loader.loadFromNet();
            }
        }
    }

    public <T> T query(GiftQuery<T> query) {
        // While disabled, each query gets an empty list and returns whatever it builds from no
        // gifts.
        return query.apply(enabled ? gifts.getGifts() : new ArrayList<GiftEntity>(0));
    }

    public GiftNotifier getCallback() {
        return callback;
    }

    public int getCount() {
        return gifts.getCount();
    }

    public boolean isNetTaskRunning() {
        return loader.isNetLoading();
    }

    public void onGiftInstallStateChanged(String packageName, boolean installed) {
        if (DebugConfig.isDebug()) {
            Log.e("DataSource", "onGiftInstallStateChanged packageName:" + packageName + " installed:" + installed);
        }
        // A notification is sent only when setInstalled reports a change.
        if (gifts.setInstalled(packageName, installed)) {
            callback.notifyDataChanged();
        }
    }

    /**
     * Preloads the poster images of the next gifts.
     */
    public void preloadNextGiftPoster(GiftEntity openedGift, boolean itemInAnimation) {
        if (DebugConfig.isDebug()) Log.v("DataSource", "preloadNextGiftPoster containsSelf:" + itemInAnimation);

        // Because this goes through query, a disabled source preloads nothing.
        for (GiftEntity gift : query(new PreloadGiftQuery(openedGift, itemInAnimation))) {
            ImageLoader.preload(gift.getPosterUrl());
        }
    }

    /**
     * Sets the application state on AppWall
     *
     * @param enable true, if should receive updates to gift info
     */
    public void setAppWallEnable(boolean enable) {
        // Only an actual change acts. Disabling clears the store and notifies at once. Enabling
        // starts a local load whose result arrives later in onLoadFinished.
        if (enabled != enable) {
            enabled = enable;

            if (!enabled) {
                gifts.clear();
                callback.notifyDataChanged();
            } else {
                if (DebugConfig.isDebug()) Log.e("DataSource", "setAppWallEnable loadFromLocal");
                loader.loadFromLocal();
            }
        }
        enabled = enable;
    }

    /**
     * Starts a paged network load with no interval check, but only while enabled.
     */
    public void resumeUpdate() {
        if (!enabled) {
            return;
        }
        loader.loadFromNetPaged();
    }

    public interface DataChangeListener {
        void onDataChanged();
    }
}
