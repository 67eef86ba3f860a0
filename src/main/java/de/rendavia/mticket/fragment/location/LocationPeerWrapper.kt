package de.rendavia.mticket.fragment.location

import de.rendavia.mticket.model.location.BaseLocation

/** Synchronous access to the stored location history. */
interface LocationPeerWrapper {
    fun queryHistory(): List<BaseLocation>
    fun insertAll(list: List<BaseLocation>)
    fun delete(location: BaseLocation)
}
