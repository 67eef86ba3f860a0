/*
 * Every call goes through the application context's private preferences file, so any Context a
 * caller passes reaches the same store. Keys are the names of MobileShopPrefKey constants, so
 * renaming a constant leaves its stored value behind under the old name. Writes use apply(), which
 * updates the in-memory values at once and writes to disk in the background, so a read right after
 * a save already sees the new value.
 */
package de.rendavia.mticket.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the library's one preferences file, by {@link MobileShopPrefKey}.
 */
public final class SharedPrefs {

    /**
     * Package-private; a different name would open a different, empty file on devices that already
     * hold settings.
     */
    static final String PREFS_NAME = "de.rendavia.mticket.prefs";

    private SharedPrefs() {
    }

    /**
     * The returned SharedPreferences can be read directly with key.name() as the key.
     */
    public static SharedPreferences getReadableInstance(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call opens a fresh editor, so each save or remove below changes exactly one key and
     * applies it on its own.
     */
    private static SharedPreferences.Editor edit(Context context) {
        return getReadableInstance(context).edit();
    }

    /**
     * Gives defaultValue when the key is absent; a value stored under the same key with another
     * type makes the getter throw ClassCastException.
     */
    public static String readString(Context context, MobileShopPrefKey key, String defaultValue) {
        return getReadableInstance(context).getString(key.name(), defaultValue);
    }

    public static void saveString(Context context, MobileShopPrefKey key, String value) {
        edit(context).putString(key.name(), value).apply();
    }

    public static boolean readBoolean(Context context, MobileShopPrefKey key, boolean defaultValue) {
        return getReadableInstance(context).getBoolean(key.name(), defaultValue);
    }

    public static void saveBoolean(Context context, MobileShopPrefKey key, boolean value) {
        edit(context).putBoolean(key.name(), value).apply();
    }

    public static int readInteger(Context context, MobileShopPrefKey key, int defaultValue) {
        return getReadableInstance(context).getInt(key.name(), defaultValue);
    }

    public static void saveInteger(Context context, MobileShopPrefKey key, int value) {
        edit(context).putInt(key.name(), value).apply();
    }

    public static long readLong(Context context, MobileShopPrefKey key, long defaultValue) {
        return getReadableInstance(context).getLong(key.name(), defaultValue);
    }

    public static void saveLong(Context context, MobileShopPrefKey key, long value) {
        edit(context).putLong(key.name(), value).apply();
    }

    /**
     * After removal every read of this key returns the caller's default.
     */
    public static void removeValue(Context context, MobileShopPrefKey key) {
        edit(context).remove(key.name()).apply();
    }
}
