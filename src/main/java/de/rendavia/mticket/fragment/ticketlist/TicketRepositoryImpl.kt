/*
 * Runs ticket metadata queries for coroutine callers by passing each one to the wrapped peer on
 * the I/O dispatcher, so blocking peer calls stay off the caller's thread. Each method suspends
 * until the peer returns, then hands back the peer's result or rethrows its exception.
 */
package de.rendavia.mticket.fragment.ticketlist

import de.rendavia.mticket.model.ticket.BaseTicketMeta
import de.rendavia.mticket.utils.CoDispatchers
import kotlinx.coroutines.withContext

class TicketRepositoryImpl(
    private val ticketPeer: TicketMetaPeerWrapper,
    private val coDispatchers: CoDispatchers,
) : TicketRepository {

    /**
     * The anonymous flag is passed on as given; any filtering by it happens in the peer.
     */
    override suspend fun getExpiredTickets(anonymous: Boolean): List<BaseTicketMeta> =
        withContext(coDispatchers.io) {
            ticketPeer.getExpiredTickets(anonymous)
        }

    override suspend fun getNewestTickets(limit: Int): List<BaseTicketMeta> =
        withContext(coDispatchers.io) {
            ticketPeer.getNewestTickets(limit)
        }

    override suspend fun getTicketById(purchaseId: String): BaseTicketMeta =
        withContext(coDispatchers.io) {
            ticketPeer.getTicketById(purchaseId)
        }

    override suspend fun getTicketsByIds(ticketIds: List<String>): List<BaseTicketMeta> =
        withContext(coDispatchers.io) {
            ticketPeer.getTicketsByIds(ticketIds)
        }

    override suspend fun getUnexpiredTickets(anonymous: Boolean): List<BaseTicketMeta> =
        withContext(coDispatchers.io) {
            ticketPeer.getUnexpiredTickets(anonymous)
        }
}
