package de.rendavia.mticket.model.tconnect;

/**
 * Body of the client-auth request: the client the access token is meant for.
 */
public class TClientAuthRequestBody {

    private final String clientName;

    public TClientAuthRequestBody(String clientName) {
        this.clientName = clientName;
    }
}
