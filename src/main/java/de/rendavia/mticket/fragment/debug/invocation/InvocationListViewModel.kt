/*
 * Holds the list of recorded invocations and a loading flag as LiveData for the debug screen.
 * loadInvocations runs in viewModelScope, so the work is cancelled when the view model is cleared.
 */
package de.rendavia.mticket.fragment.debug.invocation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.rendavia.mticket.peer.invocation.InvocationEvent
import kotlinx.coroutines.launch
import javax.inject.Inject

class InvocationListViewModel @Inject constructor(
    private val invocationRepository: InvocationRepository,
) : ViewModel() {
    private val _invocations = MutableLiveData<List<InvocationEvent>>()
    val invocations: LiveData<List<InvocationEvent>> = _invocations
    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    /** Reads the records, newest first; a failed read shows an empty list. */
    fun loadInvocations() {
        viewModelScope.launch {
            // Set to true before the query and reset in finally, so the flag clears on failure
            // too.
            _loading.value = true
            // Assigned in viewModelScope, whose default is the main dispatcher, so value can be
            // set directly.
            _invocations.value = try {
                invocationRepository.queryAllByTimeDesc()
            } catch (error: Exception) {
                emptyList()
            } finally {
                _loading.value = false
            }
        }
    }
}
