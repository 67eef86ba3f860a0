package de.rendavia.mticket.tracking;

import java.math.BigDecimal;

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
