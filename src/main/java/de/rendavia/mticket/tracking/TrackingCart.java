/*
 * Turns a buy request into the product list a tracker's sale event receives, one entry per cart
 * product in the request's order.
 */
package de.rendavia.mticket.tracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import de.rendavia.mticket.model.buy.BuyRequestBody;
import de.rendavia.mticket.model.cartprice.CartProduct;

/**
 * A bought cart as a tracker sees it.
 */
public class TrackingCart {

    private final List<TrackingProduct> products;

    /**
     * Keeps the given list itself, and getProducts returns that same list.
     */
    public TrackingCart(List<TrackingProduct> products) {
        this.products = products;
    }

    /**
     * An empty request yields a cart with no products.
     */
    public static TrackingCart getTrackingCartFromCart(BuyRequestBody body, Context context) {
        List<TrackingProduct> products = new ArrayList<>();
        for (CartProduct product : body.getProducts()) {
            products.add(TrackingProduct.getTrackingProduct(product, context));
        }
        return new TrackingCart(products);
    }

    public List<TrackingProduct> getProducts() {
        return products;
    }
}
