/*
 * Dagger members injector that fills BackendListFragment's viewModelFactoryProvider field.
 * injectMembers fetches a BackendListViewModelFactory from its provider on every call and hands it
 * to the static injector. The static injector writes the field directly, so the field must stay
 * accessible from this package.
 */
package de.rendavia.mticket.fragment.backend;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BackendListFragment_MembersInjector implements MembersInjector<BackendListFragment> {
  private final Provider<BackendListViewModelModule.BackendListViewModelFactory> viewModelFactoryProvider;

  public BackendListFragment_MembersInjector(
      Provider<BackendListViewModelModule.BackendListViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<BackendListFragment> create(
      Provider<BackendListViewModelModule.BackendListViewModelFactory> viewModelFactoryProvider) {
    return new BackendListFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(BackendListFragment instance) {
    injectViewModelFactoryProvider(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactoryProvider(BackendListFragment instance,
      BackendListViewModelModule.BackendListViewModelFactory viewModelFactoryProvider) {
    // Despite its name, the field receives the factory object itself, not a Provider.
    instance.viewModelFactoryProvider = viewModelFactoryProvider;
  }
}
