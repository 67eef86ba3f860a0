package de.rendavia.mticket.secureticketing;

import android.content.Context;

/**
 * Access to the optional secure mobile ticketing SDK. This build bundles no such SDK: it reports
 * no version.
 */
public final class SecureTicketingAccessor {

    private static SecureTicketingAccessor sInstance;

    private SecureTicketingAccessor() {
    }

    public static synchronized SecureTicketingAccessor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SecureTicketingAccessor();
        }
        return sInstance;
    }

    public String getLibVersion() {
        return "";
    }
}
