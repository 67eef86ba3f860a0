package de.rendavia.mticket.common

import de.rendavia.mticket.model.log.LogMessage

/**
 * Synchronous access to the log entry table.
 */
interface LogMessagePeerWrapper {
    fun saveLogMessage(logMessage: LogMessage)
}
