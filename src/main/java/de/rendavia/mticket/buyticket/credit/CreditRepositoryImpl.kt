/*
 * Loads every credit info record through the credit peer wrapper and runs the query on the IO
 * dispatcher, so the calling coroutine suspends instead of blocking.
 */
package de.rendavia.mticket.buyticket.credit

import de.rendavia.mticket.model.credit.CreditInfo
import de.rendavia.mticket.peer.credit.CreditPeerWrapper
import de.rendavia.mticket.utils.CoDispatchers
import javax.inject.Inject
import kotlinx.coroutines.withContext

class CreditRepositoryImpl @Inject constructor(
    private val creditPeer: CreditPeerWrapper,
    private val coDispatchers: CoDispatchers
) : CreditRepository {

    override suspend fun loadCreditInfo(): List<CreditInfo> {
        return withContext(coDispatchers.io) {
            val resultList = mutableListOf<CreditInfo>()
            resultList.addAll(creditPeer.queryAll(null, true, null))
            // The caller gets a list of its own that it can change without touching the peer's
            // result.
            ArrayList(resultList) //Copy into a new list
        }
    }
}
