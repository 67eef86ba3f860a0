/*
 * Reads and writes the history of each manifest message, one row per message id, in
 * message_history. get builds a MessageHistory from a row and returns null when the id has none.
 * save writes the whole history and replaces any stored row. updateCancel changes only the cancel
 * date and session. Dates are stored as epoch milliseconds, and NULL stands for no date.
 */
package de.rendavia.mticket.peer.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.manifest.MessageHistory;

import java.util.Date;

/**
 * The history of the manifest messages (table message_history, one row per message id).
 */
public class MessageHistoryPeer {

    static final String TABLE = "message_history";
    /**
     * never_show_again is 0 or 1 and defaults to 0, so rows created by updateCancel read as false.
     */
    private static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + "id TEXT PRIMARY KEY, last_shown_date INTEGER, last_shown_session TEXT, "
            + "last_cancel_date INTEGER, last_cancel_session TEXT, never_show_again INTEGER NOT NULL DEFAULT 0)";

    private final DatabaseProvider mProvider;

    public MessageHistoryPeer(DatabaseProvider provider) {
        mProvider = provider;
    }

    private SQLiteDatabase db() {
        return mProvider.getDatabase(CREATE);
    }

    /**
     * @return the stored history of the message, or null
     */
    public MessageHistory get(String id) {
        // Columns are read by name, because a null projection returns them in table order.
        try (Cursor c = db().query(TABLE, null, "id = ?", new String[]{id}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            MessageHistory history = new MessageHistory();
            history.setId(id);
            history.setLastShownDate(readDate(c, "last_shown_date"));
            history.setLastShownSessionId(c.getString(c.getColumnIndexOrThrow("last_shown_session")));
            history.setLastCancelDate(readDate(c, "last_cancel_date"));
            history.setLastCancelSessionId(c.getString(c.getColumnIndexOrThrow("last_cancel_session")));
            // Any value other than 0 counts as true; save always writes 1 or 0.
            history.setNeverShowAgain(c.getInt(c.getColumnIndexOrThrow("never_show_again")) != 0);
            return history;
        }
    }

    private static Date readDate(Cursor c, String column) {
        int index = c.getColumnIndexOrThrow(column);
        // A NULL column becomes a null Date, not the epoch time 0.
        return c.isNull(index) ? null : new Date(c.getLong(index));
    }

    private static void putDate(ContentValues values, String column, Date date) {
        if (date != null) {
            values.put(column, date.getTime());
        } else {
            // An explicit NULL clears a date that was stored before when save replaces the row.
            values.putNull(column);
        }
    }

    /**
     * Stores the whole history (replacing a stored one).
     */
    public void save(MessageHistory history) {
        ContentValues values = new ContentValues();
        values.put("id", history.getId());
        putDate(values, "last_shown_date", history.getLastShownDate());
        values.put("last_shown_session", history.getLastShownSessionId());
        putDate(values, "last_cancel_date", history.getLastCancelDate());
        values.put("last_cancel_session", history.getLastCancelSessionId());
        values.put("never_show_again", history.isNeverShowAgain() ? 1 : 0);
        // REPLACE rewrites every column, so fields that are null in the history overwrite stored
        // values.
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores when and in which session the message was cancelled, keeping the rest.
     */
    public void updateCancel(MessageHistory history) {
        ContentValues values = new ContentValues();
        values.put("id", history.getId());
        putDate(values, "last_cancel_date", history.getLastCancelDate());
        values.put("last_cancel_session", history.getLastCancelSessionId());
        // Update first, so shown dates and never_show_again stay as they are. If no row has this
        // id (0 rows changed), a new row is inserted with only the id and the cancel fields, and
        // the other columns get NULL or their default.
        if (db().update(TABLE, values, "id = ?", new String[]{history.getId()}) == 0) {
            db().insert(TABLE, null, values);
        }
    }
}
