/*
 * Loads gift data from a local database or from the network on a new thread each time, and reports
 * start and finish to a GiftLoadCallback on the main thread. Separate volatile flags for local and
 * network loads keep a second load of the same kind from starting while one runs; the paged and
 * unpaged network loads share one flag. Each load that completes hands over a GiftStore, which may
 * be empty, and network loads reset AdDisplayManager before the callback.
 */
package app.gift.cache;

import android.text.TextUtils;
import android.util.Log;

import app.adconfig.AdDisplayManager;

import app.gift.db.GiftDatabase;

import app.gift.db.GiftDbHelper;

import app.utils.MainThreadHandler;

import app.gift.model.GiftStore;

import com.prisario.appwall.GiftEntity;

import java.util.List;

import app.gift.loader.GiftDataLoader;

import app.debug.DebugConfig;

public class GiftLoadHelper {

    private GiftLoadCallback callback;
    private volatile boolean localLoading;
    private volatile boolean netLoading;

    public GiftLoadHelper(GiftLoadCallback callback) {
        this.callback = callback;
    }

    // type 1 is a network load, any other value a local load
    private void setLoading(int type) {
        // The flag is set on the caller's thread before the worker starts, so a repeat call right
        // after sees it.
        if (type == 1)
            netLoading = true;
        else
            localLoading = true;

        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onLoaded(type);
            }
        });
    }

    private void finishLoading(final int type, final GiftStore store) {
        // The flag clears on the worker thread before the finish callback is posted, so a new load
        // may start before onLoadFinished runs.
        if (type == 1)
            netLoading = false;
        else
            localLoading = false;

        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (type == 1) {
                    AdDisplayManager.reset();
                }
                if (callback != null)
                    callback.onLoadFinished(type, store);
            }
        });
    }

    public boolean isNetLoading() {
        return netLoading;
    }

    public void loadFromLocal() {
        if (DebugConfig.isDebug())
            Log.v("GiftLoadHelper", "loadFromLocal:");
        if (localLoading) return;
        setLoading(0);
        new Thread() {
            @Override
            public void run() {
                GiftStore giftStore = new GiftStore();
                GiftDataLoader.Source source = GiftDataLoader.getSource();
                // The store stays empty when no local database exists or the saved version is
                // empty; finishLoading still runs.
                if (source.getDatabase() != null) {
                    // Attaches the database and its path to the helper before querying it.
                    GiftDbHelper.attach(source.getDatabase(), source.getPath());
                    String version = GiftPrefs.getVersion();
                    if (DebugConfig.isDebug())
                        Log.v("GiftLoadHelper", "loadFromLocal version:" + version);
                    if (!TextUtils.isEmpty(version)) {
                        List<GiftEntity> giftEntities = giftStore.getGiftList();
                        giftEntities.addAll(GiftDatabase.getInstance().queryGifts(source.getDatabase(), version));
                        if (DebugConfig.isDebug())
                            Log.v("GiftLoadHelper", "loadFromLocal giftEntities:" + giftEntities.size());

                        // Stored show counters are applied only when at least one gift was loaded.
                        if (!giftEntities.isEmpty()) {
                            GiftPrefs.loadShowCounters(giftStore.getShowCounters());
                        }
                    }
                }
                finishLoading(0, giftStore);
            }
        }.start();
    }

    public void loadFromNet() {
        if (DebugConfig.isDebug())
            Log.v("GiftLoadHelper", "loadFromNet:");
        if (netLoading) return;
        setLoading(1);
        new Thread() {
            @Override
            public void run() {
                GiftStore giftStore = GiftDataLoader.fetchGifts();
                finishLoading(1, giftStore);
            }
        }.start();
    }

    public void loadFromNetPaged() {
        if (DebugConfig.isDebug())
            Log.v("GiftLoadHelper", "loadFromNet:");
        // Shares netLoading with loadFromNet, so either call is skipped while the other's flag is
        // set.
        if (netLoading) return;
        setLoading(1);
        new Thread() {
            @Override
            public void run() {
                GiftStore giftStore = GiftDataLoader.fetchGiftsPaged();
                finishLoading(1, giftStore);
            }
        }.start();
    }
}
