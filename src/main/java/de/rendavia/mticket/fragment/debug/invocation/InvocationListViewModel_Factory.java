/*
 * Dagger factory that builds an InvocationListViewModel around an InvocationRepository. get()
 * takes a repository from its provider and creates a new view model on every call, with no caching
 * here. newInstance does the same construction for a repository already in hand.
 */
package de.rendavia.mticket.fragment.debug.invocation;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InvocationListViewModel_Factory implements Factory<InvocationListViewModel> {
  private final Provider<InvocationRepository> invocationRepositoryProvider;

  public InvocationListViewModel_Factory(
      Provider<InvocationRepository> invocationRepositoryProvider) {
    this.invocationRepositoryProvider = invocationRepositoryProvider;
  }

  @Override
  public InvocationListViewModel get() {
    return newInstance(invocationRepositoryProvider.get());
  }

  public static InvocationListViewModel_Factory create(
      Provider<InvocationRepository> invocationRepositoryProvider) {
    return new InvocationListViewModel_Factory(invocationRepositoryProvider);
  }

  public static InvocationListViewModel newInstance(InvocationRepository invocationRepository) {
    return new InvocationListViewModel(invocationRepository);
  }
}
