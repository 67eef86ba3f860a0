/*
 * Forwards LiveData updates to a ProductFragment. An integer kind decides which handler receives
 * the value and which type it is cast to, so one class serves five separate observations.
 */
package de.rendavia.mticket.buyticket.product;

import androidx.lifecycle.Observer;

import de.rendavia.mticket.model.product.BaseFavorite;
import de.rendavia.mticket.model.product.BasePersonalTopSeller;
import de.rendavia.mticket.model.product.BaseProduct;

import java.util.List;

public final class ProductFragmentObserver implements Observer {
    /**
     * 0 is a favorite, 1 a list, 2 a product and 3 a personal top seller; any other value is a
     * Boolean flag. The observed LiveData must emit the matching type, or the cast in onChanged
     * throws ClassCastException.
     */
    public final int kind;
    public final ProductFragment fragment;

    public ProductFragmentObserver(ProductFragment productFragment, int kind) {
        this.kind = kind;
        this.fragment = productFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                this.fragment.onFavoriteLoaded((BaseFavorite) obj);
                return;
            case 1:
                ProductFragment.onListLoaded(this.fragment, (List) obj);
                return;
            case 2:
                this.fragment.onProductLoaded((BaseProduct) obj);
                return;
            case 3:
                this.fragment.onPersonalTopSellerLoaded((BasePersonalTopSeller) obj);
                return;
            default:
                ProductFragment.onFlagChanged(this.fragment, (Boolean) obj);
                return;
        }
    }
}
