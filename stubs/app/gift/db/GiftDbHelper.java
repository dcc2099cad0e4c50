// Stands in for the gift database helper of the maker's app-wall (cross-promotion) library, which
// keeps the opened gift database for later queries. This build has no gift database.
package app.gift.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the opened gift database.
 */
public final class GiftDbHelper {

    private GiftDbHelper() {
    }

    /** Would keep the database opened from the given file; there is none to keep. */
    public static void attach(SQLiteDatabase database, String path) {
    }
}
