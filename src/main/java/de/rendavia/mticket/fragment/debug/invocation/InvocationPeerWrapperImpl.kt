/*
 * Passes the query straight to InvocationPeer and returns its list unchanged.
 */
package de.rendavia.mticket.fragment.debug.invocation

import de.rendavia.mticket.peer.invocation.InvocationEvent
import de.rendavia.mticket.peer.invocation.InvocationPeer
import javax.inject.Inject

class InvocationPeerWrapperImpl @Inject constructor(
    private val invocationPeer: InvocationPeer,
) : InvocationPeerWrapper {

    override fun queryAllByTimeDesc(): List<InvocationEvent> = invocationPeer.queryAllByTimeDesc()
}
