package de.rendavia.mticket.exception;

/**
 * Thrown when the session holds no user name.
 */
public class NoUsernameException extends Exception {

    public NoUsernameException() {
        super("No username in the session");
    }
}
