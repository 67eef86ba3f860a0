/*
 * Fixed-result accessor: availability is always 3, the version is empty, and init returns either
 * the stored fallback pairing id or the id it was given.
 */
package de.rendavia.mticket.magnes;

import android.content.Context;

import androidx.annotation.NonNull;

public class MagnesAccessor {

    private static final String PAIRING_ID_FALLBACK = "d41d8cd98f00b204e9800998ecf8427e";

    private MagnesAccessor() {
    }

    public static int isAvailable(Context applicationContext) {
        return 3;
    }

    public static String getLibVersion(Context applicationContext) {
        return "";
    }

    public static String init(Context applicationContext) {
        return PAIRING_ID_FALLBACK;
    }

    public static String init(Context applicationContext, @NonNull String pairingId) {
        return pairingId;
    }
}
