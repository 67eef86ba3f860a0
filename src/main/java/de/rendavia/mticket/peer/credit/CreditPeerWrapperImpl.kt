/*
 * Injected implementation that passes each queryAll call, with its selection, distinct flag and
 * order, unchanged to CreditPeer.
 */
package de.rendavia.mticket.peer.credit

import de.rendavia.mticket.model.credit.CreditInfo
import javax.inject.Inject

class CreditPeerWrapperImpl @Inject constructor(private val creditPeer: CreditPeer) : CreditPeerWrapper {
    override fun queryAll(selection: String?, distinct: Boolean, orderBy: String?): List<CreditInfo> =
        creditPeer.queryAll(selection, distinct, orderBy)
}
