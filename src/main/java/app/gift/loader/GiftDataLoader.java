// Stands in for the gift loader of the maker's app-wall (cross-promotion) library, which fetches
// the gift list from the gift server and keeps it in a downloaded database. It sits in the app's
// source root, not in stubs/, because it hands out the app's own GiftStore. This build promotes no
// apps: there is no gift database, and every fetch gives an empty store, as when the server sends
// nothing.
package app.gift.loader;

import android.database.sqlite.SQLiteDatabase;

import app.gift.model.GiftStore;

/**
 * Where the gifts come from: the local gift database and the gift server.
 */
public final class GiftDataLoader {
    /**
     * A single shared Source whose database and path are both null.
     */
    private static final Source NO_SOURCE = new Source(null, null);

    private GiftDataLoader() {
    }

    /** The local gift database; its database is null, as none was downloaded. */
    public static Source getSource() {
        // Always the same source with a null database, so callers must check getDatabase before
        // querying.
        return NO_SOURCE;
    }

    /** Fetches the whole gift list: an empty store. */
    public static GiftStore fetchGifts() {
        // A new store on each call, so a caller may fill or clear it without touching another
        // caller's result.
        return new GiftStore();
    }

    /** Fetches the next page of the gift list: an empty store. */
    public static GiftStore fetchGiftsPaged() {
        return new GiftStore();
    }

    /**
     * An opened gift database and the file it was opened from.
     */
    public static final class Source {
        private final SQLiteDatabase database;
        private final String path;

        Source(SQLiteDatabase database, String path) {
            this.database = database;
            this.path = path;
        }

        public SQLiteDatabase getDatabase() {
            return database;
        }

        public String getPath() {
            return path;
        }
    }
}
