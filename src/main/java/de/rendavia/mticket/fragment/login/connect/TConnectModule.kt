package de.rendavia.mticket.fragment.login.connect

import android.content.Context
import de.rendavia.mticket.peer.tconnect.TConnectServerPeer

interface TConnectModule {

    /**
     * Each binding takes the implementation and exposes it as its interface.
     */
    fun tConnectPeerWrapper(
        tConnectPeer: TConnectPeerWrapperImpl
    ): TConnectPeerWrapper

    fun tConnectRepository(
        tConnectRepository: TConnectRepositoryImpl
    ): TConnectRepository

    companion object {
        /**
         * Returns a new peer on every call.
         */
        fun provideTConnectServerPeer(context: Context): TConnectServerPeer {
            return TConnectServerPeer(context)
        }
    }
}
