package de.rendavia.mticket.model.product.category_tree;

import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.model.product.ProductIdentifier;

/** A product leaf; its product is looked up by identifier after the tree is read. */
public class ProductTreeNode extends TreeNode {
    private final ProductIdentifier mProductIdentifier;
    private final BaseProduct mBaseProduct;

    public ProductTreeNode(ProductIdentifier productIdentifier, BaseProduct baseProduct) {
        mProductIdentifier = productIdentifier;
        mBaseProduct = baseProduct;
    }

    public ProductIdentifier getProductIdentifier() {
        return mProductIdentifier;
    }

    public BaseProduct getBaseProduct() {
        return mBaseProduct;
    }
}
