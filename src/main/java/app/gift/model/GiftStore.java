/*
 * Keeps a mutable list of gifts and a map of slot id to rotation state. Loaders fill a fresh
 * store, and update copies a finished store's contents into a longer-lived one. Install and opened
 * flags are set on the GiftEntity objects themselves. Because update copies references, two stores
 * then share the same gift and slot objects.
 */
package app.gift.model;

import android.text.TextUtils;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.gift.query.InstalledGiftFilter;
import giftfilter.GiftEntityFilter;

/**
 * A list of gifts with the rotation state of each gift slot ({@link GiftConfigItem}, by slot id).
 * The gift loaders fill a new store; GiftDataSource copies a finished one into its own.
 */
public class GiftStore {
    private final List<GiftEntity> gifts = new ArrayList<>();
    private final Map<String, GiftConfigItem> showCounters = new HashMap<>();

    /** The gifts, in order; the loaders add to this list. */
    public List<GiftEntity> getGiftList() {
        // The live list, not a copy; getGifts returns the same object.
        return gifts;
    }

    /** Same list as {@link #getGiftList()}. */
    public List<GiftEntity> getGifts() {
        return gifts;
    }

    public Map<String, GiftConfigItem> getShowCounters() {
        return showCounters;
    }

    public int getCount() {
        return gifts.size();
    }

    public boolean isEmpty() {
        return gifts.isEmpty();
    }

    /** Marks each gift installed or not, as the device has it now. */
    public void prepare() {
        // Delegates to InstalledGiftFilter and ignores which gifts changed. Nothing changes when
        // no application context is available yet.
        new InstalledGiftFilter().apply(gifts);
    }

    /** Takes the gifts and slot states of another store in place of its own. */
    public void update(GiftStore other) {
        // Entries are copied but not cloned, so a flag later set on a gift shows in both stores.
        gifts.clear();
        gifts.addAll(other.gifts);
        showCounters.clear();
        showCounters.putAll(other.showCounters);
    }

    public void clear() {
        gifts.clear();
        showCounters.clear();
    }

    /**
     * Marks the gifts of the given package installed or not.
     *
     * @return true when a gift's state changed
     */
    public boolean setInstalled(String packageName, boolean installed) {
        boolean changed = false;
        for (GiftEntity gift : gifts) {
            // TextUtils.equals is null-safe, so a null package name matches gifts whose package is
            // also null. The state check makes the result true only on a real change.
            if (TextUtils.equals(gift.getPackageName(), packageName) && gift.isInstalled() != installed) {
                gift.setInstalled(installed);
                changed = true;
            }
        }
        return changed;
    }

    /** The first gift the filter accepts, or null. */
    public GiftEntity findEntity(GiftEntityFilter filter) {
        for (GiftEntity gift : gifts) {
            // The filter is asked in list order, so the earliest match wins.
            if (filter.accept(gift)) {
                return gift;
            }
        }
        return null;
    }

    /** Records whether the user has opened the gift's app from a gift item. */
    public void markOpened(GiftEntity gift, boolean opened) {
        // A null gift is ignored.
        if (gift != null) {
            gift.setOpened(opened);
        }
    }

    @Override
    public String toString() {
        return "GiftStore{gifts=" + gifts.size() + ", slots=" + showCounters.keySet() + "}";
    }
}
