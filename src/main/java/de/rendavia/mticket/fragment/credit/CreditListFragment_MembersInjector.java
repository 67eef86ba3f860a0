/*
 * Sets CreditListFragment's public viewModelFactoryProvider field from a Dagger provider.
 * injectMembers takes a value from the provider on each call and passes it to the static setter,
 * which can also be called with an instance already in hand.
 */
package de.rendavia.mticket.fragment.credit;

import de.rendavia.mticket.viewmodels.MobileShopViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreditListFragment_MembersInjector implements MembersInjector<CreditListFragment> {
  private final Provider<MobileShopViewModelFactory> viewModelFactoryProvider;

  public CreditListFragment_MembersInjector(
      Provider<MobileShopViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<CreditListFragment> create(
      Provider<MobileShopViewModelFactory> viewModelFactoryProvider) {
    return new CreditListFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(CreditListFragment instance) {
    // Whether repeated injections share one factory depends on how the provider is scoped in its
    // binding.
    injectViewModelFactoryProvider(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactoryProvider(CreditListFragment instance,
      MobileShopViewModelFactory viewModelFactoryProvider) {
    instance.viewModelFactoryProvider = viewModelFactoryProvider;
  }
}
