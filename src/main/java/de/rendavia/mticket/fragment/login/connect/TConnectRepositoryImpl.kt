/*
 * Runs each TConnect server storage call of the peer wrapper on coDispatchers.io via withContext,
 * so callers suspend rather than block their own thread.
 */
package de.rendavia.mticket.fragment.login.connect

import javax.inject.Inject
import de.rendavia.mticket.model.tconnect.TConnectServer
import de.rendavia.mticket.utils.CoDispatchers
import kotlinx.coroutines.withContext

class TConnectRepositoryImpl @Inject constructor(
    private val tConnectPeer: TConnectPeerWrapper,
    private val coDispatchers: CoDispatchers
) : TConnectRepository {
    override suspend fun getTConnectServerList(): List<TConnectServer> {
        // withContext returns the block's list to the caller, back on the caller's context.
        return withContext(coDispatchers.io) {
            tConnectPeer.getTConnectServerList()
        }
    }

    /**
     * Suspends until the insert ends; any exception from the peer reaches the caller.
     */
    override suspend fun addTConnectServerList(tConnectServerList: List<TConnectServer>) {
        withContext(coDispatchers.io) {
            tConnectPeer.insertAll(tConnectServerList)
        }
    }

    override suspend fun removeTConnectServer(tConnectServer: TConnectServer) {
        withContext(coDispatchers.io) {
            tConnectPeer.delete(tConnectServer)
        }
    }
}
