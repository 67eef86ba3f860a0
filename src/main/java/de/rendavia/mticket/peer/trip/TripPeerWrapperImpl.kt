/*
 * Implements TripPeerWrapper by passing each call straight to the injected TripPeer, with the same
 * results and exceptions, such as NoSuchElementException from loadTripById.
 */
package de.rendavia.mticket.peer.trip

import de.rendavia.mticket.model.trip.Trip
import javax.inject.Inject

class TripPeerWrapperImpl @Inject constructor(private val tripPeer: TripPeer) : TripPeerWrapper {
    override fun getExpiredTrips(): List<Trip> = tripPeer.getExpiredTrips()

    override fun getUnexpiredTrips(): List<Trip> = tripPeer.getUnexpiredTrips()

    override fun loadTripById(databaseId: Long): Trip = tripPeer.loadTripById(databaseId)

    override fun loadTrips(): List<Trip> = tripPeer.loadTrips()
}
