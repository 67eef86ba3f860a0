package de.rendavia.mticket.buyticket.productlist;

/** The tabs of the product pager. */
public enum ProductListTabId {
    PRODUCTS,
    FAVORITES;

    public int toInt() {
        return ordinal();
    }
}
