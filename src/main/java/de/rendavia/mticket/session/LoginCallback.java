package de.rendavia.mticket.session;

import androidx.annotation.NonNull;

/**
 * Result of storing a login in the session.
 */
public interface LoginCallback {

    void onLoginSuccess();

    void onLoginError(@NonNull Throwable throwable);
}
