package de.rendavia.mticket.fragment.location

import de.rendavia.mticket.model.location.BaseLocation

/**
 * The location history. LocationRepositoryImpl implements it with suspend functions and
 * LocationViewModel calls them from coroutines.
 */
interface LocationRepository {

    suspend fun loadBaseLocations(): List<BaseLocation>

    suspend fun addLocations(list: List<BaseLocation>)

    suspend fun removeLocation(location: BaseLocation)
}
