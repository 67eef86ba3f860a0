/*
 * Fills the viewModelFactoryProvider field of an existing LocationFragment from a Provider of
 * MobileShopViewModelFactory. create only wraps the provider, and each injectMembers call asks
 * that provider for a value and hands it to the static injector, which writes the field directly.
 */
package de.rendavia.mticket.fragment.location;

import de.rendavia.mticket.viewmodels.MobileShopViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationFragment_MembersInjector implements MembersInjector<LocationFragment> {
  private final Provider<MobileShopViewModelFactory> viewModelFactoryProvider;

  public LocationFragment_MembersInjector(
      Provider<MobileShopViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<LocationFragment> create(
      Provider<MobileShopViewModelFactory> viewModelFactoryProvider) {
    return new LocationFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(LocationFragment instance) {
    // get() is called on every injection, so whether fragments share one factory depends on the
    // provider.
    injectViewModelFactoryProvider(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactoryProvider(LocationFragment instance,
      MobileShopViewModelFactory viewModelFactoryProvider) {
    instance.viewModelFactoryProvider = viewModelFactoryProvider;
  }
}
