/*
 * Row kinds for the trip list: a text heading, a ticket built from its meta data, or a heading
 * given as a string resource id.
 */
package de.rendavia.mticket.fragment.trip

import androidx.annotation.StringRes
import de.rendavia.mticket.model.ticket.BaseTicketMeta

sealed class TripTicketListElement {
    data class Title(val title: String) : TripTicketListElement()
    data class Ticket(val baseTicketMeta: BaseTicketMeta) : TripTicketListElement()
    data class InvalidTitle(@StringRes val invalidStringRes: Int) : TripTicketListElement()
}
