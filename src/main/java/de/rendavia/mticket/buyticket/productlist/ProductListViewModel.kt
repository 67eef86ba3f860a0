/*
 * Keeps the state of a product list that walks down a category tree: the path of chosen
 * categories, the current root category and optional season-ticket data. All of this is mirrored
 * into SavedStateHandle so it survives process recreation. Setting rootCategory emits on a
 * replaying trigger flow and refreshes the headline. The trigger is combined with the use case's
 * filled tree to produce the visible tree level as LiveData. A product-sync listener is registered
 * in init and removed in onCleared, and it turns the syncing flag off when a sync ends.
 */
package de.rendavia.mticket.buyticket.productlist

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import de.rendavia.mticket.TickeosLibraryProductSyncEventListener
import de.rendavia.mticket.internal.TickeosLibraryInternal
import de.rendavia.mticket.model.product.BaseProduct
import de.rendavia.mticket.model.product.category_tree.CategoryTreeHelper
import de.rendavia.mticket.model.product.category_tree.TreeNode
import de.rendavia.mticket.model.product.category_tree.app_models.Category
import de.rendavia.mticket.viewmodels.SavedStateViewModelFactory
import de.tickeos.mobile.android.R
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine

class ProductListViewModel(
    private val fillCategoryTreeWithProductsUseCase: FillCategoryTreeWithProductsUseCase,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {
    companion object {
        /**
         * key for saving and receiving type ArrayList<Category>()
         */
        private const val CATEGORY_PATH_KEY = "CATEGORY_PATH"

        /**
         * key for saving and receiving type Category
         */
        private const val ROOT_CATEGORY_KEY = "ROOT_CATEGORY"

        private const val SEASON_CATEGORY_TREE_KEY = "SEASON_CATEGORY_TREE"
        private const val SEASON_PRODUCTS_KEY = "SEASON_PRODUCTS"
        private const val SEASON_CONTEXT_KEY = "SEASON_CONTEXT"
    }

    interface Factory : SavedStateViewModelFactory<ProductListViewModel>

    data class Headline(val categoryTitle: String = "", val headlineResource: Int)

    /**
     * Read inside the combine lambda at emission time, so changing it does not by itself re-filter
     * the visible tree.
     */
    var isSeasonContext: Boolean = savedStateHandle.get<Boolean>(SEASON_CONTEXT_KEY) ?: false
        set(value) {
            field = value

            savedStateHandle[SEASON_CONTEXT_KEY] = value
        }

    private val _headline = MutableLiveData<Headline>()
    val headline: LiveData<Headline> = _headline

    private val _syncing = MutableLiveData<Boolean>()
    val syncing: LiveData<Boolean> = _syncing

    /**
     * The setter only runs on reassignment, so in-place changes to the list do not reach the saved
     * state through it.
     */
    private var categoryPath = savedStateHandle.get<ArrayList<Category>>(CATEGORY_PATH_KEY) ?: ArrayList()
        private set(value) {
            field = value

            savedStateHandle[CATEGORY_PATH_KEY] = value
        }

    private val _isItemAnimationReversed = MutableLiveData<Boolean>()
    val isItemAnimationReversed: LiveData<Boolean> = _isItemAnimationReversed

    /**
     * With replay of 1 and DROP_OLDEST, only the latest category is kept and tryEmit cannot fail
     * for lack of buffer space. A late collector still receives the current root, and null stands
     * for the top level.
     */
    private val trigger = MutableSharedFlow<Category?>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    var rootCategory: Category? = savedStateHandle.get(ROOT_CATEGORY_KEY)
        set(value) {
            field = value

            savedStateHandle[ROOT_CATEGORY_KEY] = value

            trigger.tryEmit(value)

            updateHeadline()
        }

    private var _seasonCategoryJsonArray: String = savedStateHandle[SEASON_CATEGORY_TREE_KEY] ?: ""
        set(value) {
            field = value

            savedStateHandle[SEASON_CATEGORY_TREE_KEY] = value
        }

    private var _seasonProducts: ArrayList<BaseProduct> = savedStateHandle[SEASON_PRODUCTS_KEY] ?: ArrayList()
        set(value) {
            field = value

            savedStateHandle[SEASON_PRODUCTS_KEY] = value
        }

    /**
     * Re-runs whenever either the trigger or the filled tree emits. In season context the tree is
     * rebuilt from the stored season JSON and products on every run, and the active tree is
     * ignored.
     */
    private val _categoryFlow: Flow<List<TreeNode>> = trigger.combine(fillCategoryTreeWithProductsUseCase.filledCategoryTree) { category, activeTree ->
        val treeToFilter = if (isSeasonContext) {
            fillCategoryTreeWithProductsUseCase.fillCategoryTree(_seasonCategoryJsonArray, _seasonProducts)
        } else {
            activeTree
        }
        // If the category id is absent from the tree (for example after the tree changed), the
        // whole tree is shown rather than an empty level.
        if (category != null && CategoryTreeHelper.hasCategory(treeToFilter, category.getIdentifier())) {
            CategoryTreeHelper.getTreeLevel(treeToFilter, category.getIdentifier())
        } else {
            treeToFilter
        }
    }

    val categoryFlow: LiveData<List<TreeNode>> = _categoryFlow.asLiveData()

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    val productSyncListener = object : TickeosLibraryProductSyncEventListener {
        override fun onProductSyncFailed(errorCode: Int) {
            // Failure and success both clear the flag; postValue lets these callbacks arrive on
            // any thread.
            _syncing.postValue(false)
        }

        override fun onProductSyncFinished() {
            _syncing.postValue(false)
        }
    }

    init {
        TickeosLibraryInternal.addProductSyncEventListener(productSyncListener)

        // The property initializer does not call the setter, so the restored root is emitted here.
        // Without any emission, combine would never produce a first value.
        trigger.tryEmit(rootCategory)

        updateHeadline()
    }

    override fun onCleared() {
        TickeosLibraryInternal.removeProductSyncEventListener(productSyncListener)
    }

    private fun updateHeadline() {
        if (rootCategory == null) {
            if (isSeasonContext) {
                _headline.postValue(Headline(headlineResource = R.string.eos_ms_headline_season_ticket_management_add))
            } else {
                _headline.postValue(Headline(headlineResource = R.string.eos_ms_headline_tickets))
            }
        } else {
            // Shows the category name with resource 0, and a null name becomes an empty title.
            _headline.postValue(Headline(rootCategory?.getName() ?: "", 0))
        }
    }

    fun addCategoryToPath(category: Category) {
        categoryPath.add(category)

        // add mutates the list in place and bypasses the setter, so the list is written to the
        // saved state explicitly.
        savedStateHandle[CATEGORY_PATH_KEY] = categoryPath

        rootCategory = category
    }

    /**
     * Pops one level. For example, path [A, B] becomes [A] with root A and returns true, and path
     * [A] becomes [] with root null and also returns true. An empty path sets root to null and
     * returns false.
     */
    fun removeFromCategoryPath(): Boolean {
        var out = true
        if (categoryPath.isNotEmpty()) {
            categoryPath.removeLast()

            rootCategory = categoryPath.lastOrNull()
        } else {
            rootCategory = null
            out = false
        }
        return out
    }

    fun reverseItemAnimation(reverse: Boolean) {
        // Uses setValue, so it must be called on the main thread.
        _isItemAnimationReversed.value = reverse
    }

    /**
     * Sets the season context and stores its data but does not emit the trigger, so the season
     * tree appears on the next trigger or tree emission.
     */
    fun setSeasonTicketData(seasonCategoryJsonArray: String, seasonProducts: ArrayList<BaseProduct>) {
        isSeasonContext = true

        _seasonCategoryJsonArray = seasonCategoryJsonArray
        _seasonProducts = seasonProducts
    }

    fun isSyncing(isSyncing: Boolean) {
        _syncing.postValue(isSyncing)
    }
}
