/*
 * Appends log messages to the log_message table, one row per message holding its time, tag and
 * text. Each write gets the database through db(), which passes this table's create statement to
 * the database provider.
 */
package de.rendavia.mticket.peer;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.log.LogMessage;


/**
 * The persisted log messages.
 */
public class LogMessagePeer {
    static final String TABLE = "log_message";
    /**
     * IF NOT EXISTS lets the statement run again and again without failing once the table exists;
     * only time is NOT NULL.
     */
    private static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, tag TEXT, message TEXT)";

    private final DatabaseProvider databaseProvider;

    public LogMessagePeer(DatabaseProvider databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    private SQLiteDatabase db() {
        return databaseProvider.getDatabase(CREATE);
    }

    public void save(LogMessage logMessage) {
        ContentValues values = new ContentValues();
        values.put("time", logMessage.getTime());
        values.put("tag", logMessage.getTag());
        values.put("message", logMessage.getMessage());
        db().insert(TABLE, null, values);
    }
}
