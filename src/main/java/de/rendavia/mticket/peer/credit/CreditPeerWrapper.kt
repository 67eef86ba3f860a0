/*
 * The credit query alone, as an interface that callers depend on instead of CreditPeer.
 */
package de.rendavia.mticket.peer.credit

import de.rendavia.mticket.model.credit.CreditInfo

interface CreditPeerWrapper {
    fun queryAll(selection: String?, distinct: Boolean, orderBy: String?): List<CreditInfo>
}
