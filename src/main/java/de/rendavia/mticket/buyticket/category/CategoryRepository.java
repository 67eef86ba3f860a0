package de.rendavia.mticket.buyticket.category;

import de.rendavia.mticket.model.product.category_tree.TreeNode;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

/** The synced category tree, emitted again after each product sync. */
public interface CategoryRepository {
    Flow<List<TreeNode>> getCategoryList();
}
