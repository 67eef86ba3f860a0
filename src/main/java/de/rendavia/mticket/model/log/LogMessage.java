package de.rendavia.mticket.model.log;

/**
 * One log entry to keep in the database.
 */
public class LogMessage {

    private final long timestamp;
    private final String tag;
    private final String message;

    public LogMessage(long timestamp, String tag, String message) {
        this.timestamp = timestamp;
        this.tag = tag;
        this.message = message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }
}
