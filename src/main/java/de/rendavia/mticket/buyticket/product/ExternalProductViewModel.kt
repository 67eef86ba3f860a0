package de.rendavia.mticket.buyticket.product

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.rendavia.mticket.buyticket.favorite.FavoriteRepository
import de.rendavia.mticket.model.SummaryResult
import de.rendavia.mticket.model.cartprice.CartProduct
import de.rendavia.mticket.model.product.BaseFavorite
import kotlinx.coroutines.launch

/**
 * Saves a favorite through FavoriteRepository in a coroutine. It publishes loading and error
 * state, and after a successful save it publishes the saved favorite.
 */
class ExternalProductViewModel(private val favoriteRepository: FavoriteRepository) : ViewModel() {

    private val _error = MutableLiveData<Throwable?>()
    val error: LiveData<Throwable?> = _error

    private val _loading = MutableLiveData<Boolean?>()
    val loading: LiveData<Boolean?> = _loading

    private val _baseFavorite = MutableLiveData<BaseFavorite>()
    val baseFavorite: LiveData<BaseFavorite> = _baseFavorite

    fun updateFavorite(
        favorite: BaseFavorite,
        summaryResult: SummaryResult,
        cartProduct: CartProduct
    ) {
        viewModelScope.launch {

            // loading is set directly on the main-thread viewModelScope, so an observer sees true
            // before the save starts.
            _loading.value = true
            try {
                favoriteRepository.updateFavorite(
                    favorite,
                    summaryResult,
                    cartProduct
                )

                // Only reached if the save did not throw, so observers see only favorites that
                // were saved.
                _baseFavorite.value = favorite

            } catch (error: Throwable) {
                // error is not reset on a later success, so it keeps the last failure.
                _error.postValue(error)
            } finally {
                // Runs on success and failure, so loading always returns to false.
                _loading.value = false
            }
        }

    }
}
