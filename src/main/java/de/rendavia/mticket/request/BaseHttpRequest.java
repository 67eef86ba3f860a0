package de.rendavia.mticket.request;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.ServiceUtils;

/**
 * One HTTP call: method, URL, headers and body, and how the response body becomes T.
 * {@link #execute()} runs it on the calling thread; {@link RequestHandler} and
 * {@link de.rendavia.ticketkauf.service.RequestTask} run it in the background.
 */
public abstract class BaseHttpRequest<T> {

    private static final String TAG = "BaseHttpRequest";
    static final int TIMEOUT_MILLIS = 30000;

    private final Context mContext;
    private final String mMethod;
    private final URL mUrl;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();

    protected BaseHttpRequest(Context context, String method, URL url) {
        mContext = context != null ? context.getApplicationContext() : null;
        mMethod = method;
        mUrl = url;
    }

    public Context getContext() {
        return mContext;
    }

    public String getMethod() {
        return mMethod;
    }

    public URL getUrl() {
        return mUrl;
    }

    public void addRequestHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    /** The body to send, or null for none. */
    protected byte[] getBody() {
        return null;
    }

    /** Called on the worker thread right before sending: the place to add headers. */
    protected void prepare() {
    }

    /** Turns a successful response's body into the result. */
    protected abstract T createResponseObject(InputStream is) throws IOException;

    /** Reads what a failed response's body says into the status. */
    protected void readErrorBody(HttpResponseStatus status, String body) {
    }

    /**
     * True when the request needs a login the session does not have; it is then not sent, and its
     * runner asks for authentication instead.
     */
    public boolean isAuthRequired() {
        return false;
    }

    /** Whether a 401 answer ends the session (see {@link TickeosRequest#setAutoLogout}). */
    public boolean isAutoLogout() {
        return true;
    }

    /** Called on the main thread after a 401 response. */
    public void onUnauthorized() {
    }

    /**
     * Sends the request on the calling thread (never the main thread on a device).
     */
    public BaseHttpResponse<T> execute() {
        HttpResponseStatus status = new HttpResponseStatus();
        HttpURLConnection connection = null;
        try {
            prepare();
            connection = (HttpURLConnection) mUrl.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(mMethod);
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = getBody();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            status = new HttpResponseStatus(connection.getResponseCode());
            long serverDate = connection.getHeaderFieldDate("Date", 0);
            if (serverDate > 0) {
                ServiceUtils.setServerTime(serverDate);
            }
            if (status.isSuccess()) {
                try (InputStream in = connection.getInputStream()) {
                    return new BaseHttpResponse<>(status, createResponseObject(in));
                }
            }
            InputStream err = connection.getErrorStream();
            if (err != null) {
                try (InputStream in = err) {
                    readErrorBody(status, HttpUtils.convertInputStreamToString(in));
                }
            }
        } catch (Exception e) {
            LogCat.e(TAG, mMethod + " " + mUrl + ": " + e);
            status.setException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return new BaseHttpResponse<>(status, null);
    }
}
