package de.rendavia.mticket.fragment.ticketlist

import de.rendavia.mticket.model.ticket.BaseTicketMeta

/**
 * Ticket metas from the database. With [anonymous] the lists hold only the tickets bought
 * without an account, the ones a session of type NONE or ANONYMOUS may see.
 */
interface TicketRepository {
    suspend fun getExpiredTickets(anonymous: Boolean): List<BaseTicketMeta>
    suspend fun getUnexpiredTickets(anonymous: Boolean): List<BaseTicketMeta>
    suspend fun getNewestTickets(limit: Int): List<BaseTicketMeta>
    suspend fun getTicketById(purchaseId: String): BaseTicketMeta
    suspend fun getTicketsByIds(ticketIds: List<String>): List<BaseTicketMeta>
}
