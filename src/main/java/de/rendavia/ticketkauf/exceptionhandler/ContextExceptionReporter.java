package de.rendavia.ticketkauf.exceptionhandler;

import android.content.Context;
import android.util.Log;

/**
 * Writes an uncaught exception to the log, tagged with the app it happened in.
 */
public class ContextExceptionReporter implements ExceptionReporter {

    private final Context mContext;

    public ContextExceptionReporter(Context context) {
        mContext = context;
    }

    @Override
    public void report(Thread thread, Throwable throwable) {
        Log.e(mContext.getPackageName(), "Uncaught exception in thread " + thread.getName(), throwable);
    }
}
