/*
 * Supplies the SharedPreferences instance that SharedPrefs.getReadableInstance returns for the
 * given context.
 */
package de.rendavia.mticket.sharedprefs

import android.content.Context
import android.content.SharedPreferences

class SharedPrefsModule {

    fun provideSharedPreferences(context: Context): SharedPreferences {
        return SharedPrefs.getReadableInstance(context)
    }
}
