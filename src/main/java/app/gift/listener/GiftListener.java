/*
 * Callback interface for the gift a gift slot now shows.
 */
package app.gift.listener;

import com.prisario.appwall.GiftEntity;

/**
 * Hears which gift a gift slot now shows (GiftNotifier.notifyGiftSelected).
 */
public interface GiftListener {
    void onGiftSelected(GiftEntity gift);
}
