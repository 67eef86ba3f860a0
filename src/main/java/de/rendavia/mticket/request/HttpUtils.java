/*
 * Reads a whole stream into a byte array, or into a string decoded as UTF-8.
 */
package de.rendavia.mticket.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stream helpers for requests.
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    public static byte[] convertInputStreamToByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reads in 8 KB chunks until read returns -1. The stream is left open for the caller to
        // close.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static String convertInputStreamToString(InputStream in) throws IOException {
        // Bytes that are not valid UTF-8 become replacement characters instead of causing an
        // exception.
        return new String(convertInputStreamToByteArray(in), StandardCharsets.UTF_8);
    }
}
