package de.rendavia.mticket.common;

import android.net.Uri;

/**
 * Reads the backend's links, such as a voucher link (https://[backend host]/voucher/[code] or
 * ...?voucher=[code]).
 */
public class UriHelper {

    private UriHelper() {
    }

    public static boolean isBackendMatchingUriHost(Uri uri, String backendHost) {
        return uri != null && uri.getHost() != null && backendHost != null
                && uri.getHost().equalsIgnoreCase(Uri.parse(backendHost.contains("://") ? backendHost : "//" + backendHost).getHost());
    }

    /**
     * The voucher code of a voucher link: its "voucher" parameter, else its last path segment.
     */
    public static String getVoucherCodeID(Uri uri) {
        String code = uri.isHierarchical() ? uri.getQueryParameter("voucher") : null;
        return code != null ? code : uri.getLastPathSegment();
    }
}
