/*
 * Suspending contract that loads a list of CreditInfo entries.
 */
package de.rendavia.mticket.buyticket.credit

import de.rendavia.mticket.model.credit.CreditInfo

interface CreditRepository {
    suspend fun loadCreditInfo(): List<CreditInfo>
}
