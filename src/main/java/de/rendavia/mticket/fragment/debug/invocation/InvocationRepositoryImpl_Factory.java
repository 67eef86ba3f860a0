package de.rendavia.mticket.fragment.debug.invocation;

import de.rendavia.mticket.utils.CoDispatchers;

import t.d_2;

import v.a_2;

/**
 * Builds InvocationRepositoryImpl from a peer wrapper and coroutine dispatchers, each taken from
 * its provider when get is called.
 */
public final class InvocationRepositoryImpl_Factory implements d_2<InvocationRepositoryImpl> {
  private final a_2<InvocationPeerWrapper> invocationPeerProvider;

  private final a_2<CoDispatchers> coroutineDispatchersProvider;

  public InvocationRepositoryImpl_Factory(a_2<InvocationPeerWrapper> invocationPeerProvider,
      a_2<CoDispatchers> coroutineDispatchersProvider) {
    this.invocationPeerProvider = invocationPeerProvider;
    this.coroutineDispatchersProvider = coroutineDispatchersProvider;
  }

  @Override
  public InvocationRepositoryImpl get() {
    return newInstance(invocationPeerProvider.get(), coroutineDispatchersProvider.get());
  }

  public static InvocationRepositoryImpl_Factory create(
      a_2<InvocationPeerWrapper> invocationPeerProvider,
      a_2<CoDispatchers> coroutineDispatchersProvider) {
    return new InvocationRepositoryImpl_Factory(invocationPeerProvider, coroutineDispatchersProvider);
  }

  /**
   * The parameter named invocationPeer takes the wrapper, not a raw InvocationPeer.
   */
  public static InvocationRepositoryImpl newInstance(InvocationPeerWrapper invocationPeer,
      CoDispatchers coroutineDispatchers) {
    return new InvocationRepositoryImpl(invocationPeer, coroutineDispatchers);
  }
}
