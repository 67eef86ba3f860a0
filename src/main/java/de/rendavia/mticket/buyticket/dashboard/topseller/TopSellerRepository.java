package de.rendavia.mticket.buyticket.dashboard.topseller;

import de.rendavia.mticket.model.product.BasePersonalTopSeller;

import java.util.List;

import z.d_2;

/**
 * Both methods hand their result to the continuation argument and return Object.
 */
public interface TopSellerRepository {
    Object getPersonalTopSellerById(long id, d_2<? super BasePersonalTopSeller> continuation);

    Object loadPersonalTopSellers(d_2<? super List<? extends BasePersonalTopSeller>> continuation);
}
