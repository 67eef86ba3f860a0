package de.rendavia.mticket.ticket;

import de.rendavia.mticket.fragment.ticketlist.TicketRowHelper;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;

/**
 * Progress and result of claiming a ticket. {@link #onClaimed} gets the message to show on
 * success, or the error message (the first one null).
 */
public interface ClaimTicketCallback {
    void onClaiming();

    void onClaimed(String message, String errorMessage);

    /**
     * Claims the ticket through its claim action, reporting to this callback.
     */
    default void onClaimTicket(BaseTicketMeta ticketMeta) {
        TicketRowHelper.claimTicket(ticketMeta, this);
    }
}
