package de.rendavia.mticket.fragment.debug.invocation;

import t.d_2;

import v.a_2;

/**
 * Builds InvocationListViewModel from the InvocationRepository that the provider returns at each
 * get call.
 */
public final class InvocationListViewModel_Factory implements d_2<InvocationListViewModel> {
  private final a_2<InvocationRepository> invocationRepositoryProvider;

  public InvocationListViewModel_Factory(
      a_2<InvocationRepository> invocationRepositoryProvider) {
    this.invocationRepositoryProvider = invocationRepositoryProvider;
  }

  @Override
  public InvocationListViewModel get() {
    return newInstance(invocationRepositoryProvider.get());
  }

  public static InvocationListViewModel_Factory create(
      a_2<InvocationRepository> invocationRepositoryProvider) {
    return new InvocationListViewModel_Factory(invocationRepositoryProvider);
  }

  /**
   * Lets callers build the view model directly from a repository they already hold.
   */
  public static InvocationListViewModel newInstance(InvocationRepository invocationRepository) {
    return new InvocationListViewModel(invocationRepository);
  }
}
