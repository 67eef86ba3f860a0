/*
 * Produces the on-screen backend list, filtered by text, as LiveData. Each loadBackends call emits
 * on a one-slot replayed trigger. mapLatest turns each signal into a fresh read of BackendManager,
 * cancelling any read still running, and a failure posts to error and yields an empty list.
 */
package de.rendavia.mticket.fragment.backend

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData

import dagger.assisted.AssistedInject

import de.rendavia.mticket.backend.BackendManager
import de.rendavia.mticket.backend.structure.Backend

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.mapLatest

class BackendListViewModel @AssistedInject constructor() : ViewModel() {
    private val _error = MutableLiveData<Throwable>()
    val error: LiveData<Throwable> = _error
    /**
     * Replay of one keeps the signal sent from init until asLiveData starts collecting; tryEmit
     * never suspends and drops a new signal while the slot is full.
     */
    private val trigger = MutableSharedFlow<Unit>(1, 0,BufferOverflow.DROP_LATEST)
    private val _backendList: Flow<List<Backend>>
    val backendList: LiveData<List<Backend>>
    private var _filter : CharSequence = ""

    init {
        loadBackends()
        _backendList = trigger.mapLatest {
            try {
                // Matching is case-insensitive on display name or host, so filter "test" keeps a
                // backend whose host contains "TEST"; an empty filter keeps all.
                if (_filter.isNotEmpty()) BackendManager.getBackends()
                    .filter { it.displayName.contains(_filter, true) || it.host.contains(_filter, true) }
                else BackendManager.getBackends()
            } catch (throwable: Throwable) {
                coroutineContext.cancelChildren()
                _error.postValue(throwable)
                emptyList()
            }
        }
        backendList = _backendList.asLiveData()
    }

    fun filterBackends(filter: CharSequence) {
        _filter = filter
        loadBackends()
    }

    fun loadBackends() {
        trigger.tryEmit(Unit)
    }
}
