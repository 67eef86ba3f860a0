package de.rendavia.mticket.session

import android.content.Context
import android.os.AsyncTask
import de.rendavia.mticket.LogoutCallback
import de.rendavia.mticket.internal.TickeosLibraryInternal
import de.rendavia.mticket.peer.storage.DeleteStorageCallback
import de.rendavia.mticket.peer.storage.StorageRepository
import de.rendavia.mticket.request.HttpResponseStatus
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey
import de.rendavia.mticket.sharedprefs.SharedPrefs

/**
 * The clean-up after a logout: forgets the last ticket sync and deletes the customer's local
 * storage, then tells the login listeners and the callback, on the main thread.
 */
internal class LogoutTask(
    private val context: Context,
    private val callback: LogoutCallback,
    private val storageRepository: StorageRepository,
) : AsyncTask<Void, Void, Unit>() {

    override fun doInBackground(vararg params: Void?) {
        SharedPrefs.removeValue(context, MobileShopPrefKey.LAST_TICKET_SYNC)
    }

    override fun onPostExecute(result: Unit?) {
        storageRepository.deleteAll(object : DeleteStorageCallback {
            override fun onDeleted(count: Int) {
                TickeosLibraryInternal.notifyListenerUserLoggedOut()
                callback.onLogoutComplete()
            }

            override fun onError(status: HttpResponseStatus) {
                callback.onLogoutError(IllegalStateException("storage clean-up failed: " + status.statusCode))
            }
        })
    }
}
