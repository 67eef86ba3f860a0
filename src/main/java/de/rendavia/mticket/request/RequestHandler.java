package de.rendavia.mticket.request;

import java.net.HttpURLConnection;

import de.rendavia.ticketkauf.service.RequestFailureInfo;
import de.rendavia.ticketkauf.service.RequestTask;

/**
 * Runs a request and routes its outcome, on the main thread, through hooks a caller may override:
 * success goes to the callback's onSuccess; a failure to {@link #onRequestFailed}, which by
 * default passes the response to {@link #handleHttpError}, which calls the callback's onError.
 * A 401 to a request without auto logout goes straight to onError: that caller decides itself
 * what a refused login means. A request that needs a login goes to {@link #doAuth}, by default an
 * onError with 401.
 * {@link #doCleanup} runs after each outcome (not after cancel).
 */
public class RequestHandler<T> {

    private final RequestResultCallback<T> mCallback;
    private RequestTask<T> mTask;
    private BaseHttpRequest<T> mRequest;

    public RequestHandler(RequestResultCallback<T> callback) {
        mCallback = callback;
    }

    public RequestHandler<T> executeWithName(BaseHttpRequest<T> request, String name) {
        final RequestTask<T> task = new RequestTask<>(new RequestTask.RequestCallback<T>() {
            @Override
            public void onRequestResult(RequestFailureInfo<T> result) {
                mTask = null;
                try {
                    handleResult(result);
                } finally {
                    doCleanup();
                }
            }

            @Override
            public void onAuthRequired() {
                mTask = null;
                try {
                    doAuth();
                } finally {
                    doCleanup();
                }
            }
        });
        mTask = task;
        mRequest = request;
        task.execute(request, name);
        return this;
    }

    public boolean isRunning() {
        return mTask != null;
    }

    public void cancel() {
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
    }

    protected void handleResult(RequestFailureInfo<T> result) {
        HttpResponseStatus status = result.getResponse().getHttpResponseStatus();
        if (status.isSuccess()) {
            mCallback.onSuccess(result.getResult());
        } else if (status.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED && !mRequest.isAutoLogout()) {
            mCallback.onError(status);
        } else {
            onRequestFailed(result);
        }
    }

    protected void onRequestFailed(RequestFailureInfo<T> failureInfo) {
        handleHttpError(failureInfo.getResponse());
    }

    protected void handleHttpError(BaseHttpResponse response) {
        mCallback.onError(response.getHttpResponseStatus());
    }

    protected void doAuth() {
        mCallback.onError(new HttpResponseStatus(HttpURLConnection.HTTP_UNAUTHORIZED));
    }

    protected void doCleanup() {
    }
}
