/*
 * Builds product category trees with their products attached, keeping only products on sale at the
 * current time. getFilledCategoryTree works reactively from the repositories, while
 * fillCategoryTree parses a JSON response and uses products the caller supplies. Both paths attach
 * products with updateCategoryTree and then filter with filterProductsBySaleDate.
 */
package de.rendavia.mticket.buyticket.productlist

import de.rendavia.mticket.buyticket.category.CategoryRepository
import de.rendavia.mticket.buyticket.product.ProductRepository
import de.rendavia.mticket.common.GsonUtils
import de.rendavia.mticket.common.ServiceUtils
import de.rendavia.mticket.model.product.BaseProduct
import de.rendavia.mticket.model.product.category_tree.CategoryTreeHelper
import de.rendavia.mticket.model.product.category_tree.TreeNode
import de.rendavia.mticket.request.product.ProductEndpointResponse
import de.rendavia.mticket.utils.CoDispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class FillCategoryTreeWithProductsUseCaseImpl(
    private val categoryRepository: CategoryRepository,
    private val productRepository: ProductRepository,
    private val coDispatchers: CoDispatchers
) : FillCategoryTreeWithProductsUseCase {

    /**
     * Each category list the repository emits triggers a product lookup using the identifiers
     * collected from that same tree, so the products always match the tree they fill.
     */
    override fun getFilledCategoryTree(): Flow<ArrayList<TreeNode>> = categoryRepository.getCategoryList()
        .map { categoryTree ->
            val products = productRepository.getProductListByIdentifierList(
                CategoryTreeHelper.getAllProductIdentifiersFromTree(categoryTree)
            )
            // Wrapped in an ArrayList to match the declared Flow element type.
            ArrayList(
                CategoryTreeHelper.filterProductsBySaleDate(
                    CategoryTreeHelper.updateCategoryTree(categoryTree, products),
                    ServiceUtils.getCurrentCalendar().timeInMillis
                )
            )
        }

    /**
     * Parsing and tree work run on the default dispatcher, off the caller's thread.
     */
    override suspend fun fillCategoryTree(
        productEndpointResponseJson: String,
        products: ArrayList<BaseProduct>
    ): List<TreeNode> = withContext(coDispatchers.default) {
        val response = GsonUtils.getGson().fromJson(productEndpointResponseJson, ProductEndpointResponse::class.java)
        // A null parse result or a missing tree becomes an empty list, so the helpers never
        // receive null.
        val categoryTree: List<TreeNode> = response?.categoryTree ?: emptyList()
        // The filter reads the clock on each call, so the same input can give different trees at
        // different times.
        CategoryTreeHelper.filterProductsBySaleDate(
            CategoryTreeHelper.updateCategoryTree(categoryTree, products),
            ServiceUtils.getCurrentCalendar().timeInMillis
        )
    }
}
