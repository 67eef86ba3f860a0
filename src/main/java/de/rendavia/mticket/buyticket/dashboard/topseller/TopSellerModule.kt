/*
 * Registers the top seller bindings in the singleton component: TopSellerRepositoryImpl serves the
 * repository interface, and PersonalTopSellerPeer is built from the DatabaseProvider.
 */
package de.rendavia.mticket.buyticket.dashboard.topseller

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import de.rendavia.mticket.database.DatabaseProvider
import de.rendavia.mticket.peer.product.PersonalTopSellerPeer

@Module
@InstallIn(SingletonComponent::class)
interface TopSellerModule {

    @Binds
    fun topSellerRepository(topSellerRepository: TopSellerRepositoryImpl): TopSellerRepository

    companion object {

        /**
         * This method has no scope, so each injection point receives a new peer instance.
         */
        @Provides
        fun providePersonalTopSellerPeer(
            databaseProvider: DatabaseProvider
        ): PersonalTopSellerPeer {
            return PersonalTopSellerPeer(databaseProvider)
        }
    }
}
