/*
 * Keeps three listener lists, for data changes, gift selection and status updates, and dispatches
 * each notification on the main thread. A notify call made off the main thread posts itself to the
 * main-thread handler and runs there instead. Adding a listener that is already present (by
 * equals) does nothing, so each is called at most once per notification, and null entries are
 * skipped during dispatch.
 */
package app.gift.cache;

import com.prisario.appwall.GiftEntity;

import app.prinolia.GiftDataSource;

import app.utils.MainThreadHandler;

import java.util.ArrayList;
import java.util.List;

import app.gift.listener.GiftListener;

import executor.BackgroundExecutor;

public class GiftNotifier {
    private final List<GiftDataSource.DataChangeListener> dataListeners = new ArrayList<>();
    private final List<GiftDataSource.UpdateListener> statusListeners = new ArrayList<>();

    private final List<GiftListener> giftListeners = new ArrayList<>();

    public void addDataListener(GiftDataSource.DataChangeListener listener) {
        if (!dataListeners.contains(listener))
            dataListeners.add(listener);
    }

    public void addGiftListener(GiftListener listener) {
        if (!giftListeners.contains(listener))
            giftListeners.add(listener);
    }

    public void addStatusListener(GiftDataSource.UpdateListener listener) {
        if (!statusListeners.contains(listener))
            statusListeners.add(listener);
    }

    /**
     * Calls onDataChanged on each data listener in the order they were added.
     */
    public void notifyDataChanged() {
        if (BackgroundExecutor.isMainThread()) {
            for (GiftDataSource.DataChangeListener listener : dataListeners) {
                if (listener != null) listener.onDataChanged();
            }
        } else {
            // Off the main thread, repeats this same method through the handler, where the
            // main-thread branch then runs.
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyDataChanged();
                }
            });
        }
    }

    public void notifyGiftSelected(GiftEntity gift) {
        if (BackgroundExecutor.isMainThread()) {
            for (GiftListener listener : giftListeners) {
                if (listener != null) listener.onGiftSelected(gift);
            }
        } else {
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyGiftSelected(gift);
                }
            });
        }
    }

    /**
     * Status listeners receive onRefreshRequired here and onReset from notifyStatusRefreshed.
     */
    public void notifyStatusChanged() {
        if (BackgroundExecutor.isMainThread()) {
            for (GiftDataSource.UpdateListener listener : statusListeners) {
                if (listener != null) listener.onRefreshRequired();
            }
        } else {
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyStatusChanged();
                }
            });
        }
    }

    public void notifyStatusRefreshed() {
        if (BackgroundExecutor.isMainThread()) {
            for (GiftDataSource.UpdateListener listener : statusListeners) {
                if (listener != null) listener.onReset();
            }
        } else {
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyStatusRefreshed();
                }
            });
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeDataListener(GiftDataSource.DataChangeListener listener) {
        dataListeners.remove(listener);
    }

    public void removeGiftListener(GiftListener listener) {
        giftListeners.remove(listener);
    }

    public void removeStatusListener(GiftDataSource.UpdateListener listener) {
        statusListeners.remove(listener);
    }
}
