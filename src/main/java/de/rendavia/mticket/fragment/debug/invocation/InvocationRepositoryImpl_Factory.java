/*
 * Dagger factory that builds InvocationRepositoryImpl from an InvocationPeerWrapper and
 * CoDispatchers. On every get() it takes each from its provider, so each call yields a new
 * repository. newInstance passes the wrapper first and the dispatchers second.
 */
package de.rendavia.mticket.fragment.debug.invocation;

import de.rendavia.mticket.utils.CoDispatchers;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InvocationRepositoryImpl_Factory implements Factory<InvocationRepositoryImpl> {
  /**
   * Despite its name, this provider yields the InvocationPeerWrapper, not a bare InvocationPeer.
   */
  private final Provider<InvocationPeerWrapper> invocationPeerProvider;

  private final Provider<CoDispatchers> coroutineDispatchersProvider;

  public InvocationRepositoryImpl_Factory(Provider<InvocationPeerWrapper> invocationPeerProvider,
      Provider<CoDispatchers> coroutineDispatchersProvider) {
    this.invocationPeerProvider = invocationPeerProvider;
    this.coroutineDispatchersProvider = coroutineDispatchersProvider;
  }

  @Override
  public InvocationRepositoryImpl get() {
    return newInstance(invocationPeerProvider.get(), coroutineDispatchersProvider.get());
  }

  public static InvocationRepositoryImpl_Factory create(
      Provider<InvocationPeerWrapper> invocationPeerProvider,
      Provider<CoDispatchers> coroutineDispatchersProvider) {
    return new InvocationRepositoryImpl_Factory(invocationPeerProvider, coroutineDispatchersProvider);
  }

  public static InvocationRepositoryImpl newInstance(InvocationPeerWrapper invocationPeer,
      CoDispatchers coroutineDispatchers) {
    return new InvocationRepositoryImpl(invocationPeer, coroutineDispatchers);
  }
}
