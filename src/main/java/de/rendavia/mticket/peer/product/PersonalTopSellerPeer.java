/*
 * Keeps the backend's ranking of the customer's most bought products in personal_top_seller, one
 * JSON row per product with its rank as _id. replaceAll writes a new ranking in one transaction,
 * numbering the list from 1 in its order. The reads go through query, which sorts by rank and sets
 * each object's id to its rank.
 */
package de.rendavia.mticket.peer.product;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.BasePersonalTopSeller;

import java.util.ArrayList;
import java.util.List;

/** The customer's most bought products as the backend ranks them; row id = rank. */
public class PersonalTopSellerPeer {
    /**
     * _id is not AUTOINCREMENT here; replaceAll sets it explicitly as the rank.
     */
    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS personal_top_seller (_id INTEGER PRIMARY KEY, json TEXT NOT NULL)";

    private final DatabaseProvider mDatabaseProvider;

    public PersonalTopSellerPeer(DatabaseProvider databaseProvider) {
        mDatabaseProvider = databaseProvider;
    }

    private List<BasePersonalTopSeller> query(String where, String[] args, String limit) {
        List<BasePersonalTopSeller> topSellers = new ArrayList<>();
        try (Cursor cursor = mDatabaseProvider.getDatabase(CREATE_TABLE)
                .query("personal_top_seller", new String[]{"_id", "json"}, where, args, null, null, "_id", limit)) {
            while (cursor.moveToNext()) {
                BasePersonalTopSeller topSeller = GsonUtils.getGson().fromJson(cursor.getString(1), BasePersonalTopSeller.class);
                // The id parsed from the JSON is overwritten with the row's rank.
                topSeller.setId(cursor.getLong(0));
                topSellers.add(topSeller);
            }
        }
        return topSellers;
    }

    public BasePersonalTopSeller getPersonalTopSellerById(long id) {
        // The id is the rank, so 1 asks for the top seller.
        List<BasePersonalTopSeller> found = query("_id = ?", new String[]{String.valueOf(id)}, null);
        return found.isEmpty() ? null : found.get(0);
    }

    public List<BasePersonalTopSeller> getPersonalTopSellersTopThree() {
        return query(null, null, "3");
    }

    public void replaceAll(List<BasePersonalTopSeller> topSellers) {
        SQLiteDatabase db = mDatabaseProvider.getDatabase(CREATE_TABLE);
        db.beginTransaction();
        try {
            // Clearing first means no rank from an older, longer list remains. If an insert
            // throws, the transaction rolls back and the old ranking stays.
            db.delete("personal_top_seller", null, null);
            // The numbering restarts at 1 on every call. For a list of A, B, C the stored ranks
            // are 1, 2 and 3.
            long rank = 1;
            for (BasePersonalTopSeller topSeller : topSellers) {
                ContentValues values = new ContentValues();
                values.put("_id", rank++);
                values.put("json", GsonUtils.getGson().toJson(topSeller));
                db.insert("personal_top_seller", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
