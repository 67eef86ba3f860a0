/*
 * Contract for filling a category tree with products. fillCategoryTree suspends and returns a list
 * of tree nodes, while getFilledCategoryTree exposes a Flow of TreeNode lists.
 */
package de.rendavia.mticket.buyticket.productlist;

import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.model.product.category_tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public interface FillCategoryTreeWithProductsUseCase {
    Object fillCategoryTree(String str, ArrayList<BaseProduct> arrayList, Continuation<? super List<? extends TreeNode>> continuation);

    Flow<List<TreeNode>> getFilledCategoryTree();
}
