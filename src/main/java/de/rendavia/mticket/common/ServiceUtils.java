package de.rendavia.mticket.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

/**
 * Sync bookkeeping and the backend-corrected clock. The last sync dates are stored as
 * SystemClock.uptimeMillis() at the sync (callers convert them to wall-clock time); a sync that
 * never happened reads as {@link #NEVER}, far in the past. The clock offset comes from the Date
 * header of the backend's responses.
 */
public final class ServiceUtils {

    public static final long NEVER = Long.MIN_VALUE / 2;
    /** Offset changes smaller than this are clock jitter, not news for the listeners. */
    private static final long OFFSET_TOLERANCE_MILLIS = 1000;

    private static volatile long sRealTimeOffset;
    private static final List<ServerTimeOffsetChangedListener> sListeners = new CopyOnWriteArrayList<>();

    private ServiceUtils() {
    }

    public static long getLastManifestSyncDate(Context context) {
        return SharedPrefs.readLong(context, MobileShopPrefKey.LAST_MANIFEST_SYNC, NEVER);
    }

    public static long getLastTicketSyncDate(Context context) {
        return SharedPrefs.readLong(context, MobileShopPrefKey.LAST_TICKET_SYNC, NEVER);
    }

    public static boolean isFirstManifestSync(Context context) {
        return getLastManifestSyncDate(context) == NEVER;
    }

    public static boolean isFirstTicketSync(Context context) {
        return getLastTicketSyncDate(context) == NEVER;
    }

    /** The anonymous purchase type the backend allows; "none" until a manifest sync says else. */
    public static String getAnonymousType(Context context) {
        return SharedPrefs.readString(context, MobileShopPrefKey.ANONYMOUS_TYPE, "none");
    }

    /** Records the backend's time from a response; listeners hear of a changed offset. */
    public static void setServerTime(long serverTimeMillis) {
        final long offset = serverTimeMillis - System.currentTimeMillis();
        if (Math.abs(offset - sRealTimeOffset) < OFFSET_TOLERANCE_MILLIS) {
            return;
        }
        sRealTimeOffset = offset;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ServerTimeOffsetChangedListener listener : sListeners) {
                listener.onServerTimeOffsetChanged(offset);
            }
        });
    }

    public static long getRealTimeOffset() {
        return sRealTimeOffset;
    }

    public static long getRealTime() {
        return System.currentTimeMillis() + sRealTimeOffset;
    }

    public static Date getCurrentDate() {
        return new Date(getRealTime());
    }

    public static Calendar getCurrentCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getRealTime());
        return calendar;
    }

    public static void addServerTimeOffsetListener(ServerTimeOffsetChangedListener listener) {
        sListeners.add(listener);
    }

    public static void removeServerTimeOffsetListener(ServerTimeOffsetChangedListener listener) {
        sListeners.remove(listener);
    }
}
