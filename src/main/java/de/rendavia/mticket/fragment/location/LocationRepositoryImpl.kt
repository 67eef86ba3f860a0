/*
 * Runs each location operation on the io dispatcher from CoDispatchers by wrapping the matching
 * LocationPeerWrapper call in withContext. Callers can await it from main-thread coroutines; each
 * function returns only once the peer call finishes, and any exception reaches the caller.
 */
package de.rendavia.mticket.fragment.location

import de.rendavia.mticket.model.location.BaseLocation
import de.rendavia.mticket.utils.CoDispatchers
import kotlinx.coroutines.withContext

class LocationRepositoryImpl(
    private val locationPeer: LocationPeerWrapper,
    private val coDispatchers: CoDispatchers,
) : LocationRepository {
    /**
     * Returns whatever queryHistory yields, switched back to the caller's context.
     */
    override suspend fun loadBaseLocations(): List<BaseLocation> {
        return withContext(coDispatchers.io) {
            locationPeer.queryHistory()
        }
    }

    override suspend fun addLocations(list: List<BaseLocation>) {
        withContext(coDispatchers.io) {
            locationPeer.insertAll(list)
        }
    }

    override suspend fun removeLocation(location: BaseLocation) {
        withContext(coDispatchers.io) {
            locationPeer.delete(location)
        }
    }
}
