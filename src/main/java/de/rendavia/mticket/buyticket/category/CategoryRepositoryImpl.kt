/*
 * Serves the stored category tree as a Flow that parses the preference again whenever a static
 * counter changes. notifyCategoriesChanged bumps that counter for the collectors of every
 * instance.
 */
package de.rendavia.mticket.buyticket.category

import android.content.Context
import de.rendavia.mticket.common.GsonUtils
import de.rendavia.mticket.model.product.category_tree.TreeNode
import de.rendavia.mticket.request.product.ProductEndpointResponse
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey
import de.rendavia.mticket.sharedprefs.SharedPrefs
import de.rendavia.mticket.utils.CoDispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/**
 * Reads the category tree the manifest sync stored under CATEGORIES_TREE; each finished sync makes
 * every collector read it again.
 */
class CategoryRepositoryImpl(
    private val context: Context,
    private val coDispatchers: CoDispatchers
) : CategoryRepository {

    /**
     * Collecting starts from the counter's current value, so the tree is read at once; Gson
     * returns null for a null json, which yields an empty list.
     */
    override fun getCategoryList(): Flow<List<TreeNode>> = updates.map {
        val json = SharedPrefs.readString(context, MobileShopPrefKey.CATEGORIES_TREE, null)
        GsonUtils.getGson().fromJson(json, ProductEndpointResponse::class.java)?.categoryTree ?: emptyList()
    }.flowOn(coDispatchers.io)

    companion object {
        private val updates = MutableStateFlow(0L)

        @JvmStatic
        fun notifyCategoriesChanged() {
            // Adding one always changes the value, so StateFlow never drops a notification as a
            // duplicate.
            updates.update { it + 1 }
        }
    }
}
