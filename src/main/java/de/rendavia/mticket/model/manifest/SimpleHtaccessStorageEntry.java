/*
 * Immutable pair of user name and password for HTTP basic authentication; both are fixed at
 * construction, and either may be null.
 */
package de.rendavia.mticket.model.manifest;

/**
 * Basic-auth credentials stored for a protected host.
 */
public class SimpleHtaccessStorageEntry {
    private final String mUsername;
    private final String mPassword;

    public SimpleHtaccessStorageEntry(String username, String password) {
        mUsername = username;
        mPassword = password;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }
}
