/*
 * Adapts TicketMetaPeer to the TicketMetaPeerWrapper interface by passing each call and its
 * arguments straight to the peer and returning the peer's result unchanged, with no caching,
 * mapping or error handling of its own.
 */
package de.rendavia.mticket.fragment.ticketlist

import de.rendavia.mticket.model.ticket.BaseTicketMeta
import de.rendavia.mticket.peer.ticket.TicketMetaPeer

class TicketMetaPeerWrapperImpl(
    private val ticketMetaPeer: TicketMetaPeer,
) : TicketMetaPeerWrapper {
    override fun getExpiredTickets(anonymous: Boolean): List<BaseTicketMeta> {
        return ticketMetaPeer.getExpiredTickets(anonymous)
    }

    override fun getNewestTickets(limit: Int): List<BaseTicketMeta> {
        return ticketMetaPeer.getNewestTickets(limit)
    }

    /**
     * Whatever the peer does for an unknown id, including throwing, reaches the caller as it is.
     */
    override fun getTicketById(id: String): BaseTicketMeta {
        return ticketMetaPeer.getTicketById(id)
    }

    override fun getTicketsByIds(ids: List<String>): List<BaseTicketMeta> {
        return ticketMetaPeer.getTicketsByIds(ids)
    }

    override fun getUnexpiredTickets(anonymous: Boolean): List<BaseTicketMeta> {
        return ticketMetaPeer.getUnexpiredTickets(anonymous)
    }
}
