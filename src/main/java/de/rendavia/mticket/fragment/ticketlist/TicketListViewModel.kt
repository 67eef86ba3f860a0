/*
 * Loads the tickets and trips for one tab of a ticket list and publishes them, a combined loading
 * flag and load errors as LiveData. loadTickets and loadTrips only emit a request into a replaying
 * shared flow. mapLatest then runs the repository query that matches tabId and cancels any block
 * still running for an older request. A failed query posts its exception to error and yields an
 * empty list.
 */
package de.rendavia.mticket.fragment.ticketlist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import de.rendavia.mticket.model.ticket.BaseTicketMeta
import de.rendavia.mticket.model.trip.Trip
import de.rendavia.mticket.peer.trip.TripRepository
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapLatest

/**
 * ViewModel holding [TicketRepository] and the [TripRepository].
 */
class TicketListViewModel(
    private val ticketRepository: TicketRepository,
    private val tripRepository: TripRepository,
    private val tabId: TicketListTabId = TicketListTabId.VALID,
) : ViewModel() {
    private val _error = MutableLiveData<Throwable>()
    val error: LiveData<Throwable> = _error

    private val ticketLoadingFlow = MutableStateFlow(false)
    private val tripsLoadingFlow = MutableStateFlow(false)
    private val legacyLoadingFlow = MutableStateFlow(false)
    /**
     * True while any of the three flags is true, so if tickets have finished but trips are still
     * loading, the result is still true.
     */
    val loading = combine(
        ticketLoadingFlow,
        tripsLoadingFlow,
        legacyLoadingFlow,
    ) { ticketLoading, tripsLoading, legacyLoading -> ticketLoading || tripsLoading || legacyLoading }.asLiveData()

    /**
     * A replay of one keeps the newest request, so a collector that starts after loadTickets was
     * called still runs that request.
     */
    private val loadTicketsTrigger = MutableSharedFlow<Boolean>(
        replay = 1,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.DROP_LATEST,
    )

    private val _tickets = loadTicketsTrigger.mapLatest { forcedReload ->
        ticketLoadingFlow.value = true
        try {
            when (tabId) {
                TicketListTabId.VALID -> ticketRepository.getUnexpiredTickets(anonymous = forcedReload)
                TicketListTabId.EXPIRED -> ticketRepository.getExpiredTickets(anonymous = forcedReload)
                else -> emptyList()
            }
        } catch (t: Throwable) {
            // Rethrows if this block was cancelled, for example by a newer request, so that
            // cancellation is neither posted as an error nor turned into an empty list.
            currentCoroutineContext().ensureActive()
            _error.postValue(t)
            emptyList()
        } finally {
            ticketLoadingFlow.value = false
        }
    }
    /**
     * asLiveData collects only while it is observed, so no ticket query runs until this has an
     * active observer.
     */
    val tickets = _tickets.asLiveData()

    private val loadTripsTrigger = MutableSharedFlow<Unit>(
        replay = 1,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.DROP_LATEST,
    )

    private val _trips = loadTripsTrigger.mapLatest {
        tripsLoadingFlow.value = true
        try {
            when (tabId) {
                TicketListTabId.VALID -> tripRepository.getUnexpiredTrips()
                TicketListTabId.EXPIRED -> tripRepository.getExpiredTrips()
                else -> emptyList()
            }
        } catch (t: Throwable) {
            currentCoroutineContext().ensureActive()
            _error.postValue(t)
            emptyList()
        } finally {
            tripsLoadingFlow.value = false
        }
    }
    val trips = _trips.asLiveData()

    /**
     * Sets the third loading flag from outside, and it stays set until this is called again with
     * false.
     */
    fun isLoading(isLoading: Boolean) {
        legacyLoadingFlow.value = isLoading
    }

    fun loadTickets(forceUpdate: Boolean) {
        loadTicketsTrigger.tryEmit(forceUpdate)
    }

    fun loadTrips() {
        loadTripsTrigger.tryEmit(Unit)
    }
}
