/*
 * Checks that an HttpResponseStatus given only an exception, with no HTTP answer, derives a local
 * status code from the exception's type and, for socket timeouts, from its message.
 */
package de.rendavia.mticket.request;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.EOFException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.SignatureException;

public class HttpResponseStatusTest {

    /**
     * Sets the exception on a fresh status and reads the code straight back.
     */
    private static int codeAfter(Throwable t) {
        HttpResponseStatus status = new HttpResponseStatus();
        status.setException(t);
        return status.getStatusCode();
    }

    @Test
    public void failuresWithoutHttpStatusMapToTheLocalCodesTheErrorDialogKnows() {
        assertEquals(HttpResponseStatus.CONNECTION_TIMEOUT, codeAfter(new SocketTimeoutException("connect timed out")));
        // Both timeouts use the same exception class, so only the message ("connect timed out" or
        // "Read timed out") can separate the two codes.
        assertEquals(HttpResponseStatus.SOCKET_TIMEOUT, codeAfter(new SocketTimeoutException("Read timed out")));
        assertEquals(HttpResponseStatus.NETWORK_UNREACHABLE, codeAfter(new UnknownHostException("shop.invalid")));
        assertEquals(HttpResponseStatus.NO_HTTP_RESPONSE, codeAfter(new EOFException()));
        assertEquals(HttpResponseStatus.INVALID_SIGNATURE, codeAfter(new SignatureException()));
        // An exception type with no mapping of its own falls back to UNKNOWN_ERROR.
        assertEquals(HttpResponseStatus.UNKNOWN_ERROR, codeAfter(new IllegalStateException()));
    }
}
