package de.rendavia.mticket.model.tconnect;

/**
 * Asks for an access token with which the named client acts for the logged-in customer.
 */
public class TClientAuthRequestBody {

    private final String clientName;

    public TClientAuthRequestBody(String clientName) {
        this.clientName = clientName;
    }
}
