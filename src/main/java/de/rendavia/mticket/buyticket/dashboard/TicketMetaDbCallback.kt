package de.rendavia.mticket.buyticket.dashboard

import de.rendavia.mticket.model.ticket.BaseTicketMeta

interface TicketMetaDbCallback {
    /**
     * Gets the loaded meta of a stored purchase.
     */
    fun onTicketMetaLoaded(baseTicketMeta: BaseTicketMeta)
}
