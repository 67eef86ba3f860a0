/*
 * Non-suspending counterparts of TicketRepository's queries, with the same parameters and results
 * but as plain functions.
 */
package de.rendavia.mticket.fragment.ticketlist

import de.rendavia.mticket.model.ticket.BaseTicketMeta

interface TicketMetaPeerWrapper {
    fun getExpiredTickets(anonymous: Boolean): List<BaseTicketMeta>
    fun getUnexpiredTickets(anonymous: Boolean): List<BaseTicketMeta>
    fun getNewestTickets(limit: Int): List<BaseTicketMeta>
    fun getTicketById(id: String): BaseTicketMeta
    fun getTicketsByIds(ids: List<String>): List<BaseTicketMeta>
}
