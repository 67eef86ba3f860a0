/*
 * Keeps the customer's favorites in the favorite table, each with a name, an optional backend key,
 * a product identifier and JSON field data. Every read goes through query, which sorts by name and
 * turns rows into BaseFavorite objects. save inserts a row or replaces one by _id. update and
 * delete act on the favorite's current _id.
 */
package de.rendavia.mticket.peer.product;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.BaseFavorite;
import de.rendavia.mticket.model.product.ProductIdentifier;

import java.util.ArrayList;
import java.util.List;

/** The customer's favorites: a named product with the field values to fill it with. */
public class FavoritePeer {
    /**
     * AUTOINCREMENT gives new rows an _id that has not been used before; product_id and
     * product_type may be NULL.
     */
    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS favorite (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "backend_key TEXT, name TEXT NOT NULL, product_id TEXT, product_type TEXT, json_fields TEXT, json_summary TEXT)";
    /**
     * The order of these columns is the order of the indices read in query.
     */
    private static final String[] COLUMNS = {"_id", "backend_key", "name", "product_id", "product_type", "json_fields", "json_summary"};

    private final DatabaseProvider mDatabaseProvider;

    public FavoritePeer(DatabaseProvider databaseProvider) {
        mDatabaseProvider = databaseProvider;
    }

    private SQLiteDatabase db() {
        return mDatabaseProvider.getDatabase(CREATE_TABLE);
    }

    private List<BaseFavorite> query(String where, String[] args) {
        List<BaseFavorite> favorites = new ArrayList<>();
        // Every lookup, including a single one by id, is sorted by name.
        try (Cursor cursor = db().query("favorite", COLUMNS, where, args, null, null, "name")) {
            while (cursor.moveToNext()) {
                BaseFavorite favorite = new BaseFavorite();
                favorite.setFavoriteId(cursor.getLong(0));
                favorite.setBackendKey(cursor.getString(1));
                favorite.setFavoriteName(cursor.getString(2));
                // A ProductIdentifier is built even when both columns are NULL, so a favorite read
                // from the database never has a null identifier.
                favorite.setProductIdentifier(new ProductIdentifier(cursor.getString(3), cursor.getString(4)));
                favorite.setFavoriteJsonFields(cursor.getString(5));
                favorite.setFavoriteJsonFieldSummary(cursor.getString(6));
                favorites.add(favorite);
            }
        }
        return favorites;
    }

    private static ContentValues toValues(BaseFavorite favorite) {
        ContentValues values = new ContentValues();
        values.put("backend_key", favorite.getBackendKey());
        values.put("name", favorite.getFavoriteName());
        // With no identifier, the product columns are left out. An insert then stores NULL, while
        // update leaves the stored product columns as they are.
        if (favorite.getProductIdentifier() != null) {
            values.put("product_id", favorite.getProductIdentifier().getId());
            values.put("product_type", favorite.getProductIdentifier().getType());
        }
        values.put("json_fields", favorite.getFavoriteJsonFields());
        values.put("json_summary", favorite.getFavoriteJsonFieldSummary());
        return values;
    }

    public BaseFavorite getFavoriteById(long id) {
        List<BaseFavorite> found = query("_id = ?", new String[]{String.valueOf(id)});
        // _id is the primary key, so at most one row matches.
        return found.isEmpty() ? null : found.get(0);
    }

    /** All favorites, by name. */
    public List<BaseFavorite> getFavorites() {
        return query(null, null);
    }

    public boolean hasFavoriteNamed(String name) {
        // This is an exact match with the = operator; it does not do a pattern search.
        return !query("name = ?", new String[]{name}).isEmpty();
    }

    /** Inserts a new favorite, or rewrites the one with the same id; returns its id (-1 on failure). */
    public long save(BaseFavorite favorite) {
        ContentValues values = toValues(favorite);
        // With an id, REPLACE removes the row with that _id and writes this one in its place,
        // keeping the id. Without one, AUTOINCREMENT gives a new id.
        if (favorite.getFavoriteId() != null) {
            values.put("_id", favorite.getFavoriteId());
        }
        // insertWithOnConflict returns -1 on error. The favorite only takes the id when the write
        // succeeded, so a failed save leaves its old id.
        long id = db().insertWithOnConflict("favorite", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id >= 0) {
            favorite.setFavoriteId(id);
        }
        return id;
    }

    public int update(BaseFavorite favorite) {
        // Returns the number of rows changed, which is 0 when no row has this id. Unlike save, it
        // never inserts.
        return db().update("favorite", toValues(favorite), "_id = ?", new String[]{String.valueOf(favorite.getFavoriteId())});
    }

    public int delete(BaseFavorite favorite) {
        return db().delete("favorite", "_id = ?", new String[]{String.valueOf(favorite.getFavoriteId())});
    }
}
