// Stands in for the manager of the maker's app-wall (cross-promotion) library. It sits in the
// app's source root, not in stubs/, because it hands out the app's own GiftDataSource. This build
// shows no app wall and no gifts: open() shows nothing, the gift lists stay empty and the data
// source stays switched off, so the code goes on as when nothing is loaded.
package appwall;

import android.app.Activity;

import com.prisario.appwall.GiftEntity;

import app.gift.cache.GiftNotifier;
import app.gift.model.GiftStore;
import app.prinolia.GiftDataSource;

/**
 * Entry to the app wall: opening it, opening one gift, and the gift data.
 */
public class AppWallManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final AppWallManager INSTANCE = new AppWallManager();

    /**
     * One store for the whole life of the object. getEntities and getGiftStore both hand out this
     * same instance, so a change made through one is seen through the other.
     */
    private final GiftStore giftStore = new GiftStore();
    /**
     * Created on the first getDataSource call and kept afterwards.
     */
    private GiftDataSource dataSource;

    private AppWallManager() {
    }

    public static AppWallManager getInstance() {
        return INSTANCE;
    }

    /** Would show the app wall; there is none, so nothing shows. */
    public void open(Activity activity) {
    }

    /** Would open the gift's store page; no gift is promoted, so nothing opens. */
    public void openGift(GiftEntity gift) {
    }

    /** Records that the user tapped the gift. */
    public void markClicked(GiftEntity gift) {
        // A null gift is ignored rather than marked.
        if (gift != null) {
            gift.setClicked(true);
        }
    }

    /** The gifts on show: always empty. */
    public GiftStore getEntities() {
        return giftStore;
    }

    /** The store that records what the user did with each gift. */
    public GiftStore getGiftStore() {
        return giftStore;
    }

    /** The gift data source. It is never switched on, so it loads nothing. */
    public synchronized GiftDataSource getDataSource() {
        // The method is synchronized, so first calls that arrive together still create one data
        // source, and every caller gets that same instance.
        if (dataSource == null) {
            dataSource = new GiftDataSource(new GiftNotifier());
        }
        return dataSource;
    }
}
