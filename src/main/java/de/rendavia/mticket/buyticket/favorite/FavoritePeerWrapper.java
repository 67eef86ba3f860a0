/*
 * Loads favorites one by id or all at once, and removes, renames or updates one; updateFavorite
 * takes the new summary result and cart product together.
 */
package de.rendavia.mticket.buyticket.favorite;

import de.rendavia.mticket.model.SummaryResult;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.product.BaseFavorite;

import java.util.List;

/** Blocking favorite reads and writes, forwarded to FavoritePeer. */
public interface FavoritePeerWrapper {
    BaseFavorite loadFavorite(long favoriteId);

    List<BaseFavorite> loadFavorites();

    void removeFavorite(BaseFavorite favorite);

    void renameFavorite(BaseFavorite favorite);

    void updateFavorite(BaseFavorite favorite, SummaryResult summaryResult, CartProduct cartProduct);
}
