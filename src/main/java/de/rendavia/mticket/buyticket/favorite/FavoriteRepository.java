/*
 * Contract for reading and changing favorites: load one by id or all, and remove, rename or update
 * one. Each method is a Kotlin suspend function as seen from Java, taking a Continuation and
 * returning Object. The write methods complete with Unit, and an update also receives a
 * SummaryResult and a CartProduct.
 */
package de.rendavia.mticket.buyticket.favorite;

import de.rendavia.mticket.model.SummaryResult;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.product.BaseFavorite;

import java.util.List;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface FavoriteRepository {
    Object loadFavorite(long id, Continuation<? super BaseFavorite> continuation);

    Object loadFavorites(Continuation<? super List<? extends BaseFavorite>> continuation);

    Object removeFavorite(BaseFavorite baseFavorite, Continuation<? super Unit> continuation);

    Object renameFavorite(BaseFavorite baseFavorite, Continuation<? super Unit> continuation);

    Object updateFavorite(BaseFavorite baseFavorite, SummaryResult summaryResult, CartProduct cartProduct, Continuation<? super Unit> continuation);
}
