/*
 * Thin adapter that forwards each saveLogMessage call to the injected LogMessagePeer's save, so
 * the repository depends on the LogMessagePeerWrapper interface and not on the peer itself.
 */
package de.rendavia.mticket.common

import de.rendavia.mticket.model.log.LogMessage
import de.rendavia.mticket.peer.LogMessagePeer
import javax.inject.Inject

class LogMessagePeerWrapperImpl @Inject constructor(
    private val logMessagePeer: LogMessagePeer
) : LogMessagePeerWrapper {
    //----------------------------------------------------------------------------------------------

    override fun saveLogMessage(logMessage: LogMessage) {
        logMessagePeer.save(logMessage)
    }

    //----------------------------------------------------------------------------------------------
}
