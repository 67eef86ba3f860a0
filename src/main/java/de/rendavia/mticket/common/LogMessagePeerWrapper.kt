package de.rendavia.mticket.common

import de.rendavia.mticket.model.log.LogMessage

/** Synchronous access to the persisted log messages. */
interface LogMessagePeerWrapper {
    fun saveLogMessage(logMessage: LogMessage)
}
