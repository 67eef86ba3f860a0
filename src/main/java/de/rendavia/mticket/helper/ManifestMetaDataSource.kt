package de.rendavia.mticket.helper

import android.content.Context
import android.content.pm.PackageManager
import de.rendavia.mticket.common.LogCat

/**
 * Lookup failures, such as missing meta-data, are logged and yield an empty string instead of
 * throwing.
 */
fun getMetaData(context: Context, key: ManifestMetaDataKey): String {
    return try {
        val ai = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        val metaData = ai.metaData
        val value = metaData.getString(key.value) ?: ""
        // A numeric manifest value is stored as a float or integer, so getString gives null; only for VERSION
        // is the numeric value read, e.g. 2.5 becomes "2.5".
        if (value.isEmpty() && key == ManifestMetaDataKey.VERSION) metaData.get(key.value)?.toString() ?: "" else value
    } catch (e: Exception) {
        LogCat.e("ManifestMetaDataAccessor", "Missing <meta-data android:name=\"${key.value}\" android:value=\"some_value\"/> in your AndroidManifest.xml file.")
        ""
    }
}
