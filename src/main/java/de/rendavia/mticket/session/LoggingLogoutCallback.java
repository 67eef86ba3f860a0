package de.rendavia.mticket.session;

import androidx.annotation.NonNull;

import de.rendavia.mticket.LogoutCallback;
import de.rendavia.mticket.common.LogCat;

/**
 * A logout callback for callers that wait for nothing: it only logs the outcome.
 */
public class LoggingLogoutCallback implements LogoutCallback {

    private static final String TAG = "LoggingLogoutCallback";

    @Override
    public void onLogoutComplete() {
        LogCat.i(TAG, "logout complete");
    }

    @Override
    public void onLogoutError(@NonNull Throwable exception) {
        LogCat.stackTrace(TAG, exception);
    }
}
