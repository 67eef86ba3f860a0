/*
 * Saves log messages through LogMessagePeerWrapper on the io dispatcher from CoDispatchers;
 * callers either suspend until the save finishes or fire and forget.
 */
package de.rendavia.mticket.common

import de.rendavia.mticket.model.log.LogMessage
import de.rendavia.mticket.utils.CoDispatchers
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LogMessageRepositoryImpl @Inject constructor(
    private val logMessagePeer : LogMessagePeerWrapper,
    private val coDispatchers: CoDispatchers
) : LogMessageRepository {

    //----------------------------------------------------------------------------------------------

    override suspend fun saveLogMessage(message: LogMessage) {
        // Moves the peer's save onto coDispatchers.io instead of the caller's dispatcher; the
        // function returns only after the save has completed.
        withContext(coDispatchers.io){
            logMessagePeer.saveLogMessage(message)
        }
    }

    //----------------------------------------------------------------------------------------------

    override fun saveLogMessageCoroutine(logMessage: LogMessage) {
        // A fresh scope is made per call, so launch returns at once, nothing outside cancels it,
        // and the caller gets no result or error back.
        CoroutineScope(coDispatchers.io).launch{
            this@LogMessageRepositoryImpl.saveLogMessage(message = logMessage)
        }
    }

    //----------------------------------------------------------------------------------------------
}
