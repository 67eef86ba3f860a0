/*
 * The same four trip reads as TripPeerWrapper, declared as suspend functions for calls from
 * coroutines.
 */
package de.rendavia.mticket.peer.trip

import de.rendavia.mticket.model.trip.Trip

interface TripRepository {
    suspend fun getExpiredTrips(): List<Trip>
    suspend fun getUnexpiredTrips(): List<Trip>
    suspend fun loadTripById(databaseId: Long): Trip
    suspend fun loadTrips(): List<Trip>
}
