/*
 * The calls a presenter makes back into its screen: setTemplate accepts a meta or template that
 * may be missing, and updateTicketTemplate takes both plus an optional barcode.
 */
package de.rendavia.mticket.ticket

import de.rendavia.mticket.model.ticket.BaseTicketMeta
import de.rendavia.mticket.model.ticket.BaseTicketTemplate

/**
 * The screen of one ticket, driven by a [TicketPresenter].
 */
interface TicketView {
    fun setTemplate(meta: BaseTicketMeta?, template: BaseTicketTemplate?)
    fun updateTicketTemplate(meta: BaseTicketMeta, template: BaseTicketTemplate, barcode: String?)
    fun setActivationLoading(isLoading: Boolean)
    fun setActivationPossible(possible: Boolean)
    fun showExpiredDialog()
    fun showInvalidSignatureDialog()
    fun finish()
}
