/*
 * Implements FavoriteRepository as suspend functions that each move the matching
 * FavoritePeerWrapper call onto coDispatchers.io, keeping the blocking peer work off the caller's
 * thread. Results and exceptions pass through withContext unchanged to the caller, such as
 * FavoriteListViewModel, which catches them.
 */
package de.rendavia.mticket.buyticket.favorite

import de.rendavia.mticket.model.SummaryResult
import de.rendavia.mticket.model.cartprice.CartProduct
import de.rendavia.mticket.model.product.BaseFavorite
import de.rendavia.mticket.utils.CoDispatchers
import kotlinx.coroutines.withContext

class FavoriteRepositoryImpl(
    private val favoritePeer: FavoritePeerWrapper,
    private val coDispatchers: CoDispatchers,
) : FavoriteRepository {

    override suspend fun loadFavorite(favoriteId: Long): BaseFavorite = withContext(coDispatchers.io) {
        favoritePeer.loadFavorite(favoriteId)
    }

    override suspend fun loadFavorites(): List<BaseFavorite> = withContext(coDispatchers.io) {
        favoritePeer.loadFavorites()
    }

    /**
     * The wrapper call returns Unit, which becomes this function's inferred return type.
     */
    override suspend fun removeFavorite(favorite: BaseFavorite) = withContext(coDispatchers.io) {
        favoritePeer.removeFavorite(favorite)
    }

    override suspend fun renameFavorite(favorite: BaseFavorite) = withContext(coDispatchers.io) {
        favoritePeer.renameFavorite(favorite)
    }

    override suspend fun updateFavorite(
        favorite: BaseFavorite,
        summaryResult: SummaryResult,
        cartProduct: CartProduct,
    ) = withContext(coDispatchers.io) {
        favoritePeer.updateFavorite(favorite, summaryResult, cartProduct)
    }
}
