/*
 * Stores the login servers in table tconnect_server and reads them back as TConnectServer objects.
 * Each server is one row keyed by its id: insertAll writes or overwrites rows, and delete removes
 * one row by id. Every access goes through db(), which hands the provider the table's CREATE
 * statement.
 */
package de.rendavia.mticket.peer.tconnect;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.tconnect.TConnectServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Table "tconnect_server": the Tickeos Connect login servers the backend offers.
 */
public class TConnectServerPeer {

    public static final String TABLE = "tconnect_server";
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE
            + " (id TEXT PRIMARY KEY, label TEXT, logo TEXT, redirect_url TEXT)";

    private final DatabaseProvider mProvider;

    public TConnectServerPeer(Context context) {
        mProvider = DatabaseProvider.getInstance(context);
    }

    /**
     * The CREATE statement passed here uses IF NOT EXISTS, so running it against a table that
     * already exists changes nothing.
     */
    private SQLiteDatabase db() {
        return mProvider.getDatabase(CREATE_TABLE);
    }

    /**
     * The selection has no bind arguments, so it must carry its values inline; null selects all
     * rows. The column order here fixes the indexes 0 to 3 read below.
     */
    public List<TConnectServer> queryAll(String selection, boolean distinct, String orderBy) {
        List<TConnectServer> servers = new ArrayList<>();
        try (Cursor c = db().query(distinct, TABLE, new String[]{"id", "label", "logo", "redirect_url"},
                selection, null, null, null, orderBy, null)) {
            while (c.moveToNext()) {
                servers.add(new TConnectServer(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
            }
        }
        return servers;
    }

    public void insertAll(List<TConnectServer> servers) {
        for (TConnectServer server : servers) {
            ContentValues values = new ContentValues();
            values.put("id", server.getId());
            values.put("label", server.getLabel());
            values.put("logo", server.getLogoResourceIdentifier());
            values.put("redirect_url", server.getRedirectUrl());
            // CONFLICT_REPLACE replaces any stored row that has the same id, so inserting a list
            // again updates labels and URLs in place. Each row is written on its own, outside a
            // transaction.
            db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public void delete(TConnectServer server) {
        db().delete(TABLE, "id = ?", new String[]{server.getId()});
    }
}
