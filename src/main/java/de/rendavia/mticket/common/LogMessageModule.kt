/*
 * Dagger module that wires the log-message chain: the companion builds LogMessagePeer from
 * DatabaseProvider, and the two @Binds map LogMessagePeerWrapper and LogMessageRepository to their
 * Impl classes, so the repository gets the wrapper, which wraps the peer.
 */
package de.rendavia.mticket.common

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.Reusable
import de.rendavia.mticket.database.DatabaseProvider
import de.rendavia.mticket.peer.LogMessagePeer

@Module
interface LogMessageModule {

    companion object{
        //------------------------------------------------------------------------------------------

        @Reusable
        @Provides
        fun provideLogMessagePeer(databaseProvider: DatabaseProvider): LogMessagePeer {
            return LogMessagePeer(databaseProvider)
        }
    }

    //----------------------------------------------------------------------------------------------

    @Binds
    fun logMessagePeerWrapper(impl: LogMessagePeerWrapperImpl): LogMessagePeerWrapper
    //----------------------------------------------------------------------------------------------

    @Binds
    fun logMessageRepository(impl: LogMessageRepositoryImpl): LogMessageRepository

    //----------------------------------------------------------------------------------------------
}
