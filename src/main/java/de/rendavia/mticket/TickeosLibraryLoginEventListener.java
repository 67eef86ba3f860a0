package de.rendavia.mticket;

/**
 * Host listener for login and logout of the library's user.
 */
public interface TickeosLibraryLoginEventListener {
    void onUserLoggedIn();

    void onUserLoggedOut();
}
