/*
 * Runs the blocking peer query on the injected io dispatcher, so callers such as
 * InvocationListViewModel can await it from the main thread; the list is returned unchanged.
 */
package de.rendavia.mticket.fragment.debug.invocation

import de.rendavia.mticket.peer.invocation.InvocationEvent
import de.rendavia.mticket.utils.CoDispatchers
import kotlinx.coroutines.withContext
import javax.inject.Inject

class InvocationRepositoryImpl @Inject constructor(
    private val invocationPeer: InvocationPeerWrapper,
    private val coroutineDispatchers: CoDispatchers,
) : InvocationRepository {

    override suspend fun queryAllByTimeDesc(): List<InvocationEvent> =
        withContext(coroutineDispatchers.io) { invocationPeer.queryAllByTimeDesc() }
}
