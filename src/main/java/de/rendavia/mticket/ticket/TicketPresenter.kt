/*
 * The ticket meta and template may be null, and the presenter decides which follow-up actions the
 * ticket screen may offer: buying again, requesting a receipt, activating the return trip.
 */
package de.rendavia.mticket.ticket

import de.rendavia.mticket.model.ticket.BaseTicketMeta
import de.rendavia.mticket.model.ticket.BaseTicketTemplate
import de.rendavia.mticket.model.ticket.action.TicketAction

/**
 * Loads the ticket shown by a [TicketView] and carries out its actions.
 */
interface TicketPresenter {
    val ticketMeta: BaseTicketMeta?
    val ticketTemplate: BaseTicketTemplate?
    fun getPurchaseIdForReceipt(): String
    fun getRebuyNextAction(): TicketAction?
    fun isBuyAgainPossible(): Boolean
    fun isRequestReceiptPossible(): Boolean
    fun loadTicket()
    fun onResume()
    fun activateReturnTrip()
    fun tryUpdateTicketTemplate()
}
