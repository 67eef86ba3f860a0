package de.rendavia.mticket.request.product;

import android.content.Context;

import de.rendavia.mticket.request.TickeosRequest;

/** Fetches the catalogue: the category tree and its products. */
public class ProductRequest extends TickeosRequest<ProductEndpointResponse> {
    public ProductRequest(Context context) {
        super(context, "GET", "products", null, ProductEndpointResponse.class);
    }
}
