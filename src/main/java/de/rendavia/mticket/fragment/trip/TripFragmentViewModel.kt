package de.rendavia.mticket.fragment.trip

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.launch

/**
 * The factory always passes databaseId, so the -1 default is not used through it.
 */
class TripFragmentViewModel @AssistedInject constructor(
    private val connectTripWithTicketMetaUseCase: ConnectTripWithTicketMetaUseCase,
    @Assisted private val databaseId: Long = -1
) : ViewModel() {

    /**
     * Get the flattened [Trip] <- {[Ticket], [Ticket]..}
     *
     * @return [LiveData]
     */
    private val _tripFlattened = MutableLiveData<List<TripTicketListElement>>()
    val tripFlattened: MutableLiveData<List<TripTicketListElement>>
        get() = _tripFlattened

    /**
     * Get the [Throwable]
     *
     * @return [LiveData]
     */
    private val _error = MutableLiveData<Throwable>()
    val error: LiveData<Throwable>
        get() = _error

    /**
     * Get the [Boolean] if loading or not
     *
     * @return [LiveData]
     */
    /**
     * Set the Loading state.
     *
     * @param loading the new Loading state
     */
    /**
     * This model's loading flag. (view is loading)
     */
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean>
        get() = _loading

    /**
     * Simple Constructor with TripDatabaseId
     *
     * @param databaseId                    the Trips databaseId
     * @param connectTripWithTicketMetaUseCase an interface to get the flattened [Trip] without [Ticket] (Claimed tickets)
     */
    init {
        // Loads as soon as the model is created; the fragment sees the result when it starts
        // observing.
        loadTripByDatabaseId(databaseId)
    }

    /**
     * Lets the fragment drive the refresh spinner while a ticket is claimed.
     */
    fun isLoading(loading: Boolean) {
        _loading.value = loading
    }

    /**
     * Load the Trip with the Database Id
     *
     * @param tripDataBaseId Id to find the trip in database
     */
    fun loadTripByDatabaseId(tripDataBaseId: Long) {
        // Set synchronously so the spinner shows before the coroutine starts; later updates are
        // posted.
        _loading.setValue(true)
        viewModelScope.launch {
            try {
                _tripFlattened.postValue(
                    connectTripWithTicketMetaUseCase
                        .loadTripWithConnectedTicketMetaData(tripDataBaseId)
                )
            } catch (exception: Exception) {
                // Any exception from the use case ends here; tripFlattened is left unchanged.
                _error.postValue(exception)
            } finally {
                // Cleared on success and on failure.
                _loading.postValue(false)
            }
        }
    }
}
