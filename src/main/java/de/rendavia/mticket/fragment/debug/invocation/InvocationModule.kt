/*
 * Dagger module for the invocation log: it binds the wrapper and repository interfaces to their
 * implementations and provides an InvocationPeer built from the DatabaseProvider.
 */
package de.rendavia.mticket.fragment.debug.invocation

import android.content.Context
import dagger.Binds
import dagger.Module
import dagger.Provides
import de.rendavia.mticket.database.DatabaseProvider
import de.rendavia.mticket.peer.invocation.InvocationPeer

@Module
interface InvocationModule {

    @Binds
    fun invocationPeerWrapper(invocationPeerWrapperImpl: InvocationPeerWrapperImpl): InvocationPeerWrapper

    @Binds
    fun invocationRepository(invocationRepositoryImpl: InvocationRepositoryImpl): InvocationRepository

    companion object {
        @Provides
        fun provideInvocationPeer(context: Context, databaseProvider: DatabaseProvider): InvocationPeer {
            return InvocationPeer(databaseProvider)
        }
    }
}
