/*
 * Package-private hook through which a clicked category tree node is handed on.
 */
package de.rendavia.mticket.buyticket.productlist;

import de.rendavia.mticket.model.product.category_tree.TreeNode;

interface ItemClickCallback {
    void onClick(TreeNode treeNode);
}
