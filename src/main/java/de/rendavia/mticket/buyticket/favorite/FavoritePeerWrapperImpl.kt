/*
 * Adapts FavoritePeer to the FavoritePeerWrapper interface with blocking calls that pass loads,
 * deletes and renames straight through. FavoriteRepositoryImpl runs these calls on its IO
 * dispatcher.
 */
package de.rendavia.mticket.buyticket.favorite

import de.rendavia.mticket.common.GsonUtils
import de.rendavia.mticket.model.SummaryResult
import de.rendavia.mticket.model.cartprice.CartProduct
import de.rendavia.mticket.model.product.BaseFavorite
import de.rendavia.mticket.peer.product.FavoritePeer

class FavoritePeerWrapperImpl(
    private val favoritePeer: FavoritePeer,
) : FavoritePeerWrapper {

    override fun loadFavorite(favoriteId: Long): BaseFavorite {
        return favoritePeer.getFavoriteById(favoriteId)
    }

    override fun loadFavorites(): List<BaseFavorite> {
        return favoritePeer.favorites
    }

    override fun removeFavorite(favorite: BaseFavorite) {
        favoritePeer.delete(favorite)
    }

    override fun renameFavorite(favorite: BaseFavorite) {
        favoritePeer.update(favorite)
    }

    override fun updateFavorite(
        favorite: BaseFavorite,
        summaryResult: SummaryResult,
        cartProduct: CartProduct,
    ) {
        // Builds a new favorite rather than changing the one passed in. The id, backend key, name
        // and product identifier are copied, and the cart product and summary are stored as Gson
        // JSON. Any other field of the passed favorite is not carried into the saved object.
        val baseFavorite = BaseFavorite().also { newFavorite ->
            newFavorite.favoriteId = favorite.favoriteId
            newFavorite.backendKey = favorite.backendKey
            newFavorite.favoriteName = favorite.favoriteName
            newFavorite.productIdentifier = favorite.productIdentifier
            newFavorite.favoriteJsonFields = GsonUtils.getGson().toJson(cartProduct)
            newFavorite.favoriteJsonFieldSummary = GsonUtils.getGson().toJson(summaryResult)
        }
        favoritePeer.save(baseFavorite)
    }
}
