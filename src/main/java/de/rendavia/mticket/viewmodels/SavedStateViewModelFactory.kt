package de.rendavia.mticket.viewmodels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

/**
 * Creates a view model that keeps its state in a [SavedStateHandle].
 */
interface SavedStateViewModelFactory<T : ViewModel> {
    fun create(handle: SavedStateHandle): T
}
