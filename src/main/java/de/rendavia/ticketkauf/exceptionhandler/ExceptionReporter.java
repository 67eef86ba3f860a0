package de.rendavia.ticketkauf.exceptionhandler;

/**
 * Told of an uncaught exception before the process ends.
 */
public interface ExceptionReporter {

    void report(Thread thread, Throwable throwable);
}
