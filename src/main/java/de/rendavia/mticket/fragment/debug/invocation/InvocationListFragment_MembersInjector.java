package de.rendavia.mticket.fragment.debug.invocation;

import de.rendavia.mticket.viewmodels.MobileShopViewModelFactory;

import s.a_2;

/**
 * Fills the public viewModelFactoryProvider field of InvocationListFragment. That field must stay
 * accessible from this package.
 */
public final class InvocationListFragment_MembersInjector implements a_2<InvocationListFragment> {
  private final v.a_2<MobileShopViewModelFactory> viewModelFactoryProvider;

  public InvocationListFragment_MembersInjector(
      v.a_2<MobileShopViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static a_2<InvocationListFragment> create(
      v.a_2<MobileShopViewModelFactory> viewModelFactoryProvider) {
    return new InvocationListFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(InvocationListFragment instance) {
    // The provider is queried each time an instance is injected.
    injectViewModelFactoryProvider(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactoryProvider(InvocationListFragment instance,
      MobileShopViewModelFactory viewModelFactoryProvider) {
    instance.viewModelFactoryProvider = viewModelFactoryProvider;
  }
}
