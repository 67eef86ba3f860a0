package de.rendavia.ticketkauf.service;

import de.rendavia.mticket.request.BaseHttpResponse;

/**
 * The outcome of a finished request, success or not: the response with its status, and the
 * parsed result (null unless the request succeeded).
 */
public class RequestFailureInfo<T> {

    private final BaseHttpResponse<T> response;

    public RequestFailureInfo(BaseHttpResponse<T> response) {
        this.response = response;
    }

    public BaseHttpResponse<T> getResponse() {
        return response;
    }

    public T getResult() {
        return response.getResult();
    }

    public T getData() {
        return response.getResult();
    }
}
