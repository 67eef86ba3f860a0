package de.rendavia.mticket.fragment.trip

import de.rendavia.mticket.model.ticket.BaseTicketMeta
import de.rendavia.mticket.model.trip.Trip

/**
 * A trip with its tickets, flattened into the rows of the trip screen.
 */
interface ConnectTripWithTicketMetaUseCase {
    suspend fun loadTripWithConnectedTicketMetaData(tripId: Long): List<TripTicketListElement>

    fun transformTripAndBaseTicketMetaToTripTicketList(trip: Trip, tickets: List<BaseTicketMeta>): List<TripTicketListElement>
}
