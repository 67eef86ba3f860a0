/*
 * Builds the flat row list for one trip screen. loadTripWithConnectedTicketMetaData loads the
 * trip, fetches its tickets by the ids the trip holds, and passes both to
 * transformTripAndBaseTicketMetaToTripTicketList. That method emits a title row, then the
 * unexpired tickets, then, only if expired tickets exist, a section header followed by them. Each
 * group is sorted by its own comparator.
 */
package de.rendavia.mticket.fragment.trip

import de.rendavia.mticket.fragment.ticketlist.TicketRepository
import de.rendavia.mticket.model.ticket.BaseTicketMeta
import de.rendavia.mticket.model.trip.Trip
import de.rendavia.mticket.peer.trip.TripRepository
import de.tickeos.mobile.android.R

class ConnectTripWithTicketMetaUseCaseImpl(
    private val tripRepository: TripRepository,
    private val ticketRepository: TicketRepository,
) : ConnectTripWithTicketMetaUseCase {

    /**
     * Expired tickets are ordered by validity end; purchase time and then validity begin only
     * break ties.
     */
    private fun compareInvalidTickets(): Comparator<BaseTicketMeta> {
        return compareBy(
            BaseTicketMeta::getValidityEnd,
            BaseTicketMeta::getPurchaseDatetime,
            BaseTicketMeta::getValidityBegin,
        )
    }

    /**
     * Unexpired tickets are ordered by validity begin, then end, then purchase time, so of two
     * tickets starting together the one ending earlier comes first.
     */
    private fun compareValidTickets(): Comparator<BaseTicketMeta> {
        return compareBy(
            BaseTicketMeta::getValidityBegin,
            BaseTicketMeta::getValidityEnd,
            BaseTicketMeta::getPurchaseDatetime,
        )
    }

    override suspend fun loadTripWithConnectedTicketMetaData(tripId: Long): List<TripTicketListElement> {
        val trip = tripRepository.loadTripById(tripId)

        val ticketMetaList = ticketRepository.getTicketsByIds(trip.tickets)
        return transformTripAndBaseTicketMetaToTripTicketList(trip, ticketMetaList)
    }

    override fun transformTripAndBaseTicketMetaToTripTicketList(
        trip: Trip,
        tickets: List<BaseTicketMeta>,
    ): List<TripTicketListElement> {
        val resultList = mutableListOf<TripTicketListElement>()

        resultList += TripTicketListElement.Title(trip.name ?: "")

        val validTickets = tickets
            .filterNot(BaseTicketMeta::isExpired)
            .sortedWith(compareValidTickets())

        val invalidTickets = tickets
            .filter(BaseTicketMeta::isExpired)
            .sortedWith(compareInvalidTickets())

        validTickets.forEach { ticketMeta ->
            resultList += TripTicketListElement.Ticket(baseTicketMeta = ticketMeta)
        }

        // No header is added when nothing is expired, so a trip with only valid tickets shows no
        // empty section.
        if (invalidTickets.isNotEmpty()) {
            resultList += TripTicketListElement.InvalidTitle(R.string.eos_ms_invalidTripSectionTitle)
            invalidTickets.forEach { ticketMeta ->
                resultList += TripTicketListElement.Ticket(baseTicketMeta = ticketMeta)
            }
        }

        return resultList
    }
}
