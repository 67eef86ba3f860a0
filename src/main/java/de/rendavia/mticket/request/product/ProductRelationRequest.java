package de.rendavia.mticket.request.product;

import android.content.Context;

import de.rendavia.mticket.model.product.BaseRelationProduct;
import de.rendavia.mticket.model.product.ProductRelationRequestBody;
import de.rendavia.mticket.request.TickeosRequest;

/** Asks for the shop product that matches an external product and the fields filled so far. */
public class ProductRelationRequest extends TickeosRequest<BaseRelationProduct> {
    public ProductRelationRequest(Context context, ProductRelationRequestBody body) {
        super(context, "POST", "products/relation", body, BaseRelationProduct.class);
    }
}
