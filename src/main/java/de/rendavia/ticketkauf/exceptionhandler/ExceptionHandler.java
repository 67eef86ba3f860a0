package de.rendavia.ticketkauf.exceptionhandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Default handler for uncaught exceptions: tells its reporters, then hands the exception on to the
 * platform's handler (the one that was installed before any ExceptionHandler), which ends the app.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final List<ExceptionReporter> mReporters = new CopyOnWriteArrayList<>();
    private final Thread.UncaughtExceptionHandler mPlatformHandler;

    public ExceptionHandler() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        mPlatformHandler = previous instanceof ExceptionHandler
                ? ((ExceptionHandler) previous).mPlatformHandler : previous;
    }

    public void addReporter(ExceptionReporter reporter) {
        mReporters.add(reporter);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        for (ExceptionReporter reporter : mReporters) {
            try {
                reporter.report(thread, throwable);
            } catch (RuntimeException ignored) {
                // a failing reporter must not hide the original exception
            }
        }
        if (mPlatformHandler != null) {
            mPlatformHandler.uncaughtException(thread, throwable);
        } else {
            throwable.printStackTrace();
        }
    }
}
