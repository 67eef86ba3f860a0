/*
 * Sets the view model factory field of a DashboardFragment from a Dagger Provider. injectMembers
 * asks the provider for a value on each call and hands it to the static setter, which writes the
 * field.
 */
package de.rendavia.mticket.fragment.dashboard;

import de.rendavia.mticket.viewmodels.MobileShopViewModelFactory;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class DashboardFragment_MembersInjector implements MembersInjector<DashboardFragment> {
  private final Provider<MobileShopViewModelFactory> viewModelFactoryProvider;

  public DashboardFragment_MembersInjector(
      Provider<MobileShopViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<DashboardFragment> create(
      Provider<MobileShopViewModelFactory> viewModelFactoryProvider) {
    return new DashboardFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(DashboardFragment instance) {
    injectViewModelFactoryProvider(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactoryProvider(DashboardFragment instance,
      MobileShopViewModelFactory viewModelFactoryProvider) {
    // Writes the field directly, so the field must be reachable from this package rather than
    // private.
    instance.viewModelFactoryProvider = viewModelFactoryProvider;
  }
}
