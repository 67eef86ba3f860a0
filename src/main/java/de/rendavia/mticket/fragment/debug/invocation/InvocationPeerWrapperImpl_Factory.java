/*
 * Dagger factory that wraps an InvocationPeer taken from its provider in a new
 * InvocationPeerWrapperImpl on every get(). newInstance performs the same wrapping for a peer
 * already in hand, and create only stores the provider without building anything.
 */
package de.rendavia.mticket.fragment.debug.invocation;

import de.rendavia.mticket.peer.invocation.InvocationPeer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InvocationPeerWrapperImpl_Factory implements Factory<InvocationPeerWrapperImpl> {
  private final Provider<InvocationPeer> invocationPeerProvider;

  public InvocationPeerWrapperImpl_Factory(Provider<InvocationPeer> invocationPeerProvider) {
    this.invocationPeerProvider = invocationPeerProvider;
  }

  @Override
  public InvocationPeerWrapperImpl get() {
    return newInstance(invocationPeerProvider.get());
  }

  public static InvocationPeerWrapperImpl_Factory create(
      Provider<InvocationPeer> invocationPeerProvider) {
    return new InvocationPeerWrapperImpl_Factory(invocationPeerProvider);
  }

  public static InvocationPeerWrapperImpl newInstance(InvocationPeer invocationPeer) {
    return new InvocationPeerWrapperImpl(invocationPeer);
  }
}
