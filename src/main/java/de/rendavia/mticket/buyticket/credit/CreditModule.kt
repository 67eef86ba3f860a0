/*
 * Tells Hilt, in the app-wide singleton component, which implementations back the credit
 * repository and credit peer wrapper interfaces, and how to build the CreditPeer itself.
 * provideCreditPeer has no scope, so Dagger calls it for each injection, and each new CreditPeer
 * reads the backend that is active at that moment.
 */
package de.rendavia.mticket.buyticket.credit

import android.content.Context
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import de.rendavia.mticket.backend.BackendManager
import de.rendavia.mticket.database.DatabaseProvider
import de.rendavia.mticket.peer.credit.CreditPeer
import de.rendavia.mticket.peer.credit.CreditPeerWrapper
import de.rendavia.mticket.peer.credit.CreditPeerWrapperImpl

@Module
@InstallIn(SingletonComponent::class)
interface CreditModule {

    @Binds
    fun creditRepository(creditRepository: CreditRepositoryImpl): CreditRepository

    @Binds
    fun creditPeerWrapper(creditPeerWrapper: CreditPeerWrapperImpl): CreditPeerWrapper

    companion object {
        @Provides
        fun provideCreditPeer(
            @ApplicationContext context: Context, databaseProvider: DatabaseProvider
        ): CreditPeer {
            return CreditPeer(
                context,
                databaseProvider,
                BackendManager.getActiveBackend().key
            )
        }
    }
}
