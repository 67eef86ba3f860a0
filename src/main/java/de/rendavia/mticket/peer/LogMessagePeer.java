package de.rendavia.mticket.peer;

import android.content.ContentValues;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.log.LogMessage;

/**
 * Writes log entries to the table log_message.
 */
public class LogMessagePeer {

    static final String TABLE = "log_message";
    static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER NOT NULL, tag TEXT, message TEXT)";

    private final DatabaseProvider mDatabaseProvider;

    public LogMessagePeer(DatabaseProvider databaseProvider) {
        mDatabaseProvider = databaseProvider;
    }

    public void save(LogMessage logMessage) {
        ContentValues values = new ContentValues();
        values.put("timestamp", logMessage.getTimestamp());
        values.put("tag", logMessage.getTag());
        values.put("message", logMessage.getMessage());
        mDatabaseProvider.getDatabase(CREATE).insert(TABLE, null, values);
    }
}
