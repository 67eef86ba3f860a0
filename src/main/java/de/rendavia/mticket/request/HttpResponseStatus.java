package de.rendavia.mticket.request;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;

import de.rendavia.mticket.model.error.ErrorDialogInfo;

/**
 * The outcome of a request: the HTTP status code, or one of the local codes below when no HTTP
 * status was received, with the server's message and dialog if it sent them.
 */
public class HttpResponseStatus {

    public static final int UNKNOWN_ERROR = -1;
    /** The host could not be reached. */
    public static final int NETWORK_UNREACHABLE = 0;
    /** The connection broke before a complete HTTP response arrived. */
    public static final int NO_HTTP_RESPONSE = 1;
    public static final int CONNECTION_TIMEOUT = 2;
    public static final int SOCKET_TIMEOUT = 3;
    public static final int NO_INTERNET = 4;
    public static final int INVALID_SIGNATURE = 5;

    private int statusCode = UNKNOWN_ERROR;
    private CharSequence serverMessage;
    private ErrorDialogInfo errorDialog;
    private Throwable exception;

    public HttpResponseStatus() {
    }

    public HttpResponseStatus(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }

    public CharSequence getServerMessage() {
        return serverMessage;
    }

    public void setServerMessage(CharSequence serverMessage) {
        this.serverMessage = serverMessage;
    }

    public ErrorDialogInfo getErrorDialog() {
        return errorDialog;
    }

    public void setErrorDialog(ErrorDialogInfo errorDialog) {
        this.errorDialog = errorDialog;
    }

    public Throwable getException() {
        return exception;
    }

    /**
     * Records why no HTTP status was received and sets the local code for it.
     */
    public void setException(Throwable exception) {
        this.exception = exception;
        this.statusCode = codeFor(exception);
    }

    static int codeFor(Throwable t) {
        if (t instanceof SocketTimeoutException) {
            String message = t.getMessage();
            return message != null && message.contains("connect") ? CONNECTION_TIMEOUT : SOCKET_TIMEOUT;
        }
        if (t instanceof UnknownHostException || t instanceof ConnectException
                || t instanceof NoRouteToHostException) {
            return NETWORK_UNREACHABLE;
        }
        if (t instanceof GeneralSecurityException) {
            return INVALID_SIGNATURE;
        }
        if (t instanceof IOException) {
            return NO_HTTP_RESPONSE;
        }
        return UNKNOWN_ERROR;
    }

    @Override
    public String toString() {
        return "HttpResponseStatus{" + statusCode + (serverMessage != null ? ", " + serverMessage : "")
                + (exception != null ? ", " + exception : "") + "}";
    }
}
