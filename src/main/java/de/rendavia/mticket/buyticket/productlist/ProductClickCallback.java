/*
 * Public hook that receives the product tree node of a clicked product.
 */
package de.rendavia.mticket.buyticket.productlist;

import de.rendavia.mticket.model.product.category_tree.ProductTreeNode;

public interface ProductClickCallback {
    void onProductClicked(ProductTreeNode productTreeNode);
}
