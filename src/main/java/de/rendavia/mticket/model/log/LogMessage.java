package de.rendavia.mticket.model.log;

/**
 * One message of the library's persisted log: when, from where (tag) and what.
 */
public class LogMessage {
    private final long time;
    private final String tag;
    private final String message;

    public LogMessage(String tag, String message) {
        this(System.currentTimeMillis(), tag, message);
    }

    public LogMessage(long time, String tag, String message) {
        this.time = time;
        this.tag = tag;
        this.message = message;
    }

    public long getTime() {
        return time;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }
}
