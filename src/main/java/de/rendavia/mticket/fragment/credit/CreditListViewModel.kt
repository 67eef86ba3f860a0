/*
 * Builds the credit list for the screen by loading credits, finding each one's product and
 * checking that product against the category tree. A collector started at construction keeps the
 * category tree current. loadCreditList reads that tree, or waits for the first emission while it
 * is still empty. Failures from both paths go to error, and clicks are wrapped in one-time events.
 */
package de.rendavia.mticket.fragment.credit

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import de.rendavia.mticket.buyticket.category.CategoryRepository
import de.rendavia.mticket.buyticket.credit.CreditRepository
import de.rendavia.mticket.buyticket.product.ProductRepository
import de.rendavia.mticket.model.product.BaseProduct
import de.rendavia.mticket.model.product.category_tree.CategoryTreeHelper
import de.rendavia.mticket.model.product.category_tree.TreeNode
import de.rendavia.mticket.utils.SingleLivetimeEvent
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class CreditListViewModel(private val creditRepository: CreditRepository,
                          private val productRepository: ProductRepository,
                          private val categoryRepository: CategoryRepository) : ViewModel() {
    private val _error = MutableLiveData<Throwable>()
    val error: LiveData<Throwable> = _error

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    private val _productList = MutableLiveData<List<BaseProduct>>()
    val productList: LiveData<List<BaseProduct>> = _productList
    /**
     * A plain list, written by the init collector and read by loadCreditList.
     */
    private val categoryList = mutableListOf<TreeNode>()

    init {
         viewModelScope.launch {
            // A failing tree flow ends this collector: the error is posted and the last collected
            // tree is kept.
            categoryRepository.categoryList.catch {
                _error.postValue(it)
            }.collect { categoryList.clear(); categoryList.addAll(it) }
        }
    }

    private val _selectedCredit = MutableLiveData<SingleLivetimeEvent<CreditListElement>>()
    val selectedCredit: LiveData<SingleLivetimeEvent<CreditListElement>> = _selectedCredit

    private val _creditList = MutableLiveData<List<CreditListElement>>()
    val creditList: LiveData<List<CreditListElement>> = _creditList

    fun loadCreditList() {
        viewModelScope.launch {
            try {
                // The tree the init collector has not delivered yet is read here, so no credit
                // misses its category by the order in which the two finish.
                val categories = categoryList.ifEmpty { categoryRepository.categoryList.first() }
                val creditInfos = creditRepository.loadCreditInfo()
                // All product identifiers go into one request, including nulls for credits that
                // have none.
                val products = productRepository.getProductListByIdentifierList(creditInfos.map { it.productIdentifier })
                val listItems = creditInfos.map {
                    val product = products.firstOrNull { p -> p.productIdentifier == it.productIdentifier }
                    CreditListElement(it, products.firstOrNull { p -> p.productIdentifier == it.productIdentifier },
                            product?.let { it1 -> CategoryTreeHelper.hasProduct(categories, it1.productIdentifier) } ?: false)
                }
                _creditList.postValue(listItems)
                _loading.postValue(false)
            } catch (ex: Throwable) {
                _error.postValue(ex)
            }
        }
    }

    fun onCreditClicked(creditListElement: CreditListElement) {
        // Setting value directly needs the main thread, which is where the adapter's click
        // listeners run.
        _selectedCredit.value = SingleLivetimeEvent(creditListElement)
    }
}
