/*
 * The field handler for one product's form, which reports itself as bound to a product and answers
 * with that product's identifier.
 */
package de.rendavia.mticket.view;

import android.content.Context;

import de.rendavia.mticket.model.product.PresentableProduct;
import de.rendavia.mticket.model.product.ProductIdentifier;

import java.util.List;

/** The field handler of a product's form; server errors for other products go to its sub-products. */
public class ProductFieldHandler extends FieldHandler {
    private final PresentableProduct mProduct;

    public ProductFieldHandler(Context context, List<LayoutBlockView> layoutBlocks, PresentableProduct product,
            LayoutFieldManager.OnFieldValueChangedListener listener) {
        super(context, layoutBlocks, null);
        // Assigned before initLayoutFieldViews runs, so the overrides below already answer during
        // it.
        mProduct = product;
        initLayoutFieldViews();
        // A null listener registers nothing.
        if (listener != null) {
            setOnFieldValueChangedListener(listener);
        }
    }

    @Override
    public boolean hasProduct() {
        return true;
    }

    @Override
    public ProductIdentifier getProductIdentifier() {
        // Read from the product on each call, not stored.
        return mProduct.getProductIdentifier();
    }
}
