/*
 * Stores the synced trips as JSON rows with their validity window in columns, and reads them back
 * newest first. Every read goes through query(), which parses each row and sets the trip's
 * database id from _id. replaceAll swaps the whole table in one transaction; the other methods
 * only read.
 */
package de.rendavia.mticket.peer.trip;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import de.rendavia.mticket.common.ServiceUtils;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.trip.Trip;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The synced trips, table trip (the trip as JSON, its window in columns).
 */
public class TripPeer {
    /**
     * valid_from and valid_to hold epoch milliseconds from Date.getTime, so windows compare in
     * SQL.
     */
    static final String CREATE = "CREATE TABLE IF NOT EXISTS trip (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "valid_from INTEGER, valid_to INTEGER, json TEXT)";

    private final DatabaseProvider mDatabaseProvider;
    private final Gson mGson = new Gson();

    public TripPeer(DatabaseProvider databaseProvider) {
        mDatabaseProvider = databaseProvider;
    }

    private SQLiteDatabase db() {
        return mDatabaseProvider.getDatabase(CREATE);
    }

    private List<Trip> query(String selection, String[] args) {
        final List<Trip> result = new ArrayList<>();
        // Every read is ordered by valid_from, with the latest start first.
        try (Cursor cursor = db().query("trip", new String[]{"_id", "json"}, selection, args, null, null,
                "valid_from DESC")) {
            while (cursor.moveToNext()) {
                Trip trip = mGson.fromJson(cursor.getString(1), Trip.class);
                trip.setDatabaseId(cursor.getLong(0));
                result.add(trip);
            }
        }
        return result;
    }

    public List<Trip> getExpiredTrips() {
        // A trip whose valid_to equals the current time counts as expired. The > in
        // getUnexpiredTrips excludes it, so the two conditions split the trips.
        return query("valid_to <= ?", new String[]{String.valueOf(ServiceUtils.getRealTime())});
    }

    public List<Trip> getUnexpiredTrips() {
        return query("valid_to > ?", new String[]{String.valueOf(ServiceUtils.getRealTime())});
    }

    public Trip loadTripById(long databaseId) {
        List<Trip> trips = query("_id = ?", new String[]{String.valueOf(databaseId)});
        if (trips.isEmpty()) {
            // A missing id throws instead of returning null. Callers must pass an id from a trip
            // read earlier and be ready for NoSuchElementException once the rows may have been
            // replaced.
            throw new NoSuchElementException("no trip " + databaseId);
        }
        return trips.get(0);
    }

    public List<Trip> loadTrips() {
        return query(null, null);
    }

    /**
     * Stores the synced trips as the whole list.
     */
    public void replaceAll(List<Trip> trips) {
        final SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Deleting all rows and inserting anew gives each trip a fresh _id. With
            // AUTOINCREMENT, old ids are not handed out again, so an id held from before a replace
            // no longer finds a trip.
            db.delete("trip", null, null);
            for (Trip trip : trips) {
                ContentValues values = new ContentValues();
                // validFrom and validTo must be non-null. A null throws here, which rolls back the
                // transaction and keeps the old trips.
                values.put("valid_from", trip.getValidFrom().getTime());
                values.put("valid_to", trip.getValidTo().getTime());
                values.put("json", mGson.toJson(trip));
                db.insert("trip", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
