/*
 * Stores each recorded library API call as one row of the invocation table and reads the rows
 * back, newest first, as InvocationEvent objects. Each access gets its database from the
 * DatabaseProvider together with the table's CREATE statement.
 */
package de.rendavia.mticket.peer.invocation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.rendavia.mticket.database.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded calls of the public library API, shown on the debug screen.
 */
public class InvocationPeer {
    /**
     * Package-private, so other classes in this package can refer to the table by name.
     */
    static final String TABLE = "invocation";
    /**
     * Only args, result and error may be NULL; the time, type and method of a call must always be
     * set.
     */
    private static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, type INTEGER NOT NULL, "
            + "method TEXT NOT NULL, args TEXT, result TEXT, error TEXT)";

    private final DatabaseProvider databaseProvider;

    public InvocationPeer(DatabaseProvider databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    private SQLiteDatabase db() {
        // Both methods come through here, so the provider always gets this table's CREATE
        // statement with the request.
        return databaseProvider.getDatabase(CREATE);
    }

    public void insert(InvocationEvent event) {
        ContentValues values = new ContentValues();
        values.put("time", event.getTime());
        values.put("type", event.getType());
        values.put("method", event.getMethod());
        values.put("args", event.getArgs());
        values.put("result", event.getResult());
        values.put("error", event.getError());
        db().insert(TABLE, null, values);
    }

    public List<InvocationEvent> queryAllByTimeDesc() {
        List<InvocationEvent> events = new ArrayList<>();
        // If two events share the same time, the one inserted later (higher _id) comes first.
        try (Cursor c = db().query(TABLE, new String[]{"time", "type", "method", "args", "result", "error"},
                null, null, null, null, "time DESC, _id DESC")) {
            while (c.moveToNext()) {
                // The indices follow the projection above: time, type, method, args, result,
                // error.
                events.add(new InvocationEvent(c.getLong(0), c.getInt(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5)));
            }
        }
        return events;
    }
}
