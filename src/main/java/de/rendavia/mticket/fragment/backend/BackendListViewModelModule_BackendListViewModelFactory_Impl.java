/*
 * Implements BackendListViewModelFactory by delegating to BackendListViewModel_Factory, so each
 * create() returns whatever delegateFactory.get() builds. The static create wraps one instance in
 * an InstanceFactory, so the provider hands out that same factory object every time.
 */
package de.rendavia.mticket.fragment.backend;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class BackendListViewModelModule_BackendListViewModelFactory_Impl implements BackendListViewModelModule.BackendListViewModelFactory {
  private final BackendListViewModel_Factory delegateFactory;

  BackendListViewModelModule_BackendListViewModelFactory_Impl(
      BackendListViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public BackendListViewModel create() {
    return delegateFactory.get();
  }

  public static Provider<BackendListViewModelModule.BackendListViewModelFactory> create(
      BackendListViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new BackendListViewModelModule_BackendListViewModelFactory_Impl(delegateFactory));
  }
}
