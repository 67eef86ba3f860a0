/*
 * Implements the view model's Factory interface by forwarding create, with its SavedStateHandle,
 * to the generated ProductListViewModel_Factory. The static create wraps one instance in an
 * InstanceFactory, so Dagger hands out that same Factory object through a Provider.
 */
package de.rendavia.mticket.buyticket.productlist;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class ProductListViewModel_Factory_Impl implements ProductListViewModel.Factory {
    private final ProductListViewModel_Factory delegateFactory;

    ProductListViewModel_Factory_Impl(ProductListViewModel_Factory productListViewModel_Factory) {
        this.delegateFactory = productListViewModel_Factory;
    }

    public static Provider<ProductListViewModel.Factory> create(ProductListViewModel_Factory productListViewModel_Factory) {
        return InstanceFactory.create(new ProductListViewModel_Factory_Impl(productListViewModel_Factory));
    }

    @Override
    public ProductListViewModel create(SavedStateHandle savedStateHandle) {
        return this.delegateFactory.get(savedStateHandle);
    }
}
