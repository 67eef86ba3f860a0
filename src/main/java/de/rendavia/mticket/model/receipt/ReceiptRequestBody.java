package de.rendavia.mticket.model.receipt;

import com.google.gson.annotations.SerializedName;

/**
 * Receipt request: with an e-mail address the receipt is mailed, without one the backend answers
 * with the URL of the receipt PDF.
 */
public class ReceiptRequestBody {
    @SerializedName("email")
    private final String mEmail;
    @SerializedName("tickets")
    private Ticket[] mTickets;

    public ReceiptRequestBody() {
        this(null);
    }

    public ReceiptRequestBody(String email) {
        mEmail = email;
    }

    public void setTickets(Ticket[] tickets) {
        mTickets = tickets;
    }
}
