package de.rendavia.mticket.secureticketing;

import android.content.Context;

/**
 * Access to the optional secure-ticketing SDK, which this build does not include: it never
 * initialises, has no client id and no version, and registered listeners are never called.
 */
public final class SecureTicketingAccessor {

    public interface SecureTicketingInitDoneListener {
        void onSecureTicketingInitDone();
    }

    private static SecureTicketingAccessor sInstance;

    private SecureTicketingAccessor() {
    }

    public static synchronized SecureTicketingAccessor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SecureTicketingAccessor();
        }
        return sInstance;
    }

    public boolean isInitDone() {
        return false;
    }

    public String getTechnicalClientId() {
        return null;
    }

    public String getLibVersion() {
        return "";
    }

    public void addInitDoneListener(SecureTicketingInitDoneListener listener) {
    }

    public void removeInitDoneListener(SecureTicketingInitDoneListener listener) {
    }
}
