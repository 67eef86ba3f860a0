/*
 * Suspending counterpart of InvocationPeerWrapper's synchronous query of the stored invocation
 * records.
 */
package de.rendavia.mticket.fragment.debug.invocation

import de.rendavia.mticket.peer.invocation.InvocationEvent

interface InvocationRepository {
    suspend fun queryAllByTimeDesc(): List<InvocationEvent>
}
