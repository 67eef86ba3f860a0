/*
 * Receives whether a ticket meta change was stored: true, else false.
 */
package de.rendavia.mticket.peer.ticket;

public interface TicketMetaUpdateDbCallback {
    void onTicketMetaUpdated(boolean success);
}
