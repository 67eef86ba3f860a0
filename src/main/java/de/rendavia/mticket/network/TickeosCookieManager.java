package de.rendavia.mticket.network;

import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * The cookie handler of the library's java.net connections, over the persistent
 * {@link MaintenanceCookieStore}.
 */
public class TickeosCookieManager extends CookieManager {

    private static TickeosCookieManager sInstance;

    private final MaintenanceCookieStore mStore;

    private TickeosCookieManager(MaintenanceCookieStore store) {
        super(store, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        mStore = store;
    }

    public static synchronized TickeosCookieManager getInstance(MaintenanceCookieStore store) {
        if (sInstance == null || sInstance.mStore != store) {
            sInstance = new TickeosCookieManager(store);
        }
        return sInstance;
    }

    /** Writes the cookies to storage. */
    public void storeCookies() {
        mStore.save();
    }
}
