/*
 * Implements TripRepository by forwarding each query to TripPeerWrapper inside withContext on the
 * io dispatcher from CoDispatchers, so the peer call runs off the caller's thread while the caller
 * suspends; results and exceptions pass through unchanged.
 */
package de.rendavia.mticket.peer.trip

import de.rendavia.mticket.model.trip.Trip
import de.rendavia.mticket.utils.CoDispatchers
import kotlinx.coroutines.withContext

internal class TripRepositoryImpl(
    private val tripPeer: TripPeerWrapper,
    private val coDispatchers: CoDispatchers
) : TripRepository {
    override suspend fun getExpiredTrips(): List<Trip> {
        return withContext(coDispatchers.io) { tripPeer.getExpiredTrips() }
    }

    override suspend fun getUnexpiredTrips(): List<Trip> {
        return withContext(coDispatchers.io) { tripPeer.getUnexpiredTrips() }
    }

    /**
     * A missing id is left to the peer; nothing here checks it.
     */
    override suspend fun loadTripById(databaseId: Long): Trip {
        return withContext(coDispatchers.io) { tripPeer.loadTripById(databaseId) }
    }

    override suspend fun loadTrips(): List<Trip> {
        return withContext(coDispatchers.io) { tripPeer.loadTrips() }
    }
}
