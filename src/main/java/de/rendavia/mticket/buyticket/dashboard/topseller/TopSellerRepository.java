/*
 * Contract for reading personal top sellers, either one by id or all as a list. Each method is a
 * Kotlin suspend function as seen from Java: it takes a Continuation and returns Object.
 */
package de.rendavia.mticket.buyticket.dashboard.topseller;

import de.rendavia.mticket.model.product.BasePersonalTopSeller;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface TopSellerRepository {
    Object getPersonalTopSellerById(long id, Continuation<? super BasePersonalTopSeller> continuation);

    Object loadPersonalTopSellers(Continuation<? super List<? extends BasePersonalTopSeller>> continuation);
}
