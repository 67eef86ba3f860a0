package de.rendavia.mticket.network;

import de.rendavia.mticket.common.LogCat;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers for callers outside the request classes: a read error ends the data.
 */
public final class HttpUtils {

    private static final String TAG = "HttpUtils";

    private HttpUtils() {
    }

    public static byte[] convertInputStreamToByteArray(InputStream in) {
        try {
            return de.rendavia.mticket.request.HttpUtils.convertInputStreamToByteArray(in);
        } catch (IOException e) {
            LogCat.stackTrace(TAG, e);
            return new byte[0];
        }
    }
}
