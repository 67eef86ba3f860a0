package de.rendavia.mticket.tracking;

import java.util.List;

/**
 * A bought cart as a tracker sees it.
 */
public class TrackingCart {

    private final List<TrackingProduct> products;

    public TrackingCart(List<TrackingProduct> products) {
        this.products = products;
    }

    public List<TrackingProduct> getProducts() {
        return products;
    }
}
