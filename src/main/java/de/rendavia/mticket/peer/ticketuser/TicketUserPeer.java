/*
 * Saves, lists and deletes travellers in table ticket_user. save inserts a user with a negative
 * id, updates a user that has a row id, and returns a copy carrying the row id. queryAll rebuilds
 * users from the id, the JSON form values and the icon. The name columns are written on save and
 * can be used in orderBy.
 */
package de.rendavia.mticket.peer.ticketuser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticketuser.TicketUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Table "ticket_user": the saved travellers, their form values as JSON, names apart for sorting.
 */
public class TicketUserPeer {

    public static final String TABLE = "ticket_user";
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, first_name TEXT, last_name TEXT, data TEXT, icon BLOB)";

    private final DatabaseProvider mProvider;

    public TicketUserPeer(Context context, DatabaseProvider provider) {
        mProvider = provider;
    }

    private SQLiteDatabase db() {
        return mProvider.getDatabase(CREATE_TABLE);
    }

    public List<TicketUser> queryAll(String selection, boolean distinct, String orderBy) {
        List<TicketUser> users = new ArrayList<>();
        // The names are not read back; TicketUser gets its values from the data JSON.
        try (Cursor c = db().query(distinct, TABLE, new String[]{"_id", "data", "icon"}, selection,
                null, null, null, orderBy, null)) {
            while (c.moveToNext()) {
                // TYPE_OF_DATA gives Gson the map type to parse the JSON into.
                HashMap<String, String> data = GsonUtils.getGson().fromJson(c.getString(1), TicketUser.TYPE_OF_DATA);
                users.add(new TicketUser(c.getLong(0), data, c.getBlob(2)));
            }
        }
        return users;
    }

    /**
     * Inserts a new user (id -1) or updates the stored one.
     *
     * @return the user with its row id
     */
    public TicketUser save(TicketUser user) {
        ContentValues values = new ContentValues();
        values.put("first_name", user.getFirstName());
        values.put("last_name", user.getLastName());
        values.put("data", GsonUtils.getGson().toJson(user.getData()));
        values.put("icon", user.getIcon());
        long id = user.getId();
        // A new user has a negative id, such as -1. SQLiteDatabase.insert returns -1 when the
        // insert fails, so the returned user then still counts as new.
        if (id < 0) {
            id = db().insert(TABLE, null, values);
        } else {
            // An id with no stored row updates nothing, and the returned user keeps that id.
            db().update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
        }
        // The names went into their columns, but the returned user is built from data and icon
        // only.
        return new TicketUser(id, user.getData(), user.getIcon());
    }

    public int delete(TicketUser user) {
        // Returns the number of rows removed: 1 when the row existed, 0 otherwise.
        return db().delete(TABLE, "_id = ?", new String[]{String.valueOf(user.getId())});
    }
}
