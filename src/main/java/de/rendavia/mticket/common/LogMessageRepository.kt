package de.rendavia.mticket.common

import de.rendavia.mticket.model.log.LogMessage

/** Persists log messages, suspending or fire-and-forget. */
interface LogMessageRepository {
    suspend fun saveLogMessage(message: LogMessage)
    fun saveLogMessageCoroutine(logMessage: LogMessage)
}
