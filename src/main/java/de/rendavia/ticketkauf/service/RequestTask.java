/*
 * Each RequestTask holds one callback and a main-thread Handler. execute either posts
 * onAuthRequired straight away or submits request.execute to the shared pool, whose worker then
 * posts the response back. Every posted step checks mCancelled first, so cancel suppresses any
 * report that has not run yet. start and executeWithName do exactly what execute does.
 */
package de.rendavia.ticketkauf.service;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import de.rendavia.mticket.request.BaseHttpRequest;
import de.rendavia.mticket.request.BaseHttpResponse;

/**
 * Runs one request on a worker thread and reports its outcome on the main thread. A request that
 * needs a login the session lacks is not sent: the callback's onAuthRequired runs instead.
 * After cancel nothing is reported.
 */
public class RequestTask<T> {

    public interface RequestCallback<T> {
        void onRequestResult(RequestFailureInfo<T> result);

        void onAuthRequired();
    }

    /**
     * Shared by all tasks, and its daemon threads do not keep the process alive.
     * StandInBackendRule reads this field by its name and casts it to ThreadPoolExecutor, so its
     * name and pool type matter to the tests.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "RequestTask");
        thread.setDaemon(true);
        return thread;
    });

    private final RequestCallback<T> mCallback;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by cancel and read in posted runnables; volatile makes the write visible across
     * threads.
     */
    private volatile boolean mCancelled;
    private Future<?> mFuture;

    public RequestTask(RequestCallback<T> callback) {
        mCallback = callback;
    }

    public void execute(final BaseHttpRequest<T> request, String tag) {
        if (request.isAuthRequired()) {
            // Posted rather than called directly, so the caller gets this answer later, like the
            // answer to a sent request, and a cancel before then silences it.
            mMainHandler.post(() -> {
                if (!mCancelled) {
                    mCallback.onAuthRequired();
                }
            });
            return;
        }
        mFuture = EXECUTOR.submit(() -> {
            final BaseHttpResponse<T> response = request.execute();
            mMainHandler.post(() -> {
                if (mCancelled) {
                    return;
                }
                // On HTTP 401 the request's onUnauthorized runs first; the callback still receives
                // the result afterwards.
                if (response.getHttpResponseStatus().getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    request.onUnauthorized();
                }
                mCallback.onRequestResult(new RequestFailureInfo<>(response));
            });
        });
    }

    public void start(BaseHttpRequest<T> request, String tag) {
        execute(request, tag);
    }

    public void executeWithName(BaseHttpRequest<T> request, String tag) {
        execute(request, tag);
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled = true;
        // With no submitted work (the auth path, or before execute) this returns true.
        return mFuture == null || mFuture.cancel(mayInterruptIfRunning);
    }

    public boolean isCancelled() {
        return mCancelled;
    }
}
