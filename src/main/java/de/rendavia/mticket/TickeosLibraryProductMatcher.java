package de.rendavia.mticket;

import android.content.Context;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.peer.product.ProductPeer;

/**
 * Tells whether the local product data holds the product the host app asks for and whether it can
 * be bought via timetable right now (as {@link TickeosLibraryProductPresetMatcher} checks a
 * preset's product).
 */
public class TickeosLibraryProductMatcher {

    private final BaseProduct mProduct;

    public TickeosLibraryProductMatcher(Context context, TickeosLibraryProduct product) {
        mProduct = new ProductPeer(DatabaseProvider.getInstance(context)).getProductByIdentifier(product.getProductIdentifier());
    }

    public boolean isExistingProduct() {
        return TickeosLibraryProductPresetMatcher.isProductPurchasableViaTimetable(mProduct);
    }
}
