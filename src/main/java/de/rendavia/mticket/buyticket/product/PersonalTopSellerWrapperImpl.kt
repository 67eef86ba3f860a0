/*
 * Implements PersonalTopSellerWrapper by passing each call straight to PersonalTopSellerPeer. The
 * peer's results and exceptions reach the caller unchanged.
 */
package de.rendavia.mticket.buyticket.product

import de.rendavia.mticket.model.product.BasePersonalTopSeller
import de.rendavia.mticket.peer.product.PersonalTopSellerPeer

class PersonalTopSellerWrapperImpl(private val topSellerPeer: PersonalTopSellerPeer) :
    PersonalTopSellerWrapper {
    override fun getPersonalTopSellerById(id: Long): BasePersonalTopSeller {
        return topSellerPeer.getPersonalTopSellerById(id)
    }

    override fun getPersonalTopSellersTopThree(): List<BasePersonalTopSeller> {
        // Reads the peer's top-three property.
        return topSellerPeer.personalTopSellersTopThree
    }
}
