package de.rendavia.mticket.request;

/**
 * What a request received: its status and, on success, the parsed result.
 */
public class BaseHttpResponse<T> {

    private final HttpResponseStatus httpResponseStatus;
    private final T result;

    public BaseHttpResponse(HttpResponseStatus httpResponseStatus, T result) {
        this.httpResponseStatus = httpResponseStatus;
        this.result = result;
    }

    public HttpResponseStatus getHttpResponseStatus() {
        return httpResponseStatus;
    }

    public T getResult() {
        return result;
    }

    public boolean isSuccessful() {
        return httpResponseStatus.isSuccess();
    }
}
