package de.rendavia.mticket.model.tconnect;

/**
 * The access token handed out for a client.
 */
public class TClientAuthResponse {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
