/*
 * Dagger bindings for the favorites feature: the repository and peer wrapper interfaces are bound
 * to their implementations, and FavoritePeer is built from the DatabaseProvider.
 */
package de.rendavia.mticket.buyticket.favorite

import dagger.Binds
import dagger.Module
import dagger.Provides
import de.rendavia.mticket.database.DatabaseProvider
import de.rendavia.mticket.peer.product.FavoritePeer

@Module
interface FavoriteModule {

    @Binds
    fun favoritePeerWrapper(favoritePeerWrapperImpl: FavoritePeerWrapperImpl): FavoritePeerWrapper

    @Binds
    fun favoriteRepository(favoriteRepositoryImpl: FavoriteRepositoryImpl): FavoriteRepository

    companion object {
        @Provides
        fun provideFavoritePeer(databaseProvider: DatabaseProvider): FavoritePeer {
            return FavoritePeer(databaseProvider)
        }
    }
}
