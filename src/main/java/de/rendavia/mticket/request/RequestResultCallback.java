package de.rendavia.mticket.request;

/**
 * Result of a request run by a {@link RequestHandler}, delivered on the main thread.
 */
public interface RequestResultCallback<T> {

    void onSuccess(T result);

    void onError(HttpResponseStatus status);
}
