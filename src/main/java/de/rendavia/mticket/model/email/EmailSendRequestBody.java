package de.rendavia.mticket.model.email;

/**
 * Asks the backend to send the customer's mail again.
 */
public class EmailSendRequestBody {

    private final String username;

    public EmailSendRequestBody(String username) {
        this.username = username;
    }
}
