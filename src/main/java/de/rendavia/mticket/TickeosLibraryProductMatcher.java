package de.rendavia.mticket;

import android.content.Context;

/**
 * Tells whether the local product data holds the product the host app asks for. The host's
 * product data carries no product identification this library can read, so no stored product
 * matches it.
 */
public class TickeosLibraryProductMatcher {

    private final TickeosLibraryProduct mProduct;

    public TickeosLibraryProductMatcher(Context context, TickeosLibraryProduct product) {
        mProduct = product;
    }

    public boolean isExistingProduct() {
        return false;
    }
}
