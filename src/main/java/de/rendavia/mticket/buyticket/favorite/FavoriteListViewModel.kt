/*
 * Exposes the stored favorites as LiveData for a list screen, along with loading and error state.
 * Every reload request goes through a one-slot shared flow, and its latest value drives a load
 * from FavoriteRepository. Remove and rename run in viewModelScope and then request a reload. A
 * failed load posts an error and shows an empty list.
 */
package de.rendavia.mticket.buyticket.favorite

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import de.rendavia.mticket.model.product.BaseFavorite
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch

class FavoriteListViewModel(
    private val favoriteRepository: FavoriteRepository,
) : ViewModel() {

    private val _error = MutableLiveData<Throwable>()
    val error: LiveData<Throwable> = _error

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    /**
     * A replay of 1 keeps the request made in init until asLiveData starts collecting. DROP_LATEST
     * makes tryEmit always succeed, dropping a request while another is still waiting.
     */
    private val trigger = MutableSharedFlow<Unit>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_LATEST,
    )

    private val _favoriteList: Flow<List<BaseFavorite>> = trigger
        .mapLatest {
            _loading.postValue(true)

            val list = try {
                favoriteRepository.loadFavorites()
            } catch (error: Throwable) {
                // Rethrows if this load was cancelled, so a superseded load is not posted as an
                // error.
                coroutineContext.ensureActive()
                _error.postValue(error)
                emptyList()
            } finally {
                _loading.postValue(false)
            }

            return@mapLatest list
        }

    val favoriteList: LiveData<List<BaseFavorite>> = _favoriteList.asLiveData()

    init {
        loadFavorites()
    }

    fun loadFavorites() {
        trigger.tryEmit(Unit)
    }

    fun removeFavorite(favorite: BaseFavorite) {
        changeFavorites { favoriteRepository.removeFavorite(favorite) }
    }

    fun renameFavorite(favorite: BaseFavorite) {
        changeFavorites { favoriteRepository.renameFavorite(favorite) }
    }

    /** Runs the change, then reloads; a failing change is posted as error like a failing load. */
    private fun changeFavorites(change: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                change()
                loadFavorites()
            } catch (error: Throwable) {
                coroutineContext.ensureActive()
                _error.postValue(error)
            }
        }
    }
}
