/*
 * Receives the outcome of an access-token request: either a token or an integer error code.
 */
package de.rendavia.mticket;

/**
 * Result of {@link TickeosLibrary#requestAccessToken}.
 */
public interface TickeosLibraryAccessTokenCallback {
    void onAccessTokenAvailable(String accessToken);

    void onAccessTokenRequestFailed(int errorCode);
}
