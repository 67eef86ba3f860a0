/*
 * Holds the dashboard screen's state and exposes each section as LiveData for the view to observe.
 * The category flows come straight from their sources. Credit info, top sellers, newest tickets,
 * trips and favorites each run through a replaying trigger: a load function emits Unit, mapLatest
 * calls the repository, and asLiveData delivers the list, or an empty list on failure. Product
 * lists, a single ticket and unexpired tickets are fetched in viewModelScope coroutines and
 * written into MutableLiveData. Every failure goes to the shared error LiveData, and every load
 * outside the category flows toggles one dashboard loading flag, which is combined with a flag the
 * screen sets through isLoading.
 */
package de.rendavia.mticket.buyticket.dashboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import de.rendavia.mticket.buyticket.category.CategoryRepository
import de.rendavia.mticket.buyticket.credit.CreditRepository
import de.rendavia.mticket.buyticket.dashboard.topseller.TopSellerRepository
import de.rendavia.mticket.buyticket.favorite.FavoriteRepository
import de.rendavia.mticket.buyticket.product.ProductRepository
import de.rendavia.mticket.buyticket.productlist.FillCategoryTreeWithProductsUseCase
import de.rendavia.mticket.fragment.ticketlist.TicketRepository
import de.rendavia.mticket.model.credit.CreditInfo
import de.rendavia.mticket.model.product.BaseFavorite
import de.rendavia.mticket.model.product.BasePersonalTopSeller
import de.rendavia.mticket.model.product.BaseProduct
import de.rendavia.mticket.model.product.ProductIdentifier
import de.rendavia.mticket.model.product.category_tree.TreeNode
import de.rendavia.mticket.model.ticket.BaseTicketMeta
import de.rendavia.mticket.model.trip.Trip
import de.rendavia.mticket.peer.trip.TripRepository
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch

/**
 * All collaborators come in through the constructor, so the class itself creates no repositories.
 */
