/*
 * Gives coroutines access to the personal top sellers by reading them from
 * PersonalTopSellerWrapper on the IO dispatcher, so the lookup never runs on the caller's own
 * thread.
 */
package de.rendavia.mticket.buyticket.dashboard.topseller

import de.rendavia.mticket.buyticket.product.PersonalTopSellerWrapper
import de.rendavia.mticket.model.product.BasePersonalTopSeller
import de.rendavia.mticket.utils.CoDispatchers
import javax.inject.Inject
import kotlinx.coroutines.withContext

class TopSellerRepositoryImpl @Inject constructor(
    private val topSellerPeer: PersonalTopSellerWrapper, private val coDispatchers: CoDispatchers
) : TopSellerRepository {

    override suspend fun loadPersonalTopSellers(): List<BasePersonalTopSeller> =
        withContext(coDispatchers.io) {
            return@withContext topSellerPeer.personalTopSellersTopThree
        }

    /**
     * The id is passed through unchanged, and whatever the wrapper returns for it is what the
     * caller gets.
     */
    override suspend fun getPersonalTopSellerById(id: Long): BasePersonalTopSeller =
        withContext(coDispatchers.io) {
            return@withContext topSellerPeer.getPersonalTopSellerById(id)
        }

}
