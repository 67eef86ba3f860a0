/*
 * Checked exception for a ticket id that does not exist or has no template; the id is written into
 * the message.
 */
package de.rendavia.mticket.exception;

public class TicketNotFoundException extends Exception {

    private static final long serialVersionUID = 6103082174975999362L;

    public TicketNotFoundException(String id) {
        super("Ticket with id " + id + " does not exist or has no template");
    }
}
