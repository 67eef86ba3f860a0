package de.rendavia.mticket.buyticket.dashboard

import de.rendavia.mticket.model.ticket.BaseTicketMeta

interface TicketMetaDbCallback {
    /**
     * Gets the loaded meta, or null when the purchase is not stored.
     */
    fun onTicketMetaLoaded(baseTicketMeta: BaseTicketMeta?)
}
