package de.rendavia.mticket.buyticket.product;

import de.rendavia.mticket.model.product.BasePersonalTopSeller;

import java.util.List;

/** Blocking top seller lookups, forwarded to PersonalTopSellerPeer. */
public interface PersonalTopSellerWrapper {
    BasePersonalTopSeller getPersonalTopSellerById(long id);

    List<BasePersonalTopSeller> getPersonalTopSellersTopThree();
}
