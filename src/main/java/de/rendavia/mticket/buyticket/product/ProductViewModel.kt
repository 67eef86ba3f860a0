/*
 * Loads credit info, products, personal top sellers and favorites, and exposes each as LiveData
 * next to shared loading and error streams. Most loaders launch a coroutine in viewModelScope, set
 * loading to true, store the repository result, post any throwable to error, and clear loading in
 * finally. Credit info instead goes through a one-slot shared flow that mapLatest turns into
 * repository calls; init fires it once and loadCreditInfo fires it again. Every request writes the
 * same loading flag.
 */
package de.rendavia.mticket.buyticket.product

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import de.rendavia.mticket.buyticket.credit.CreditRepository
import de.rendavia.mticket.buyticket.dashboard.topseller.TopSellerRepository
import de.rendavia.mticket.buyticket.favorite.FavoriteRepository
import de.rendavia.mticket.model.SummaryResult
import de.rendavia.mticket.model.cartprice.CartProduct
import de.rendavia.mticket.model.credit.CreditInfo
import de.rendavia.mticket.model.product.BaseFavorite
import de.rendavia.mticket.model.product.BasePersonalTopSeller
import de.rendavia.mticket.model.product.BaseProduct
import de.rendavia.mticket.model.product.ProductIdentifier
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow

class ProductViewModel(
    private val creditRepository: CreditRepository,
    private val productRepository: ProductRepository,
    private val topSellerRepository: TopSellerRepository,
    private val favoriteRepository: FavoriteRepository,
) : ViewModel() {

    /**
     * Every loader reports failures here with postValue, which hands the value to observers on the
     * main thread.
     */
    private val _error = MutableLiveData<Throwable>()
    val error: LiveData<Throwable> = _error

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    private val _product = MutableLiveData<BaseProduct>()
    val product: LiveData<BaseProduct> = _product

    private val _topSeller = MutableLiveData<BasePersonalTopSeller>()
    val topSeller: LiveData<BasePersonalTopSeller> = _topSeller

    private val _baseFavorite = MutableLiveData<BaseFavorite>()
    val baseFavorite: LiveData<BaseFavorite> = _baseFavorite

    private val _baseFavoriteById = MutableLiveData<BaseFavorite>()
    val baseFavoriteById: LiveData<BaseFavorite> = _baseFavoriteById

    fun getFavoriteById(favoriteId: Long) {
        viewModelScope.launch {
            // Plain value assignment works here because viewModelScope runs on the main
            // dispatcher.
            _loading.value = true
            try {
                val favorite = favoriteRepository.loadFavorite(favoriteId)
                _baseFavoriteById.value = favorite
            } catch (exception: Throwable) {
                _error.postValue(exception)
            } finally {
                _loading.value = false
            }
        }
    }

    fun getTopSellerById(id: Long) {
        viewModelScope.launch {
            _loading.value = true
            try {
                val topSeller = topSellerRepository.getPersonalTopSellerById(id)
                _topSeller.value = topSeller
            } catch (exception: Throwable) {
                _error.postValue(exception)
            } finally {
                _loading.value = false
            }
        }
    }

    /**
     * Replay of one keeps the trigger fired in init until asLiveData starts collecting. While one
     * trigger waits in the buffer, DROP_LATEST discards further ones, so tryEmit never suspends.
     */
    private val trigger = MutableSharedFlow<Unit>(1, onBufferOverflow = BufferOverflow.DROP_LATEST)

    /**
     * A new trigger cancels a credit load that is still running and starts a fresh one.
     */
    private val _creditInfoList = trigger.mapLatest {
        _loading.postValue(true)
        try {
            creditRepository.loadCreditInfo()
        } catch (throwable: Throwable) {
            // If mapLatest cancelled this load, ensureActive rethrows the cancellation. Without
            // it, the cancellation would be posted as an error and yield an empty list.
            currentCoroutineContext().ensureActive()
            _error.postValue(throwable)
            emptyList()
        } finally {
            _loading.postValue(false)
        }
    }

    /**
     * Collection runs only while the LiveData has active observers.
     */
    val creditInfoList = _creditInfoList.asLiveData()

    init {
        loadCreditInfo()
    }

    fun loadCreditInfo() {
        trigger.tryEmit(Unit)
    }

    fun loadProductByIdentifier(identifier: ProductIdentifier) {
        viewModelScope.launch {
            _loading.value = true
            try {
                val product = productRepository.getProductByIdentifier(identifier)
                _product.value = product
            } catch (exception: Throwable) {
                _error.postValue(exception)
            } finally {
                _loading.value = false
            }
        }
    }

    fun updateFavorite(favorite: BaseFavorite, summaryResult: SummaryResult, cartProduct: CartProduct) {
        viewModelScope.launch {
            _loading.value = true
            try {
                favoriteRepository.updateFavorite(favorite, summaryResult, cartProduct)
                // After a successful update, the favorite that was passed in is published. No
                // repository result is used.
                _baseFavorite.value = favorite
            } catch (exception: Throwable) {
                _error.postValue(exception)
            } finally {
                _loading.value = false
            }
        }
    }
}
