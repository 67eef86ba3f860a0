package de.rendavia.mticket;

/**
 * A product the host app asks for (see {@link TickeosLibrary#showProduct}), kept with the host's
 * data so that it can be serialised into the screen's arguments and the invocation record.
 */
public class TickeosLibraryProduct {
    private final TICKeosMobileShopProductData productData;

    public TickeosLibraryProduct(TICKeosMobileShopProductData productData) {
        this.productData = productData;
    }

    public TICKeosMobileShopProductData getProductData() {
        return productData;
    }
}
