package de.rendavia.mticket.fragment.debug.invocation

import de.rendavia.mticket.peer.invocation.InvocationEvent

/** Synchronous access to the stored invocation records. */
interface InvocationPeerWrapper {
    fun queryAllByTimeDesc(): List<InvocationEvent>
}
