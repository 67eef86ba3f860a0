package de.rendavia.mticket.buyticket.favorite;

import de.rendavia.mticket.model.SummaryResult;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.product.BaseFavorite;

import java.util.List;

import w.i_2;

import z.d_2;

/**
 * Results arrive through the continuation argument and the methods return Object.
 */
public interface FavoriteRepository {
    Object loadFavorite(long id, d_2<? super BaseFavorite> continuation);

    Object loadFavorites(d_2<? super List<? extends BaseFavorite>> continuation);

    Object removeFavorite(BaseFavorite baseFavorite, d_2<? super i_2> continuation);

    /**
     * Callers pass the favorite with its new name already set, as FavoriteListFragment does before
     * calling the view model.
     */
    Object renameFavorite(BaseFavorite baseFavorite, d_2<? super i_2> continuation);

    Object updateFavorite(BaseFavorite baseFavorite, SummaryResult summaryResult, CartProduct cartProduct, d_2<? super i_2> continuation);
}
