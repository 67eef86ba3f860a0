/*
 * Keeps the location history in the location_history table, keyed by the unique triple of id, name
 * and region. insertAll writes a batch in one transaction and replaces any row with the same
 * triple, which moves that location to its new last_used time. queryHistory reads the rows back
 * newest first. delete removes a row by the same triple, and it maps null parts to "" in the same
 * way as insertAll, so a location stored with a null id can still be deleted.
 */
package de.rendavia.mticket.peer.location;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.location.BaseLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * The location history: the stations used in purchases, most recently used first. A location is
 * stored once (by id, name and region); using it again renews its date.
 */
public class LocationPeer {
    static final String TABLE = "location_history";
    /**
     * The UNIQUE triple is the conflict target for CONFLICT_REPLACE in insertAll.
     */
    private static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + "id TEXT NOT NULL, name TEXT NOT NULL, region TEXT NOT NULL, latitude REAL, longitude REAL, "
            + "last_used INTEGER NOT NULL, UNIQUE (id, name, region))";

    private final DatabaseProvider databaseProvider;

    public LocationPeer(DatabaseProvider databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    private SQLiteDatabase db() {
        return databaseProvider.getDatabase(CREATE);
    }

    public List<BaseLocation> queryHistory() {
        List<BaseLocation> locations = new ArrayList<>();
        try (Cursor c = db().query(TABLE, new String[]{"id", "name", "region", "latitude", "longitude", "last_used"},
                null, null, null, null, "last_used DESC")) {
            while (c.moveToNext()) {
                // The column order matches the projection above: id, name, region, latitude,
                // longitude.
                BaseLocation location = new BaseLocation(c.getString(0), c.getString(1), c.getString(2), c.getDouble(3), c.getDouble(4));
                location.setLastUsed(c.getLong(5));
                locations.add(location);
            }
        }
        return locations;
    }

    /** Stores the locations as used now (or at their own date, if they carry one). */
    public void insertAll(List<BaseLocation> locations) {
        SQLiteDatabase db = db();
        // The whole batch uses one timestamp, so locations without their own date all get the same
        // last_used value and tie in queryHistory's order.
        long now = System.currentTimeMillis();
        // The batch is written as a whole or not at all. If an exception is thrown in the loop,
        // endTransaction runs without setTransactionSuccessful and rolls back every insert.
        db.beginTransaction();
        try {
            for (BaseLocation location : locations) {
                ContentValues values = new ContentValues();
                values.put("id", nonNull(location.getId()));
                values.put("name", nonNull(location.getName()));
                values.put("region", nonNull(location.getRegion()));
                values.put("latitude", location.getLatitude());
                values.put("longitude", location.getLongitude());
                // A positive stored date is kept. Zero or a negative value counts as having no
                // date, so a location with lastUsed 0 is stored with now.
                values.put("last_used", location.getLastUsed() > 0 ? location.getLastUsed() : now);
                // If a row already has the same id, name and region, it is deleted and this row is
                // written in its place, with the new coordinates and date.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void delete(BaseLocation location) {
        db().delete(TABLE, "id = ? AND name = ? AND region = ?",
                new String[]{nonNull(location.getId()), nonNull(location.getName()), nonNull(location.getRegion())});
    }

    /**
     * The key columns are NOT NULL, so null becomes "". insertAll and delete both use this, so
     * their keys match.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
