/*
 * Dagger members injector that fills InvocationListFragment's viewModelFactoryProvider field.
 * injectMembers asks its Provider for a factory on every call. The static helper assigns a given
 * factory directly, so the field must stay visible to this class.
 */
package de.rendavia.mticket.fragment.debug.invocation;

import javax.inject.Provider;

import de.rendavia.mticket.viewmodels.MobileShopViewModelFactory;

import dagger.MembersInjector;

public final class InvocationListFragment_MembersInjector implements MembersInjector<InvocationListFragment> {
  private final Provider<MobileShopViewModelFactory> viewModelFactoryProvider;

  public InvocationListFragment_MembersInjector(
      Provider<MobileShopViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<InvocationListFragment> create(
      Provider<MobileShopViewModelFactory> viewModelFactoryProvider) {
    return new InvocationListFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(InvocationListFragment instance) {
    // The provider is queried once per injection; whether fragments share one factory depends on
    // how that provider is bound.
    injectViewModelFactoryProvider(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactoryProvider(InvocationListFragment instance,
      MobileShopViewModelFactory viewModelFactoryProvider) {
    instance.viewModelFactoryProvider = viewModelFactoryProvider;
  }
}
