/*
 * Passes each of the three calls straight to LocationPeer and returns results unchanged;
 * LocationModule binds it as the LocationPeerWrapper.
 */
package de.rendavia.mticket.fragment.location

import de.rendavia.mticket.model.location.BaseLocation
import de.rendavia.mticket.peer.location.LocationPeer
import javax.inject.Inject

class LocationPeerWrapperImpl @Inject constructor(
    private val locationPeer: LocationPeer,
) : LocationPeerWrapper {

    override fun queryHistory(): List<BaseLocation> = locationPeer.queryHistory()

    override fun insertAll(list: List<BaseLocation>) = locationPeer.insertAll(list)

    override fun delete(location: BaseLocation) = locationPeer.delete(location)
}
