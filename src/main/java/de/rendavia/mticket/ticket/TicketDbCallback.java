/*
 * Receives the ticket a TicketDbTask loaded, possibly null.
 */
package de.rendavia.mticket.ticket;

import de.rendavia.mticket.model.ticket.BaseTicket;

public interface TicketDbCallback {
    void onTicketLoaded(BaseTicket ticket);
}
