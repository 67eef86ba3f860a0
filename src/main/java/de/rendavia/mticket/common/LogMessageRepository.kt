package de.rendavia.mticket.common

import de.rendavia.mticket.model.log.LogMessage

/**
 * Keeps log entries, off the caller's thread.
 */
interface LogMessageRepository {
    suspend fun saveLogMessage(message: LogMessage)

    fun saveLogMessageCoroutine(logMessage: LogMessage)
}
