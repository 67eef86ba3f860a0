package de.rendavia.mticket.common;

import android.content.Context;

import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

/**
 * Brings the preferences written by an older library version up to the current layout. Version 1
 * is the first layout, so there is nothing to move yet; the version is recorded for later upgrades.
 */
public final class SharedPrefsUpgrade {

    static final int CURRENT_VERSION = 1;

    private SharedPrefsUpgrade() {
    }

    public static void doPrefUpgrade(Context context) {
        if (SharedPrefs.readInteger(context, MobileShopPrefKey.PREFS_VERSION, 0) < CURRENT_VERSION) {
            SharedPrefs.saveInteger(context, MobileShopPrefKey.PREFS_VERSION, CURRENT_VERSION);
        }
    }
}
