/*
 * Dagger module that binds the TConnect peer wrapper and repository interfaces to their Impl
 * classes.
 */
package de.rendavia.mticket.fragment.login.connect

import android.content.Context
import dagger.Binds
import dagger.Module
import dagger.Provides
import de.rendavia.mticket.peer.tconnect.TConnectServerPeer

@Module
interface TConnectModule {

    @Binds
    fun tConnectPeerWrapper(
        tConnectPeer: TConnectPeerWrapperImpl
    ): TConnectPeerWrapper

    @Binds
    fun tConnectRepository(
        tConnectRepository: TConnectRepositoryImpl
    ): TConnectRepository

    companion object {
        /**
         * Unscoped, so each injection builds a new TConnectServerPeer from the Context.
         */
        @Provides
        fun provideTConnectServerPeer(context: Context): TConnectServerPeer {
            return TConnectServerPeer(context)
        }
    }
}
