package de.rendavia.mticket.buyticket.product;

import androidx.lifecycle.Observer;

import de.rendavia.mticket.model.product.BaseFavorite;
import de.rendavia.mticket.model.product.BasePersonalTopSeller;
import de.rendavia.mticket.model.product.BaseProduct;

import java.util.List;

/**
 * One observer type serves five streams. kind picks both the handler and the cast, so the emitted
 * value type must match the kind chosen at registration.
 */
public final class ProductFragmentObserver implements Observer {
    public final int kind;
    public final ProductFragment fragment;

    public ProductFragmentObserver(ProductFragment productFragment, int i) {
        this.kind = i;
        this.fragment = productFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        ProductFragment obj2 = this.fragment;
        switch (this.kind) {
            case 0:
                obj2.onFavoriteLoaded((BaseFavorite) obj);
                return;
            case 1:
                ProductFragment.onListLoaded(obj2, (List) obj);
                return;
            case 2:
                obj2.onProductLoaded((BaseProduct) obj);
                return;
            case 3:
                obj2.onPersonalTopSellerLoaded((BasePersonalTopSeller) obj);
                return;
            // Every kind outside 0 to 3 ends up here and expects a Boolean.
            default:
                ProductFragment.onFlagChanged(obj2, (Boolean) obj);
                return;
        }
    }
}
