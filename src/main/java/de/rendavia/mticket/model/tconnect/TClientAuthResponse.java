package de.rendavia.mticket.model.tconnect;

/**
 * Answer of the client-auth request.
 */
public class TClientAuthResponse {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
