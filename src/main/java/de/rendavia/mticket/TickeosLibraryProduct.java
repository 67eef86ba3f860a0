package de.rendavia.mticket;

import de.rendavia.mticket.model.product.ProductIdentifier;

/**
 * A product the host app asks for (see {@link TickeosLibrary#showProduct}), kept by its identifier
 * so that it can be serialised into the screen's arguments and the invocation record.
 */
public class TickeosLibraryProduct {
    private final ProductIdentifier productIdentifier;

    public TickeosLibraryProduct(TICKeosMobileShopProductData productData) {
        this.productIdentifier = productData.getProductIdentifier();
    }

    public ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }
}
