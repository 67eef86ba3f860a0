/*
 * A Dagger members injector that fills ProductFragment's viewModelFactoryProvider field with a
 * MobileShopViewModelFactory taken from a provider.
 */
package de.rendavia.mticket.buyticket.product;

import dagger.MembersInjector;
import de.rendavia.mticket.viewmodels.MobileShopViewModelFactory;

import javax.inject.Provider;

public final class ProductFragment_MembersInjector implements MembersInjector<ProductFragment> {
  private final Provider<MobileShopViewModelFactory> viewModelFactoryProvider;

  public ProductFragment_MembersInjector(
      Provider<MobileShopViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ProductFragment> create(
      Provider<MobileShopViewModelFactory> viewModelFactoryProvider) {
    return new ProductFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ProductFragment instance) {
    // The provider is asked again on every injection, so whether fragments share one factory
    // depends on the provider's scope.
    injectViewModelFactoryProvider(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactoryProvider(ProductFragment instance,
      MobileShopViewModelFactory viewModelFactoryProvider) {
    // The field is written directly, so it must stay non-private, and it is set only when
    // injection runs.
    instance.viewModelFactoryProvider = viewModelFactoryProvider;
  }
}
