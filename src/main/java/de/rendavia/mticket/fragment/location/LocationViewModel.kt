/*
 * Exposes the stored locations, a combined loading flag and load errors as LiveData. loadLocations
 * emits on a replaying trigger flow; mapLatest turns each emission into a repository load, raising
 * baseLocationLoadingFlow for its duration and posting failures to error. Loads start only once
 * baseLocations is observed.
 */
package de.rendavia.mticket.fragment.location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import de.rendavia.mticket.model.location.BaseLocation
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch

class LocationViewModel(
    private val locationRepository: LocationRepository,
) : ViewModel() {
    private val _error = MutableLiveData<Throwable>()
    val error: LiveData<Throwable> = _error

    private val baseLocationLoadingFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private val legacyLoadingFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
    /**
     * Reports true while either the load in progress or the caller-set flag from isLoading is
     * true.
     */
    val loading: LiveData<Boolean> = combine(
        baseLocationLoadingFlow,
        legacyLoadingFlow,
    ) { loading1, loading2 -> loading1 || loading2 }.asLiveData()

    /**
     * replay = 1 keeps the emission from init, so a collector that subscribes later still starts a
     * load.
     */
    private val loadBaseLocationsTrigger = MutableSharedFlow<Unit>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_LATEST,
    )
    /**
     * mapLatest cancels a load still running when a newer trigger arrives.
     */
    private val _baseLocations = loadBaseLocationsTrigger.mapLatest {
        baseLocationLoadingFlow.value = true
        val result = try {
            locationRepository.loadBaseLocations()
        } catch (error: Throwable) {
            // A cancelled load rethrows here, so cancellation is neither posted as an error nor
            // turned into an empty list.
            currentCoroutineContext().ensureActive()
            this@LocationViewModel._error.postValue(error)
            emptyList()
        } finally {
            baseLocationLoadingFlow.value = false
        }
        result
    }
    val baseLocations: LiveData<List<BaseLocation>> = _baseLocations.asLiveData()

    init {
        loadLocations()
    }

    /**
     * Emits nothing on the trigger, so baseLocations keeps its last list until loadLocations runs.
     */
    fun deleteLocation(location : BaseLocation) {
        viewModelScope.launch {
            locationRepository.removeLocation(location)
        }
    }

    fun isLoading(loading : Boolean) {
        legacyLoadingFlow.value = loading
    }

    fun loadLocations() {
        loadBaseLocationsTrigger.tryEmit(Unit)
    }
}
