/*
 * Loads the list of TConnect servers from TConnectRepository and exposes it, with loading and
 * error state, as LiveData. A replayed trigger flow starts each fetch. mapLatest runs the fetch
 * and cancels an unfinished one when a new trigger arrives. Construction emits the first trigger,
 * and the list is only collected while tConnectServerList is observed.
 */
package de.rendavia.mticket.buyticket.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import de.rendavia.mticket.fragment.login.connect.TConnectRepository
import de.rendavia.mticket.model.tconnect.TConnectServer
import javax.inject.Inject
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.mapLatest

class LoginViewModel @Inject constructor(
    private val tConnectRepository: TConnectRepository,
) : ViewModel() {

    private val _error = MutableLiveData<Throwable?>()
    val error: LiveData<Throwable?> = _error

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    /**
     * Holds one replayed Unit, so a collector that starts later still runs a fetch. While that
     * buffered value is unconsumed, further emits are dropped rather than queued.
     */
    private val trigger = MutableSharedFlow<Unit>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_LATEST
    )

    private val _tConnectServerList: Flow<List<TConnectServer>> = trigger
        .mapLatest {
            _loading.postValue(true)
            val data = try {
                tConnectRepository.getTConnectServerList()
            } catch (error: Throwable) {
                // A cancelled fetch rethrows its cancellation here, so it posts no error and no
                // empty list.
                currentCoroutineContext().ensureActive()
                _error.postValue(error)
                // On failure the list becomes empty, and the error is posted separately.
                emptyList()
            } finally {
                _loading.postValue(false)
            }

            data
        }

    /**
     * A new collection of this LiveData gets the replayed trigger and fetches again.
     */
    val tConnectServerList = _tConnectServerList.asLiveData()

    fun loadTConnectServer() {
        // tryEmit never suspends, so this can be called from plain UI code.
        trigger.tryEmit(Unit)
    }

    init {
        loadTConnectServer()
    }
}
