package de.rendavia.mticket.helper;

import android.content.Context;

import de.rendavia.mticket.backend.BackendManager;

/**
 * Facts about the library build and its host app.
 */
public final class Helper {

    private Helper() {
    }

    public static String getMobileShopVersionName(Context context) {
        return ManifestMetaDataSourceKt.getMetaData(context, ManifestMetaDataKey.VERSION);
    }

    public static String getMobileShopAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getBuildType() {
        return "release";
    }

    /**
     * @return whether more than one backend is configured
     */
    public static boolean isMultibackend() {
        return BackendManager.getBackendCount() > 1;
    }
}
