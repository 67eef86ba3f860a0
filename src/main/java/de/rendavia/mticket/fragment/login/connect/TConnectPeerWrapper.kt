package de.rendavia.mticket.fragment.login.connect

import de.rendavia.mticket.model.tconnect.TConnectServer

/**
 * The Tickeos Connect server table, as the repository uses it.
 */
interface TConnectPeerWrapper {
    fun getTConnectServerList(): List<TConnectServer>

    fun insertAll(tConnectServerList: List<TConnectServer>)

    fun delete(tConnectServer: TConnectServer)
}
