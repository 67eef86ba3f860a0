/*
 * Dagger members injector that sets the fragment's view-model factory field from a Provider.
 * injectMembers takes a value from the provider on each call and hands it to the static setter,
 * which other generated code can also call directly.
 */
package de.rendavia.mticket.buyticket.productlist;

import dagger.MembersInjector;
import de.rendavia.mticket.viewmodels.MobileShopViewModelSavedStateHandleFactory;

import javax.inject.Provider;

public final class ProductListFragment_MembersInjector implements MembersInjector<ProductListFragment> {
    private final Provider<MobileShopViewModelSavedStateHandleFactory.Factory> vmFactoryFactoryProvider;

    public ProductListFragment_MembersInjector(Provider<MobileShopViewModelSavedStateHandleFactory.Factory> vmFactoryFactoryProvider) {
        this.vmFactoryFactoryProvider = vmFactoryFactoryProvider;
    }

    public static MembersInjector<ProductListFragment> create(Provider<MobileShopViewModelSavedStateHandleFactory.Factory> vmFactoryFactoryProvider) {
        return new ProductListFragment_MembersInjector(vmFactoryFactoryProvider);
    }

    /**
     * Writes straight into the field, so vmFactoryFactory must stay non-private, and this must run
     * before the fragment reads it.
     */
    public static void injectVmFactoryFactory(ProductListFragment productListFragment, MobileShopViewModelSavedStateHandleFactory.Factory factory) {
        productListFragment.vmFactoryFactory = factory;
    }

    @Override // dagger.MembersInjector
    public void injectMembers(ProductListFragment productListFragment) {
        injectVmFactoryFactory(productListFragment, this.vmFactoryFactoryProvider.get());
    }
}
