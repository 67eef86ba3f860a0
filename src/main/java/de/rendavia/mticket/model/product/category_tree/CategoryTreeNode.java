/*
 * A branch of the category tree that pairs a category with its child nodes, which are further
 * category branches or product leaves.
 */
package de.rendavia.mticket.model.product.category_tree;

import de.rendavia.mticket.model.product.category_tree.app_models.Category;

import java.util.List;

public class CategoryTreeNode extends TreeNode {
    private final Category mCategory;
    private final List<TreeNode> mItems;

    public CategoryTreeNode(Category category, List<TreeNode> items) {
        mCategory = category;
        // The list reference is stored as passed, so later changes to the caller's list show
        // through getItems.
        mItems = items;
    }

    public Category getCategory() {
        return mCategory;
    }

    public List<TreeNode> getItems() {
        return mItems;
    }
}
