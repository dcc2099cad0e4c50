/*
 * Receives gift-load start and finish notifications, each tagged with its load type.
 */
package app.gift.cache;

import app.gift.model.GiftStore;

public interface GiftLoadCallback {
    void onLoaded(int type);

    void onLoadFinished(int type, GiftStore store);
}
