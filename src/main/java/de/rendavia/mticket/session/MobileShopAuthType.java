package de.rendavia.mticket.session;

/**
 * How the current session was started: not at all, as an anonymous buyer, or by one of the logins.
 */
public enum MobileShopAuthType {
    NONE,
    ANONYMOUS,
    USER_PASSWORD,
    AUTHORIZATION,
    TCONNECT
}
