package de.rendavia.mticket.model.product.category_tree;

/** A node of the category tree: a category with items, or a product leaf. */
public abstract class TreeNode {
}
