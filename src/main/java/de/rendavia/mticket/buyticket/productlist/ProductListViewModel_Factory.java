/*
 * Dagger assisted-injection factory for ProductListViewModel. get takes the SavedStateHandle from
 * its caller and pairs it with a use case taken from the injected provider on each call.
 * newInstance is just the constructor call, usable without a provider.
 */
package de.rendavia.mticket.buyticket.productlist;

import androidx.lifecycle.SavedStateHandle;

import javax.inject.Provider;

public final class ProductListViewModel_Factory {
    private final Provider<FillCategoryTreeWithProductsUseCase> fillCategoryTreeWithProductsUseCaseProvider;

    public ProductListViewModel_Factory(Provider<FillCategoryTreeWithProductsUseCase> fillCategoryTreeWithProductsUseCaseProvider) {
        this.fillCategoryTreeWithProductsUseCaseProvider = fillCategoryTreeWithProductsUseCaseProvider;
    }

    public static ProductListViewModel_Factory create(Provider<FillCategoryTreeWithProductsUseCase> fillCategoryTreeWithProductsUseCaseProvider) {
        return new ProductListViewModel_Factory(fillCategoryTreeWithProductsUseCaseProvider);
    }

    public static ProductListViewModel newInstance(FillCategoryTreeWithProductsUseCase fillCategoryTreeWithProductsUseCase, SavedStateHandle savedStateHandle) {
        return new ProductListViewModel(fillCategoryTreeWithProductsUseCase, savedStateHandle);
    }

    public ProductListViewModel get(SavedStateHandle savedStateHandle) {
        return newInstance(this.fillCategoryTreeWithProductsUseCaseProvider.get(), savedStateHandle);
    }
}
