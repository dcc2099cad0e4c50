// Stands in for the gift database of the maker's app-wall (cross-promotion) library, which the
// library downloads with the gift list. This build promotes no apps and has no such database, so
// a query finds no gift.
package app.gift.db;

import android.database.sqlite.SQLiteDatabase;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the gifts of one gift list version from the gift database.
 */
public final class GiftDatabase {
    private static final GiftDatabase INSTANCE = new GiftDatabase();

    private GiftDatabase() {
    }

    public static GiftDatabase getInstance() {
        return INSTANCE;
    }

    /** The gifts stored for the given list version: none. */
    public List<GiftEntity> queryGifts(SQLiteDatabase database, String version) {
        return new ArrayList<>();
    }
}
