/*
 * Each logout call starts a new LogoutTask with the context, storage repository and callback;
 * THREAD_POOL_EXECUTOR runs it in parallel rather than queued behind other AsyncTasks.
 */
package de.rendavia.mticket.session

import android.content.Context
import android.os.AsyncTask
import de.rendavia.mticket.LogoutCallback
import de.rendavia.mticket.peer.storage.StorageRepository

internal class LogoutCleanUpUseCaseImpl(
    private val context: Context,
    private val storageRepository: StorageRepository
) : LogoutCleanUpUseCase {

    override fun logout(callback: LogoutCallback) {
        LogoutTask(
            context = context,
            callback = callback,
            storageRepository = storageRepository
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }
}
