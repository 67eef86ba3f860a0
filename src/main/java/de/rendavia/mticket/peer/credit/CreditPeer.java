/*
 * Stores one backend's credits in the shared credit table as Gson JSON, one row per credit, tagged
 * with the backend key. replaceAll swaps that backend's rows inside one transaction. queryAll
 * reads them back, always limited to the same key, and parses each row. Neither method reads or
 * changes rows of other backends.
 */
package de.rendavia.mticket.peer.credit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.credit.CreditInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The synced credits of one backend, table credit (the credit as JSON).
 */
public class CreditPeer {
    static final String CREATE = "CREATE TABLE IF NOT EXISTS credit (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "backend_key TEXT, json TEXT)";

    private final DatabaseProvider mDatabaseProvider;
    private final String mBackendKey;
    private final Gson mGson = new Gson();

    public CreditPeer(Context context, DatabaseProvider databaseProvider, String backendKey) {
        mDatabaseProvider = databaseProvider;
        mBackendKey = backendKey;
    }

    private SQLiteDatabase db() {
        return mDatabaseProvider.getDatabase(CREATE);
    }

    /**
     * The backend's credits matching the selection (null: all), in the order given (null: as
     * synced).
     */
    public List<CreditInfo> queryAll(String selection, boolean distinct, String orderBy) {
        final List<CreditInfo> result = new ArrayList<>();
        // The caller's selection is wrapped in parentheses so an OR inside it stays under the
        // backend filter: "a OR b" gives "backend_key = ? AND (a OR b)".
        final String where = "backend_key = ?" + (selection != null ? " AND (" + selection + ")" : "");
        try (Cursor cursor = db().query(distinct, "credit", new String[]{"json"}, where, new String[]{mBackendKey},
                null, null, orderBy != null ? orderBy : "_id", null)) {
            while (cursor.moveToNext()) {
                // Column 0 is json, the only column requested.
                result.add(mGson.fromJson(cursor.getString(0), CreditInfo.class));
            }
        }
        return result;
    }

    public void replaceAll(List<CreditInfo> credits) {
        final SQLiteDatabase db = db();
        // The delete and the inserts commit together; an exception before setTransactionSuccessful
        // rolls them back, and the old rows stay.
        db.beginTransaction();
        try {
            // An empty list leaves the backend with no credits.
            db.delete("credit", "backend_key = ?", new String[]{mBackendKey});
            for (CreditInfo credit : credits) {
                ContentValues values = new ContentValues();
                values.put("backend_key", mBackendKey);
                values.put("json", mGson.toJson(credit));
                db.insert("credit", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
