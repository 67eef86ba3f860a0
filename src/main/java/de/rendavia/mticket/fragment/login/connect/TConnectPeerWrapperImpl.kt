/*
 * Passes TConnect server list queries, bulk inserts and deletes straight through to a
 * TConnectServerPeer, adding no logic of its own.
 */
package de.rendavia.mticket.fragment.login.connect

import javax.inject.Inject
import de.rendavia.mticket.model.tconnect.TConnectServer
import de.rendavia.mticket.peer.tconnect.TConnectServerPeer

/**
 * The peer comes from TConnectModule's provider, built from the injected Context.
 */
class TConnectPeerWrapperImpl @Inject constructor(private val tConnectServerPeer: TConnectServerPeer) :
    TConnectPeerWrapper {
    override fun getTConnectServerList(): List<TConnectServer> {
        return tConnectServerPeer.queryAll(null, true, null)
    }

    override fun insertAll(tConnectServerList: List<TConnectServer>) {
        tConnectServerPeer.insertAll(tConnectServerList)
    }

    override fun delete(tConnectServer: TConnectServer) {
        tConnectServerPeer.delete(tConnectServer)
    }
}