class DashboardViewModel(
    private val categoryRepository: CategoryRepository,
    private val productRepository: ProductRepository,
    private val topSellerRepository: TopSellerRepository,
    private val ticketRepository: TicketRepository,
    private val tripRepository: TripRepository,
    private val favoriteRepository: FavoriteRepository,
    private val fillCategoryTreeWithProductsUseCase: FillCategoryTreeWithProductsUseCase,
    private val creditRepository: CreditRepository
) : ViewModel() {

    /**
     * Collects failures from every section; postValue lets flow and coroutine paths report from
     * any thread, though several posts before the main thread runs may surface only the last one.
     */
    private val _error = MutableLiveData<Throwable>()
    val error: LiveData<Throwable> get() = _error

    /*
     * category
     */
    val categoryList: LiveData<List<TreeNode>> = categoryRepository.getCategoryList()
        .catch { _error.postValue(it) }
        .asLiveData()

    /*
     * category and products
     */
    val filledCategoryTreeWithProducts: LiveData<List<TreeNode>> = fillCategoryTreeWithProductsUseCase.getFilledCategoryTree()
        .catch { _error.postValue(it) }
        .asLiveData()

    /*
     * loading
     */
    private val dashboardLoadingFlow = MutableStateFlow(false)
    /**
     * Set only from outside through isLoading and kept apart from the dashboard flag, so neither
     * source overwrites the other.
     */
    private val legacyLoadingFlow = MutableStateFlow(false)
    /**
     * True while either flag is true, for example dashboard false and legacy true gives true.
     */
    val loading: LiveData<Boolean> = combine(dashboardLoadingFlow, legacyLoadingFlow) { dashboard, legacy ->
        dashboard || legacy
    }.asLiveData()

    /**
     * Written only by loadProductListByIdentifierList; it has no value until that call first
     * succeeds.
     */
    private val _productList = MutableLiveData<List<BaseProduct>>()
    val productList: LiveData<List<BaseProduct>> get() = _productList

    private val _ticketMeta = MutableLiveData<BaseTicketMeta>()
    val ticketMeta: LiveData<BaseTicketMeta> get() = _ticketMeta

    private val _unexpiredTicket = MutableLiveData<List<BaseTicketMeta>>()
    val unexpiredTicket: LiveData<List<BaseTicketMeta>> get() = _unexpiredTicket

    // #####
    // dashboard sections flows
    // #####

    private val creditInfoListTrigger = MutableSharedFlow<Unit>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_LATEST,
    )
    /**
     * Like the credit trigger above, replay 1 keeps the last request until a collector takes it,
     * and DROP_LATEST discards a new request while one is still unconsumed instead of suspending
     * the caller.
     */
    private val topSellerLoadingTrigger = MutableSharedFlow<Unit>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_LATEST,
    )
    private val newestTicketsLoadingTrigger = MutableSharedFlow<Unit>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_LATEST,
    )
    private val loadTripsTrigger = MutableSharedFlow<Unit>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_LATEST,
    )
    private val favoritesTrigger = MutableSharedFlow<Unit>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_LATEST,
    )

    /**
     * Runs after the triggers above are created but before the mapped flows below, so each Unit
     * waits in its trigger's replay slot until asLiveData starts collecting.
     */
    init {
        loadTopThreePersonalTopSeller()
        loadNewestTickets()
        loadTrips()
        loadFavorites()
        loadCreditInfo()
    }

    /**
     * mapLatest cancels a running load when a new trigger arrives, so only the newest request can
     * deliver a list.
     */
    private val _creditInfoList: Flow<List<CreditInfo>> = creditInfoListTrigger
        .mapLatest {
            dashboardLoadingFlow.value = true
            return@mapLatest try {
                creditRepository.loadCreditInfo()
            } catch (throwable: Throwable) {
                // When the catch holds a cancellation from mapLatest or the scope, this rethrows
                // it, so a cancelled load posts no error and emits no empty list.
                currentCoroutineContext().ensureActive()
                _error.postValue(throwable)
                emptyList<CreditInfo>()
            } finally {
                // Runs on success, failure and cancellation, so the flag cannot stay set after a
                // load ends.
                dashboardLoadingFlow.value = false
            }
        }
    /**
     * Collects only while observed; if observation stops past the asLiveData timeout and then
     * resumes, the replayed Unit starts a fresh load.
     */
    val creditInfoList: LiveData<List<CreditInfo>> = _creditInfoList.asLiveData()

    /**
     * The list is passed on exactly as the repository returns it, with no trimming here.
     */
    private val _topThreePersonalTopSeller: Flow<List<BasePersonalTopSeller>> = topSellerLoadingTrigger
        .mapLatest {
            dashboardLoadingFlow.value = true
            return@mapLatest try {
                topSellerRepository.loadPersonalTopSellers()
            } catch (throwable: Throwable) {
                currentCoroutineContext().ensureActive()
                _error.postValue(throwable)
                emptyList<BasePersonalTopSeller>()
            } finally {
                dashboardLoadingFlow.value = false
            }
        }
    val topThreePersonalTopSeller: LiveData<List<BasePersonalTopSeller>> = _topThreePersonalTopSeller.asLiveData()

    /**
     * Same trigger, catch and flag pattern as the credit pipeline, with the newest tickets as the
     * result.
     */
    private val _newestTickets: Flow<List<BaseTicketMeta>> = newestTicketsLoadingTrigger
        .mapLatest {
            dashboardLoadingFlow.value = true
            return@mapLatest try {
                ticketRepository.getNewestTickets(1)
            } catch (throwable: Throwable) {
                currentCoroutineContext().ensureActive()
                _error.postValue(throwable)
                emptyList<BaseTicketMeta>()
            } finally {
                dashboardLoadingFlow.value = false
            }
        }
    val newestTickets: LiveData<List<BaseTicketMeta>> = _newestTickets.asLiveData()

    /**
     * Trips follow the same pattern, with an empty list on failure.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val _trips: Flow<List<Trip>> = loadTripsTrigger
        .mapLatest {
            dashboardLoadingFlow.value = true
            return@mapLatest try {
                tripRepository.getUnexpiredTrips()
            } catch (throwable: Throwable) {
                currentCoroutineContext().ensureActive()
                _error.postValue(throwable)
                emptyList<Trip>()
            } finally {
                dashboardLoadingFlow.value = false
            }
        }
    val trips: LiveData<List<Trip>> = _trips.asLiveData()

    /**
     * Favorites follow the same pattern, with an empty list on failure.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val _favorites: Flow<List<BaseFavorite>> = favoritesTrigger
        .mapLatest {
            dashboardLoadingFlow.value = true
            return@mapLatest try {
                favoriteRepository.loadFavorites()
            } catch (throwable: Throwable) {
                currentCoroutineContext().ensureActive()
                _error.postValue(throwable)
                emptyList<BaseFavorite>()
            } finally {
                dashboardLoadingFlow.value = false
            }
        }
    val favorites: LiveData<List<BaseFavorite>> = _favorites.asLiveData()

    /**
     * Only changes the legacy half of loading; dashboard loads keep their own flag.
     */
    fun isLoading(legacyLoading: Boolean) {
        legacyLoadingFlow.value = legacyLoading
    }

    fun loadCreditInfo() {
        // tryEmit never suspends, so this is callable from the main thread; calls made before
        // anything observes collapse into one pending load.
        creditInfoListTrigger.tryEmit(Unit)
    }

    fun loadFavorites() {
        favoritesTrigger.tryEmit(Unit)
    }

    fun loadNewestTickets() {
        newestTicketsLoadingTrigger.tryEmit(Unit)
    }

    /**
     * Each call launches its own coroutine, and later calls do not cancel earlier ones, so the
     * last request to finish sets the list.
     */
    fun loadProductListByIdentifierList(identifierList: List<ProductIdentifier>) {
        viewModelScope.launch {
            dashboardLoadingFlow.value = true
            try {
                // viewModelScope runs on the main dispatcher, so value can be set directly; on
                // failure the previous list stays in place.
                _productList.value = productRepository.getProductListByIdentifierList(identifierList)
            } catch (throwable: Throwable) {
                _error.postValue(throwable)
            } finally {
                dashboardLoadingFlow.value = false
            }
        }
    }

    /**
     * Same launch pattern as the product list; a failed lookup leaves the last ticket in
     * ticketMeta.
     */
    fun loadTicketMeta(purchaseId: String) {
        viewModelScope.launch {
            dashboardLoadingFlow.value = true
            try {
                _ticketMeta.value = ticketRepository.getTicketById(purchaseId)
            } catch (throwable: Throwable) {
                _error.postValue(throwable)
            } finally {
                dashboardLoadingFlow.value = false
            }
        }
    }

    fun loadTopThreePersonalTopSeller() {
        topSellerLoadingTrigger.tryEmit(Unit)
    }

    fun loadTrips() {
        loadTripsTrigger.tryEmit(Unit)
    }

    /**
     * Same launch pattern; the result replaces unexpiredTicket only when the repository call
     * succeeds.
     */
    fun loadUnexpiredTickets() {
        viewModelScope.launch {
            dashboardLoadingFlow.value = true
            try {
                _unexpiredTicket.value = ticketRepository.getUnexpiredTickets(false)
            } catch (throwable: Throwable) {
                _error.postValue(throwable)
            } finally {
                dashboardLoadingFlow.value = false
            }
        }
    }
}
