package de.rendavia.mticket.fragment.credit;

import de.rendavia.mticket.viewmodels.MobileShopViewModelFactory;

import s.MembersInjector;

import v.Provider;

/**
 * Assigns the public field CreditListFragment.viewModelFactoryProvider directly, which is why that
 * field cannot be private.
 */
public final class CreditListFragment_MembersInjector implements s.MembersInjector<CreditListFragment> {
  private final v.Provider<MobileShopViewModelFactory> viewModelFactoryProvider;

  public CreditListFragment_MembersInjector(
      v.Provider<MobileShopViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static s.MembersInjector<CreditListFragment> create(
      v.Provider<MobileShopViewModelFactory> viewModelFactoryProvider) {
    return new CreditListFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(CreditListFragment instance) {
    // Asks the provider anew on every injection.
    injectViewModelFactoryProvider(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactoryProvider(CreditListFragment instance,
      MobileShopViewModelFactory viewModelFactoryProvider) {
    instance.viewModelFactoryProvider = viewModelFactoryProvider;
  }
}
