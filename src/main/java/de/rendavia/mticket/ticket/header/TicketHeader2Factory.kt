package de.rendavia.mticket.ticket.header

import android.content.Context
import android.view.View
import de.rendavia.mticket.model.ticket.BaseTicketMeta
import de.rendavia.mticket.model.ticket.BaseTicketTemplate

/**
 * Builds the header of a ticket with a [de.rendavia.mticket.model.ticket.TicketHeader2] (written
 * out by the tickets area; stand-in of the shell's build).
 */
object TicketHeader2Factory {
    fun createTicketHeaderLayout(context: Context, meta: BaseTicketMeta, template: BaseTicketTemplate): View =
        View(context)
}
