package de.rendavia.mticket.peer.storage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The storage's updatedAt format: ISO 8601 in UTC, so that later times also sort later as text.
 */
public final class StorageDboConverter {

    private StorageDboConverter() {
    }

    public static String parseLongToDateString(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }
}
