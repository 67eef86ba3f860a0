/*
 * Writes the given locations through LocationPeer.insertAll on an AsyncTask background thread,
 * using the database from DatabaseProvider, and reports nothing back.
 */
package de.rendavia.mticket.buyticket.basecart;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.location.BaseLocation;
import de.rendavia.mticket.peer.location.LocationPeer;

/**
 * Adds the locations of a purchase to the location history.
 */
public class InsertLocationDbTask extends AsyncTask<Void, Void, Void> {

    private final Context mContext;
    /**
     * The caller's list itself is kept, so changes made to it before the task runs are written
     * too.
     */
    private final List<BaseLocation> mLocations;

    public InsertLocationDbTask(Context context, List<BaseLocation> locations) {
        mContext = context;
        mLocations = locations;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        new LocationPeer(DatabaseProvider.getInstance(mContext)).insertAll(mLocations);
        return null;
    }
}
