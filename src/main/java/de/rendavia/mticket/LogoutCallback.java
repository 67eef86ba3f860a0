package de.rendavia.mticket;

import androidx.annotation.NonNull;

/**
 * Result of a logout.
 */
public interface LogoutCallback {

    void onLogoutComplete();

    void onLogoutError(@NonNull Throwable exception);
}
