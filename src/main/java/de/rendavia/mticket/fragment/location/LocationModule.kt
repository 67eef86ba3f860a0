/*
 * Dagger module for the location history: it binds the wrapper and repository interfaces to their
 * implementations and provides a LocationPeer built from the DatabaseProvider.
 */
package de.rendavia.mticket.fragment.location

import android.content.Context
import dagger.Binds
import dagger.Module
import dagger.Provides
import de.rendavia.mticket.database.DatabaseProvider
import de.rendavia.mticket.peer.location.LocationPeer

@Module
interface LocationModule {

    @Binds
    fun locationPeerWrapper(locationPeerWrapperImpl: LocationPeerWrapperImpl): LocationPeerWrapper

    @Binds
    fun locationRepository(locationRepositoryImpl: LocationRepositoryImpl): LocationRepository

    companion object {
        @Provides
        fun provideLocationPeer(context: Context, databaseProvider: DatabaseProvider): LocationPeer {
            return LocationPeer(databaseProvider)
        }
    }
}
