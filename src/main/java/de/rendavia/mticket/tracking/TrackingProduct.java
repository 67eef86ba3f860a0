/*
 * Holds the id, name, price and currency of a cart product in the shape the tracker interface
 * takes; getTrackingProduct builds it from a CartProduct.
 */
package de.rendavia.mticket.tracking;

import android.content.Context;

import java.math.BigDecimal;

import de.rendavia.mticket.model.cartprice.CartProduct;

/**
 * A product as a tracker sees it.
 */
public class TrackingProduct {

    private final String id;
    private final String name;
    private final BigDecimal price;
    private final String currency;

    public TrackingProduct(String id, String name, BigDecimal price, String currency) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.currency = currency;
    }

    /**
     * The id is taken from the product identifier and is null when the product has none. Name,
     * price and currency are passed through as the cart product returns them.
     */
    public static TrackingProduct getTrackingProduct(CartProduct product, Context context) {
        String id = product.getProductIdentifier() != null ? product.getProductIdentifier().getId() : null;
        return new TrackingProduct(id, product.getName(), product.getPrice(), product.getCurrency());
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
