/*
 * The four trip reads of TripPeer, behind an interface that other implementations can provide.
 */
package de.rendavia.mticket.peer.trip

import de.rendavia.mticket.model.trip.Trip

interface TripPeerWrapper {
    fun getExpiredTrips(): List<Trip>
    fun getUnexpiredTrips(): List<Trip>
    fun loadTripById(databaseId: Long): Trip
    fun loadTrips(): List<Trip>
}
